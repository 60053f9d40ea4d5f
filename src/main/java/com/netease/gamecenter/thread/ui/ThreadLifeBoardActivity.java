/*
 * Shows a thread's supporter ranking screen: a header naming the user who holds the cover, a
 * ranked list of users, and a bar showing where the signed-in user stands. `start` passes the
 * thread id under extra `"t"`. `onCreate` reads it, builds views and the adapter, then creates
 * `LifeBoardPresenter` with `presenterView` and subscribes, and `onDestroy` unsubscribes. The
 * presenter pushes data through `showUser` and `showUsers`. `showUsers` stores the list in
 * `users`, which both `RankAdapter` and `refreshRank` read. Scrolling the AppBarLayout swaps the
 * toolbar between a transparent header style and a titled style.
 */
package com.netease.gamecenter.thread.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.netease.gamecenter.R;
import com.netease.gamecenter.data.User;
import com.netease.gamecenter.otheruser.OtherUserActivity;
import com.netease.gamecenter.view.FollowView;
import com.netease.gamecenter.view.UserAvatarView;
import com.netease.gamecenter.view.UserIdentityView;
import com.netease.ypw.android.business.activity.SecondaryBaseActivity;
import com.netease.ypw.android.business.view.LoadingView;

import java.util.List;

import unnamed.ActivityErrorHandler;
import unnamed.AccountManager;
import unnamed.CollectionUtils;
import unnamed.DrawableUtils;
import unnamed.ErrorReporter;
import unnamed.FrescoImageLoader;
import unnamed.ImageUtils;
import unnamed.LifeBoardContract;
import unnamed.LifeBoardPresenter;
import unnamed.Presenter;

public class ThreadLifeBoardActivity extends SecondaryBaseActivity implements AppBarLayout.OnOffsetChangedListener {
    /**
     * Stays -1 when the intent has no `"t"` extra, and is passed on to the zone property and the
     * presenter as is.
     */
    private int threadId = -1;
    private SimpleDraweeView headerImage;
    private View userChunk;
    private View listChunk;
    private View selfChunk;
    private SimpleDraweeView userAvatar;
    private TextView userName;
    private RecyclerView rankList;
    private SimpleDraweeView selfAvatar;
    private TextView selfDesc;
    private RankAdapter rankAdapter;
    private LifeBoardPresenter presenter;
    private AppBarLayout appBarLayout;
    /**
     * Returned to the presenter by `getHostContext`.
     */
    private ErrorReporter pageHost = new ActivityErrorHandler(this);
    /**
     * Null until the first `showUsers`; the adapter counts null as an empty list.
     */
    private List<User> users;

    private LifeBoardContract.View presenterView = new LifeBoardContract.View() {
        @Override
        public void setPresenter(Presenter presenter) {
            bindPresenter((LifeBoardContract.Presenter) presenter);
        }

        // The presenter argument is not kept; the activity uses the instance it created in
        // `onCreate`.
        public void bindPresenter(LifeBoardContract.Presenter presenter) {

        }

        @Override
        public ErrorReporter getHostContext() {
            return pageHost;
        }

        @Override
        public void showUser(User user) {
            // Each data callback stops the loading view, so whichever arrives first ends the
            // spinner.
            loadingView.stopLoading();
            userChunk.setVisibility(View.VISIBLE);
            ImageUtils.loadImage(userAvatar, user.avatar);
            userName.setText(user.nickname + "占领了封面");
            // The header image is only replaced when the user has a background; otherwise the
            // current image stays.
            if (!TextUtils.isEmpty(user.backgroud)) {
                FrescoImageLoader.loadImage(headerImage, user.backgroud);
            }
        }

        @Override
        public void showUsers(List<User> users) {
            loadingView.stopLoading();
            // The list is swapped before the notify and before `refreshRank`, so both the rows and
            // the self bar come from the same data.
            ThreadLifeBoardActivity.this.users = users;
            rankAdapter.notifyDataSetChanged();
            refreshRank();
        }

    };

    private void bindViews() {
        headerImage = (SimpleDraweeView) findViewById(R.id.user_header);
        userChunk = findViewById(R.id.chunk_user);
        userAvatar = (SimpleDraweeView) findViewById(R.id.user_avatar);
        userName = (TextView) findViewById(R.id.user_name);
        listChunk = findViewById(R.id.chunk_list);
        rankList = (RecyclerView) findViewById(R.id.recyclerview);
        rankList.setBackgroundColor(getResources().getColor(R.color.ColorBgCard));
        selfChunk = findViewById(R.id.chunk_self);
        selfAvatar = (SimpleDraweeView) findViewById(R.id.user_me);
        selfDesc = (TextView) findViewById(R.id.desc_me);
        loadingView = (LoadingView) findViewById(R.id.loading_view);
        // Loading starts here, before the presenter exists, and runs until the first `showUser` or
        // `showUsers`.
        loadingView.restartLoading();
    }

    @Override
    public String getScreenName() {
        return "support_contribution";
    }

    /**
     * Uses the same `"t"` key that `readIntent` reads back.
     */
    public static void start(Context context, int threadId) {
        Intent intent = new Intent(context, ThreadLifeBoardActivity.class);
        intent.putExtra("t", threadId);
        context.startActivity(intent);
    }

    protected void readIntent() {
        Intent intent = getIntent();
        threadId = intent.getIntExtra("t", -1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // `threadId` is read first so that the zone property and the presenter below both get the
        // real id.
        readIntent();
        super.onCreate(null);
        getZone().addProperties("thread_id", threadId);
        setContentView(R.layout.activity_thread_life_board);
        bindViews();
        initAppBar(R.id.appbar, DrawableUtils.getTintedDrawableById(R.drawable.icon_72_goback, R.color.ColorIconInvert), "", null, null, null, null);
        appBarLine.setVisibility(View.GONE);
        appBar.setBackgroundColor(Color.TRANSPARENT);
        appBarIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        appBarLayout = (AppBarLayout) findViewById(R.id.appbarlayout);
        ImageUtils.tintBackground(headerImage);
        ImageUtils.tintBackground(userAvatar);
        ImageUtils.tintBackground(selfAvatar);
        appBarLayout.addOnOffsetChangedListener(this);

        rankList.setLayoutManager(new LinearLayoutManager(this));
        rankAdapter = new RankAdapter();
        rankList.setAdapter(rankAdapter);

        // Created last, after the views and adapter exist, because its callbacks write to them.
        presenter = new LifeBoardPresenter(presenterView, threadId);
        presenter.subscribe();

    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // switch the toolbar style once the header has scrolled past 150px
        if (verticalOffset < -150 && collapsed) {
            collapsed = false;
            appBarIcon.setImageDrawable(DrawableUtils.getTintedDrawableById(R.drawable.icon_72_goback, R.color.ColorIconSecondary));
            appBarTitle.setTextColor(getResources().getColor(R.color.ColorTextToolBar));
            appBarTextButton.setVisibility(View.VISIBLE);
            appBarTitle.setText("支持投币榜");
        }
        if (verticalOffset >= -150 && !collapsed) {
            collapsed = true;
            appBarIcon.setImageDrawable(DrawableUtils.getTintedDrawableById(R.drawable.icon_72_goback, R.color.ColorIconInvert));
            appBarTitle.setTextColor(getResources().getColor(R.color.ColorTextMedalToolBar));
            appBarTitle.setText(null);
            appBarTextButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        // Unsubscribes before the base teardown so the presenter stops calling into views that are
        // being destroyed.
        presenter.unsubscribe();
        super.onDestroy();
    }

    static class RankViewHolder extends RecyclerView.ViewHolder implements FollowView.UpdateStateListener {
        TextView rankText;
        private UserAvatarView avatarView;
        TextView nameText;
        FollowView followView;
        UserIdentityView identityView;
        View shadowView;

        private RankViewHolder(View view) {
            super(view);
            rankText = (TextView) view.findViewById(R.id.item_like_list_rank_text);
            avatarView = (UserAvatarView) view.findViewById(R.id.avatar_view);
            nameText = (TextView) view.findViewById(R.id.item_like_list_name);
            followView = (FollowView) view.findViewById(R.id.follow_view);
            identityView = (UserIdentityView) view.findViewById(R.id.item_like_list_user_life_identity);
            shadowView = view.findViewById(R.id.view_shadow);

            followView.setOnUpdateState(this);
        }

        @Override
        public void onTextChanged(String text) {
            // Only the exact text "关注TA" shows the shadow; any other follow-button text hides it.
            if (text.equals("关注TA")) {
                shadowView.setVisibility(View.VISIBLE);
            } else {
                shadowView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Starts true to match the inverted icon and empty title set in `onCreate`, so the first
     * scroll past -150 triggers the switch.
     */
    private boolean collapsed = true;

    class RankAdapter extends RecyclerView.Adapter {

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindRankItem((RankViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createRankHolder(parent, viewType);
        }

        @Override
        public int getItemCount() {
            return users == null ? 0 : users.size();
        }

        public RankViewHolder createRankHolder(ViewGroup parent, int position) {
            View view = View.inflate(parent.getContext(), R.layout.item_thread_life_list, null);
            return new RankViewHolder(view);
        }

        public void bindRankItem(RankViewHolder holder, int position) {
            // Captured as final for the click listener; a recycled holder gets a new listener on
            // each bind.
            final User user = users.get(position);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(v.getContext(), OtherUserActivity.class);
                    intent.putExtra("uid", user.id);
                    startActivity(intent);
                }
            });

            // Positions 0 to 2, the top three, get the strong style; all later rows get the weak
            // one. Both branches are needed because holders are reused.
            if (position < 3) {
                holder.rankText.setTextAppearance(holder.itemView.getContext(), R.style.StrongBoldBody);
            } else {
                holder.rankText.setTextAppearance(holder.itemView.getContext(), R.style.WeakSubBody);
            }

            // Ranks are shown 1-based: position 0 displays "1".
            holder.rankText.setText(String.valueOf(position + 1));
            holder.avatarView.setAvatarIdentity(user.avatar, user.identityType);
            holder.nameText.setText(user.nickname);
            holder.identityView.setValue(user.level, user.identityType, user.title);
            holder.followView.bindWithSource(user, 7);

        }
    }

    private void refreshRank() {
        // The self bar is only shown when there is a list and someone is logged in; otherwise its
        // visibility is left untouched.
        if (!CollectionUtils.isEmpty(users) && AccountManager.isLoggedIn()) {
            selfChunk.setVisibility(View.VISIBLE);
            // Linear search for the current user. `pos` ends equal to `users.size()` when no entry
            // matches.
            int pos = 0;
            for (User u : users) {
                if (AccountManager.isCurrentUser(u)) {
                    break;
                }
                pos++;
            }
            // Example: with 5 users and the current user at index 2, `pos` is 2 and the text shows
            // No.3. With no match, `pos` is 5, so the account's own avatar and the "not on the
            // list yet" text are shown.
            if (pos == users.size()) {
                ImageUtils.loadImage(selfAvatar, AccountManager.getCurrentUser().avatar);
                selfDesc.setText("我当前还没有上榜，继续努力");
            } else {
                ImageUtils.loadImage(selfAvatar, users.get(pos).avatar);
                selfDesc.setText("我是支持投币榜No." + (pos + 1) + "～");
            }
        }
    }
}
