package com.netease.gamecenter.team.TeamIndex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.netease.gamecenter.R;
import com.netease.gamecenter.activity.PostTypeChooseActivity;
import com.netease.gamecenter.fragment.RecommendTabFragment;
import com.netease.gamecenter.view.XRecyclerView;
import com.netease.gamecenter.view.XSwipeRefreshLayout;
import com.netease.ypw.android.business.activity.SecondaryBaseActivity;
import com.netease.ypw.android.business.trace.TraceZone;

import java.util.ArrayList;
import java.util.List;

import unnamed.DialogUtils;
import unnamed.DrawableUtils;
import unnamed.ErrorAction2;
import unnamed.FeedItem;
import unnamed.GroupInfo2;
import unnamed.ImageUtils;
import unnamed.LoginGuard;
import unnamed.Navigator;
import unnamed.NotificationPopup;
import unnamed.PostItemViewHolder;
import unnamed.TeamApi;
import unnamed.TeamContract;
import unnamed.TeamDetailPresenterImpl;
import unnamed.TeamSetting;
import unnamed.UrlRoutes;
import unnamed.ValueCallback;

/**
 * A team's home (route group_home): its name, avatar, intro and counts above its posts, paged 10
 * at a time. A non-member applies to join from here, a member posts into the team, and the app
 * bar's text button opens the team's info page.
 */
public class TeamIndexActivity extends SecondaryBaseActivity implements TeamContract.TeamDetailView {
    private TeamContract.TeamDetailPresenter presenter;
    private int teamId;
    private GroupInfo2 teamInfo;
    private TeamSetting teamSetting;
    private SimpleDraweeView avatarView;
    private TextView postCountView;
    private TextView descView;
    private TextView joinButton;
    private View addPostButton;
    private XSwipeRefreshLayout refreshLayout;
    private FeedListAdapter adapter;

    public static void start(Activity activity, int teamId) {
        startWithZone(activity, teamId, null);
    }

    /**
     * The zone the team was tapped in goes along as "zone" and becomes this screen's fromZone.
     */
    public static void startWithZone(Activity activity, int teamId, TraceZone zone) {
        Intent intent = new Intent(activity, TeamIndexActivity.class).putExtra("group_id", teamId);
        if (zone != null) {
            intent.putExtra("zone", zone);
        }
        activity.startActivity(intent);
    }

    public static void startForResult(Fragment fragment, int teamId, int requestCode) {
        fragment.startActivityForResult(new Intent(fragment.getActivity(), TeamIndexActivity.class).putExtra("group_id", teamId), requestCode);
    }

    @Override
    public String getScreenName() {
        return "group_home";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The discover feed's team card and start() pass the team as "group_id", the team list as
        // "id"; -1 when both are missing.
        teamId = getIntent().getIntExtra("group_id", getIntent().getIntExtra("id", -1));
        fromZone = (TraceZone) getIntent().getSerializableExtra("zone");
        super.onCreate(savedInstanceState);
        getZone().addProperties("group_id", teamId);
        setContentView(R.layout.activity_team_index);
        initAppBar(R.id.appbar, DrawableUtils.getTintedDrawableById(R.drawable.icon_72_goback, R.color.ColorIconSecondary),
                null, null, null, null, "小组信息");
        appBarIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        appBarTextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Navigator.open(v.getContext(), UrlRoutes.activityLink("group_info").addIntParam("id", teamId).build());
            }
        });
        avatarView = (SimpleDraweeView) findViewById(R.id.avatar);
        ImageUtils.tintWithMask(avatarView);
        postCountView = (TextView) findViewById(R.id.post_count);
        descView = (TextView) findViewById(R.id.desc_textView);
        joinButton = (TextView) findViewById(R.id.join_btn);
        joinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a non-member (-2) applies, and only once the team and the setting have
                // arrived. A team that needs approval asks for an intro first, as the team cards
                // do; any other joins with an empty one.
                if (teamInfo != null && teamSetting != null && teamSetting.memberType == -2
                        && LoginGuard.checkLogin(TeamIndexActivity.this, 1)) {
                    if (teamInfo.verified) {
                        DialogUtils.showApplyDialog(TeamIndexActivity.this, teamInfo.name, new ValueCallback<String>() {
                            @Override
                            public void accept(String intro) {
                                presenter.applyToTeam(intro);
                            }
                        });
                    } else {
                        presenter.applyToTeam("");
                    }
                }
            }
        });
        addPostButton = findViewById(R.id.btn_add_post);
        addPostButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TeamIndexActivity.this, PostTypeChooseActivity.class);
                intent.putExtra("teamId", teamId);
                // The chooser draws this screen behind its buttons, as from the feed tabs.
                RecommendTabFragment.cachedBitmap = ImageUtils.captureWindow(TeamIndexActivity.this);
                startActivity(intent);
                overridePendingTransition(0, 0);
            }
        });
        refreshLayout = (XSwipeRefreshLayout) findViewById(R.id.recyclerview);
        refreshLayout.setLayoutManager(new LinearLayoutManager(this));
        adapter = new FeedListAdapter();
        refreshLayout.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                presenter.refresh();
            }
        });
        refreshLayout.setOnBottomRefreshListener(new XRecyclerView.OnBottomRefreshListener() {
            @Override
            public void onLoadMore() {
                presenter.loadMore();
            }
        });
        new TeamDetailPresenterImpl(this, new TeamApi(), teamId);
        presenter.start();
    }

    /**
     * Back from another screen (such as a post written into this team), the newest posts that are
     * not listed yet go on top, and the member type is read again (the info page may have quit the
     * team).
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        presenter.loadNewer();
        presenter.loadSetting();
    }

    /**
     * Returns the team and the member type as RESULT_OK to the team lists that opened it with
     * request code 334: they refresh the team, or drop it after a quit (-2) or a pending
     * application (-1). No result is set if the team never loaded.
     */
    @Override
    public void onBackPressed() {
        if (teamInfo != null && teamSetting != null) {
            Intent data = new Intent();
            data.putExtra("id", teamId);
            data.putExtra("name", teamInfo.name);
            data.putExtra("avatar", teamInfo.avatar);
            data.putExtra("desc", teamInfo.intro);
            data.putExtra("memberType", teamSetting.memberType);
            setResult(RESULT_OK, data);
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        presenter.destroy();
        super.onDestroy();
    }

    @Override
    public void setPresenter(TeamContract.TeamDetailPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showTeamInfo(GroupInfo2 team) {
        teamInfo = team;
        appBarTitle.setText(team.name);
        avatarView.setImageURI(team.avatar);
        postCountView.setText("帖子 " + team.postCount + " · 成员 " + team.population);
        descView.setText(team.intro);
    }

    @Override
    public void showFailure(int requestType, Throwable pending) {
        new ErrorAction2(this).handleError(pending);
        // 2 is the feed request: the list's footer offers a retry.
        if (requestType == 2) {
            refreshLayout.loadFailed();
        }
    }

    @Override
    public void showApplyResult(boolean success) {
        if (success) {
            NotificationPopup.showNotification(this, "申请已发送");
        } else {
            NotificationPopup.showError(this, "申请失败");
        }
    }

    @Override
    public void showFeeds(List<FeedItem> feeds) {
        refreshLayout.loadComplete();
        adapter.setFeeds(feeds);
    }

    @Override
    public void insertFeed(int position, FeedItem item) {
        adapter.insertFeed(position, item);
        refreshLayout.scrollToTop();
    }

    /**
     * memberType -2 (not a member) may apply, -1 waits for approval, and a member (0 and up) may
     * post into the team.
     */
    @Override
    public void showSetting(TeamSetting setting) {
        teamSetting = setting;
        if (setting.memberType == -2) {
            joinButton.setVisibility(View.VISIBLE);
            joinButton.setText("加入小组");
            joinButton.setEnabled(true);
        } else if (setting.memberType == -1) {
            joinButton.setVisibility(View.VISIBLE);
            joinButton.setText("审核中");
            joinButton.setEnabled(false);
        } else {
            joinButton.setVisibility(View.GONE);
        }
        addPostButton.setVisibility(setting.memberType >= 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onFeedsEnd() {
        refreshLayout.setBottomRefreshable(false);
    }

    /**
     * The team's posts in the rows of the app's post lists; a row opens its post.
     */
    static class FeedListAdapter extends RecyclerView.Adapter<PostItemViewHolder> {
        private List<FeedItem> feeds = new ArrayList<>();

        void setFeeds(List<FeedItem> items) {
            feeds = new ArrayList<>(items);
            notifyDataSetChanged();
        }

        void insertFeed(int position, FeedItem item) {
            feeds.add(position, item);
            notifyItemInserted(position);
        }

        @Override
        public PostItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_feed_item_image, parent, false);
            return new PostItemViewHolder(view);
        }

        @Override
        public void onBindViewHolder(PostItemViewHolder holder, int position) {
            holder.bind(feeds.get(position), true);
        }

        @Override
        public int getItemCount() {
            return feeds.size();
        }
    }
}
