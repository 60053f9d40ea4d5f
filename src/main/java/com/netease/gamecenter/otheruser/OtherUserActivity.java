/*
 * A user's profile page, built as one scrolling RecyclerView whose DelegateAdapter stacks section
 * adapters in the order they are added: game cards, album, threads, comments, and for other users
 * a trailing placeholder. Each section has its own presenter that loads data, and the threads and
 * comments sections report back through onEvent so the page can show the placeholder when both are
 * empty. Click handlers that leave for album or posting screens set refresh flags, and onResume
 * consumes those flags. The collapsing app bar switches icon tint, title and status bar style when
 * its offset crosses a fixed threshold.
 */
package com.netease.gamecenter.otheruser;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.jakewharton.rxbinding.view.RxView;
import com.netease.gamecenter.R;
import com.netease.gamecenter.activity.EditAvatarActivity;
import com.netease.gamecenter.activity.P2PMessageActivity;
import com.netease.gamecenter.album.AlbumActivity;
import com.netease.gamecenter.data.User;
import com.netease.gamecenter.data.source.UserDataSource;
import com.netease.gamecenter.domain.model.CommentInfo;
import com.netease.gamecenter.me.MyCommentActivity;
import com.netease.gamecenter.usergames.BindRoleActivity;
import com.netease.gamecenter.userthreads.UserThreadsActivity;
import com.netease.gamecenter.util.FixHorConflictRecyclerview;
import com.netease.ypw.android.business.activity.SecondaryBaseActivity;
import com.netease.ypw.android.business.data.dto.Response;
import com.netease.ypw.android.business.trace.TraceZone;

import java.util.concurrent.TimeUnit;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

import unnamed.AccountManager2;
import unnamed.AddCardContract;
import unnamed.AddCardRequester;
import unnamed.BlankSectionAdapter;
import unnamed.CommentAdapter3;
import unnamed.CommentListModel;
import unnamed.CreateThreadPresenterImpl;
import unnamed.CreateThreadViewImpl;
import unnamed.DefaultItemStyle;
import unnamed.DelegateAdapter;
import unnamed.ErrorAction2;
import unnamed.GameCardListPresenter;
import unnamed.GameCardPresenter;
import unnamed.GameCardTitleAdapter;
import unnamed.IconUtils;
import unnamed.ItemClickListener2;
import unnamed.MessageUtils;
import unnamed.PagingListPresenter;
import unnamed.PostListPresenterImpl;
import unnamed.PostRepository;
import unnamed.TraceManager;
import unnamed.StatusAdapter;
import unnamed.ThreadListView;
import unnamed.TitleSectionAdapter;
import unnamed.TitleViewHolder;
import unnamed.ActionItemViewHolder;
import unnamed.UserCommentDataSource;
import unnamed.UserDetailFragment;
import unnamed.UserDetailPresenter;
import unnamed.UserRemoteDataSource;
import unnamed.AccountManager;
import unnamed.ViewDelegate;
import unnamed.DensityUtils;

public class OtherUserActivity extends SecondaryBaseActivity implements AppBarLayout.OnOffsetChangedListener, AddCardContract.AddCardCallback, ViewDelegate.Listener {
    private AppBarLayout appBarLayout;
    private FixHorConflictRecyclerview recyclerView;
    private StatusAdapter blankItem;
    /**
     * Read from the "uid" extra, where -1 means no uid was given and the current account's id is
     * used instead.
     */
    private int uid;
    private boolean isSelf;
    /**
     * Tracks the app bar's last styled state, so onOffsetChanged restyles only when the threshold
     * is crossed rather than on every offset change.
     */
    private boolean expanded = true;
    private com.netease.ypw.android.business.activity.BaseActivity.StatusBarConfig toolbarConfig;
    /**
     * Only assigned for the user's own page. On other users' pages it stays null.
     */
    private AccountManager2.AccountListener backListener;

    private DelegateAdapter adapter;
    private VirtualLayoutManager layoutManager;

    private UserDataSource dataSource;
    private GameCardListPresenter profilePresenter;
    private GameCardPresenter gameCardPresenter;
    private UserDetailFragment userInfoSection;
    private ThreadListView threadsSection;
    private CommentListModel commentSection;
    private CreateThreadViewImpl postAdapter;
    private UserDetailPresenter headerPresenter;
    private PagingListPresenter<CommentInfo> commentPresenter;
    private PostListPresenterImpl threadsPresenter;

    private AddCardRequester ownerPresenter;

    /**
     * Both flags must be true before the other-user placeholder is shown.
     */
    private boolean threadsEmpty = false;
    private boolean commentsEmpty = false;

    /**
     * Set when the user leaves for the posting or album screens, then consumed once in onResume so
     * the matching section reloads on return.
     */
    private boolean refreshThreads = false;
    private boolean refreshProfile = false;

    /**
     * Set in onCreate right after the first card load, so the onResume that follows creation skips
     * a duplicate load and then clears it.
     */
    private boolean initializing = false;

    @Override
    public String getScreenName() {
        return "personal_homepage";
    }


    public static void start(Context context, int uid) {
        start(context, uid, null);
    }

    /**
     * The source zone is parked in TraceManager before launch and is not sent through the intent.
     */
    public static void start(Context context, int uid, TraceZone fromZone) {
        Intent intent = new Intent(context, OtherUserActivity.class);
        intent.putExtra("uid", uid);
        TraceManager.getInstance().setPendingFromZone(fromZone);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate. The saved state is not passed to the base class, so it
        // starts as if fresh.
        uid = getIntent().getIntExtra("uid", -1);

        super.onCreate(null);

        // This records the raw extra, so a missing uid is recorded as -1 because the fallback to
        // the current user happens afterwards.
        getZone().addProperties("uid", uid);

        if (uid == -1) {
            uid = AccountManager.getCurrentUserId();
        }
        isSelf = AccountManager.isCurrentUserId(uid);

        setContentView(R.layout.activity_otheruser);

        // On the user's own page the third app bar button opens the avatar editor. Any account
        // success callback closes the page through onBackPressed.
        if (isSelf) {
            initAppBar(R.id.appbar, IconUtils.getTintedDrawableById(R.drawable.icon_72_goback, R.color.ColorIconInvert),
                    "", null, null,
                    IconUtils.getTintedDrawableById(R.drawable.icon_72_edit, R.color.ColorIconInvert),
                    null);

            appBarButton3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startEditAvatar();
                }
            });
            backListener = new AccountManager2.SimpleAccountListener() {
                @Override
                public void onSuccess() {
                    onBackPressed();
                }
            };
            AccountManager2.getInstance().addListener(backListener);
        } else {
            initAppBar(R.id.appbar, IconUtils.getTintedDrawableById(R.drawable.icon_72_goback, R.color.ColorIconInvert),
                    "", null, null, null,
                    null);
            setupMessageButton();
        }

        // The bar is transparent over the header until onOffsetChanged restyles it on collapse.
        appBarLine.setVisibility(View.GONE);
        appBar.setBackgroundColor(Color.TRANSPARENT);
        appBarIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        appBarLayout = (AppBarLayout) findViewById(R.id.appbarlayout);
        appBarLayout.addOnOffsetChangedListener(this);
        recyclerView = (FixHorConflictRecyclerview) findViewById(R.id.recyclerview);

        layoutManager = new VirtualLayoutManager(this);
        adapter = new DelegateAdapter(layoutManager);
        recyclerView.setLayoutManager(layoutManager);


        // A second offset listener: when the bar is fully expanded (offset 0), the list is
        // scrolled back to its first item.
        appBarLayout.addOnOffsetChangedListener( new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout layout, int verticalOffset) {
                Log.d("AAAAAAAAA",verticalOffset+"");
                if(verticalOffset == 0){
                    recyclerView.scrollToPosition(0);
                }
            }
        });


        // The game card title does nothing when tapped.
        ItemClickListener2 titleAction = new ItemClickListener2() {
            @Override
            public void onItemClick(View view, Object data, Object... other) {

            }
        };
        GameCardTitleAdapter gameTitle = new GameCardTitleAdapter(new TitleViewHolder.TitleItem("游戏名片","",false), titleAction );
        gameCardPresenter = new GameCardPresenter(this,gameTitle,getZone(),isSelf);
        profilePresenter = new GameCardListPresenter(gameCardPresenter);
        ownerPresenter = new AddCardRequester(this);

        // The presenter is started before the first load. The flag set next stops onResume from
        // loading the same list again.
        profilePresenter.start();
        initializing = true;
        if (isSelf) {
            profilePresenter.loadCardList();
        } else {
            profilePresenter.loadOthersCardList(uid);
        }

        gameCardPresenter.addListener(this);
        // Added first, so game cards sit at the top of the list.
        adapter.addAdapters(gameCardPresenter.getAdapters());


        // Tapping the album title opens the album for the current account or for uid.
        // refreshProfile makes the header reload on return.
        ItemClickListener2 actionClickListener = new ItemClickListener2() {
            @Override
            public void onItemClick(View view, Object data, Object... other) {
                refreshProfile = true;
                if(isSelf){
                    AlbumActivity.start(OtherUserActivity.this);
                }else {
                    AlbumActivity.start(OtherUserActivity.this,uid);
                }
            }
        };

        TitleSectionAdapter titleAdapter = new TitleSectionAdapter(new TitleViewHolder.TitleItem("相册", "", true), actionClickListener);


        // An empty-state card with an upload button exists only on the user's own page. Other
        // users get null here.
        BlankSectionAdapter blankAdapter = null;

        if(isSelf){
            ActionItemViewHolder.ActionClickListener action = new ActionItemViewHolder.ActionClickListener() {
                @Override
                public void onButtonClick(View view) {
                    refreshProfile = true;
                    AlbumActivity.start(OtherUserActivity.this);
                }
            };
            ActionItemViewHolder.ActionItem blankTitle = new ActionItemViewHolder.ActionItem("相册", "来9张相片，让Yo友们更了解我的游戏生涯", "去上传", true);
            blankAdapter = new BlankSectionAdapter(blankTitle, action);
            DefaultItemStyle blankCardStyle = new DefaultItemStyle();
            blankCardStyle.setSpacing(DensityUtils.dpToPx(12));
            blankAdapter.setStateLayout(blankCardStyle);
        }

        dataSource = new UserRemoteDataSource();
        // One section both fills the header view bound below and contributes list adapters for the
        // album.
        userInfoSection = new UserDetailFragment(this,titleAdapter, blankAdapter);
        userInfoSection.addListener(this);
        View detailView = findViewById(R.id.user_detail);

        userInfoSection.bindView(detailView);

        headerPresenter = new UserDetailPresenter(userInfoSection, uid, dataSource);
        headerPresenter.start();

        adapter.addAdapters(userInfoSection.getAdapters());



        // The same local variables are reused for the threads section. Tapping the title opens the
        // full thread list for uid.
        titleAction = new ItemClickListener2() {
            @Override
            public void onItemClick(View view, Object data, Object... other) {
                UserThreadsActivity.launch(view.getContext(), uid);
            }
        };

        titleAdapter = new TitleSectionAdapter(new TitleViewHolder.TitleItem("帖子", "", true), titleAction);


        blankAdapter = null;

        if(isSelf){
            // The thread-creation view exists only on the user's own page. The empty-state button
            // selects its first item and marks the thread list for refresh on return.
            postAdapter = new CreateThreadViewImpl(this);
            postAdapter.attachPresenter(new CreateThreadPresenterImpl(postAdapter, -1));

            ActionItemViewHolder.ActionClickListener action = new ActionItemViewHolder.ActionClickListener() {
                @Override
                public void onButtonClick(View view) {
                    refreshThreads = true;
                    postAdapter.onItemSelected(0);
                }
            };

            ActionItemViewHolder.ActionItem blankTitle = new ActionItemViewHolder.ActionItem("帖子", "多多发帖，快快涨粉(/≧▽≦/)", "去发帖", false);
            blankAdapter = new BlankSectionAdapter(blankTitle, action);
            DefaultItemStyle blankCardStyle = new DefaultItemStyle();
            blankCardStyle.setSpacing(DensityUtils.dpToPx(12));
            blankAdapter.setStateLayout(blankCardStyle);
        }


        threadsSection = new ThreadListView(this,titleAdapter, blankAdapter, getZone());


        threadsPresenter = new PostListPresenterImpl(threadsSection, new PostRepository(), uid);
        // Pages hold three posts. More are reached through the title tap.
        threadsPresenter.setPageSize(3);
        threadsSection.addListener(this);
        threadsPresenter.start();

        adapter.addAdapters(threadsSection.getAdapters());


        titleAction = new ItemClickListener2() {
            @Override
            public void onItemClick(View view, Object data, Object... other) {
                MyCommentActivity.start(view.getContext(), uid);
            }
        };

        blankAdapter = null;
        if (isSelf) {
            // The comments empty state has text but no button, so both the button label and the
            // listener are null.
            ActionItemViewHolder.ActionItem blankTitle = new ActionItemViewHolder.ActionItem("评论", "啊，连评论貌似也没有呢( ′ェ`）", null, false);
            blankAdapter = new BlankSectionAdapter(blankTitle, null);
        }


        CommentAdapter3 cardAdapter = new CommentAdapter3(this);

        titleAdapter = new TitleSectionAdapter(new TitleViewHolder.TitleItem("评论", "", true), titleAction);
        commentSection = new CommentListModel(new ErrorAction2(this), cardAdapter, titleAdapter, null, blankAdapter);
        commentPresenter = new PagingListPresenter<CommentInfo>(commentSection, new UserCommentDataSource(uid));
        // Pages hold three comments. The full list opens via MyCommentActivity from the title tap.
        commentPresenter.setPageSize(3);
        commentSection.addListener(this);
        commentPresenter.start();

        adapter.addAdapters(commentSection.getAdapters());


        // Only other users' pages get a placeholder. It is added last so it sits at the bottom,
        // and it starts hidden until onEvent finds both sections empty.
        if(!isSelf) {
            blankItem = new StatusAdapter() {
                @Override
                public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                    return new StatusAdapter.StatusViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.other_user_blank, parent, false));
                }
            };

            blankItem.setVisible(false);
            adapter.addAdapter(blankItem);
        }

        // Set only after every section's adapters have been added.
        recyclerView.setAdapter(adapter);
    }

    /**
     * Built on first request and then reused.
     */
    @Override
    public StatusBarConfig getStatusBarConfig() {
        if (toolbarConfig == null)
            toolbarConfig = new StatusBarConfig(false, 0, false);
        return toolbarConfig;
    }

    /**
     * Shows the message button for another user. throttleFirst drops taps within 500 ms of an
     * accepted one, and bindToLifecycle ends the subscription with the activity. A tap before the
     * user has loaded does nothing, because getUser returns null.
     */
    private void setupMessageButton() {
        appBarButton3.setVisibility(View.VISIBLE);
        appBarImage3.setImageDrawable(IconUtils.getTintedDrawableById(R.drawable.icon_72_personalcommunication, R.color.ColorIconInvert));
        RxView.clicks(appBarImage3)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .compose(this.<Void>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        User user = userInfoSection.getUser();
                        if (user != null) {
                            Intent intent = new Intent(OtherUserActivity.this, P2PMessageActivity.class);
                            intent.putExtra("contactId", user.imAccid);
                            intent.putExtra("name", user.nickname);
                            intent.putExtra("uid", user.id);
                            // Input in the chat screen is enabled only when the IM account id
                            // passes MessageUtils.isRegularSessionId.
                            intent.putExtra("enable_input", MessageUtils.isRegularSessionId(user.imAccid));
                            OtherUserActivity.this.startActivity(intent);
                        }
                    }
                });
    }

    /**
     * Each flag is cleared after use, so every reload happens once per trip away. The card list
     * reloads on each resume except the first one after onCreate. On the user's own page, a set
     * BindRoleActivity.bindSucceeded forces one load that skips the cache, and the flag is then
     * reset.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (refreshThreads && threadsPresenter != null) {
            threadsPresenter.refresh();
            refreshThreads = false;
        }
        if (refreshProfile && headerPresenter != null) {
            headerPresenter.reload();
            refreshProfile = false;
        }
        if(profilePresenter!=null&&!initializing){
            if(isSelf){
                if(BindRoleActivity.bindSucceeded){
                    profilePresenter.loadCardListNoCache();
                    BindRoleActivity.bindSucceeded = false;
                }else {
                    profilePresenter.loadCardList();
                }
            }else {
                profilePresenter.loadOthersCardList(uid);
            }
        }
        initializing = false;
    }

    /**
     * Request code 1 is the one startEditAvatar uses. The header is refreshed from the current
     * account's data.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1 && isSelf) {
            headerPresenter.updateUser(AccountManager.getCurrentUser());
        }
    }

    /**
     * The threshold is -500 pixels of offset. For example, at -600 while expanded, the bar
     * switches to secondary-tinted icons, shows the nickname if loaded, and on API 23+ sets a
     * light status bar. Scrolling back to -400 restores inverted tints, clears the title and drops
     * the light status bar flag. The third button's icon is the edit icon on the user's own page
     * and the message icon otherwise.
     */
    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        int id = isSelf ? R.drawable.icon_72_edit : R.drawable.icon_72_personalcommunication;

        if (verticalOffset < -500 && expanded) {
            expanded = false;
            appBarIcon.setImageDrawable(IconUtils.getTintedDrawableById(R.drawable.icon_72_goback, R.color.ColorIconSecondary));
            appBarImage3.setImageDrawable(IconUtils.getTintedDrawableById(id, R.color.ColorIconSecondary));
            appBarTitle.setTextColor(getResources().getColor(R.color.ColorTextToolBar));
            if (headerPresenter.getUser() != null) {
                appBarTitle.setText(headerPresenter.getUser().nickname);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }

        }
        if (verticalOffset >= -500 && !expanded) {
            expanded = true;
            appBarIcon.setImageDrawable(IconUtils.getTintedDrawableById(R.drawable.icon_72_goback, R.color.ColorIconInvert));
            appBarImage3.setImageDrawable(IconUtils.getTintedDrawableById(id, R.color.ColorIconInvert));
            appBarTitle.setTextColor(getResources().getColor(R.color.ColorTextMedalToolBar));
            appBarTitle.setText(null);
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }

    /**
     * Releases the two presenters held here and removes the account listener registered in
     * onCreate.
     */
    @Override
    protected void onDestroy() {
        headerPresenter.destroy();
        profilePresenter.destroy();
        AccountManager2.getInstance().removeListener(backListener);
        super.onDestroy();
    }

    /**
     * Sections are told apart by reference. Only event types 0 and 2 recompute emptiness, and all
     * other types are ignored. The threads check uses getPostCount, while the comments check uses
     * the presenter's item count.
     */
    @Override
    public void onEvent(int eventType, Object object, Object data) {
        if (object == commentSection) {
            if (eventType != 0 && eventType != 2)
                return;
            commentsEmpty = commentPresenter.getItemCount() == 0;
            updateBlankView();
        } else if (object == threadsSection) {
            if (eventType != 0 && eventType != 2)
                return;
            threadsEmpty = threadsPresenter.getPostCount() == 0;
            updateBlankView();
        }
    }

    /**
     * blankItem is null on the user's own page, so this does nothing there. For example, with no
     * comments but one post, commentsEmpty is true and threadsEmpty is false, so the placeholder
     * stays hidden.
     */
    private void updateBlankView() {
        if (blankItem != null)
            blankItem.setVisible(commentsEmpty && threadsEmpty);
    }


    /**
     * Does nothing when logged out. Request code 1 ties the result back to onActivityResult.
     */
    private void startEditAvatar() {
        if (AccountManager.isLoggedIn()) {
            Intent intent = new Intent(this, EditAvatarActivity.class);
            startActivityForResult(intent, 1);
        }
    }

    /**
     * Add-card results are not acted on by this screen.
     */
    @Override
    public void onAddCardResponse(Response response) {

    }

    @Override
    public void onAddCardError(Throwable error) {

    }
}
