/*
 * Shows one forum thread in a RecyclerView whose DelegateAdapter stacks the thread header, a
 * divider, a hot-post module and the comment adapters. Below sits a bottom bar for commenting,
 * sharing, collecting and coin support, and above it an app bar that can collapse over a cover
 * video. onCreate reads the intent, wires the views and subscribes the thread, hot-post and
 * comment presenters, and onDestroy unsubscribes them. The thread presenter calls back through
 * presenterCallback.onThreadLoaded, which sets up the video and bottom-bar actions, and through
 * showThread, which rebuilds the adapter list.
 */
package com.netease.gamecenter.thread.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.jakewharton.rxbinding.view.RxView;
import com.netease.gamecenter.R;
import com.netease.gamecenter.api.ApiService;
import com.netease.gamecenter.comment.edit.ConvenientEditActivity;
import com.netease.gamecenter.data.Video;
import com.netease.gamecenter.domain.model.ThreadInfo;
import com.netease.gamecenter.domain.model.ThreadLifeInfo;
import com.netease.gamecenter.share.SharePlatform;
import com.netease.gamecenter.share.content.BaseContent;
import com.netease.gamecenter.util.FixBounceBehavior;
import com.netease.gamecenter.view.CollectView;
import com.netease.gamecenter.view.FixedCollapsingVideoView;
import com.netease.gamecenter.view.FollowView;
import com.netease.gamecenter.view.UserAvatarView;
import com.netease.gamecenter.view.XRecyclerView;
import com.netease.ypw.android.business.activity.SecondaryBaseActivity;
import com.netease.ypw.android.business.anim.LottieAnimator;
import com.netease.ypw.android.business.trace.TraceZone;
import com.netease.ypw.android.business.videoplayer.video.base.VideoPlayer;
import com.netease.ypw.android.business.view.LoadingView;

import io.reactivex.SingleSource;
import io.reactivex.functions.Function;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import unnamed.AccountManager;
import unnamed.AccountManager2;
import unnamed.ErrorHandler;
import unnamed.AdController;
import unnamed.AppSettings;
import unnamed.BitFlags;
import unnamed.CommentListPresenter;
import unnamed.CommentPresenter;
import unnamed.CommentUtils;
import unnamed.CreditInfo;
import unnamed.DelegateAdapter;
import unnamed.DensityUtil;
import unnamed.DetailedContent;
import unnamed.DialogUtils;
import unnamed.DrawableUtils;
import unnamed.ErrorReporter;
import unnamed.HotPostsPresenter;
import unnamed.ImageUrlBuilder;
import unnamed.LoginGuard;
import unnamed.NetworkUtils;
import unnamed.NetworkUtils2;
import unnamed.NotificationPopup;
import unnamed.PageTraceZones;
import unnamed.Presenter;
import unnamed.PostListAdapter3;
import unnamed.RecommendedUser;
import unnamed.ScreenUtils;
import unnamed.ScrollRunner;
import unnamed.ShareHelper;
import unnamed.ShareImages;
import unnamed.StatusAdapter;
import unnamed.ThreadDetailAdapter;
import unnamed.ThreadDetailContract;
import unnamed.ThreadDetailPresenterImpl;
import unnamed.ThreadRelativesLoader;
import unnamed.VideoCallbackAdapter;
import unnamed.VideoManager;

public class ThreadDetailActivity extends SecondaryBaseActivity implements ThreadDetailContract.ThreadDetailView {

    /**
     * Static, so it is shared by every instance of this activity. showThread overwrites it only
     * when the loaded thread has a non-null tag list, so a thread without tags leaves the previous
     * thread's list in place.
     */
    public static List<RecommendedUser> tags;

    private XRecyclerView recyclerView;

    private View shareButton, supportLayout, userWrapper;
    private UserAvatarView avatarView;
    private TextView supportCountView;
    private View commentButton;
    private CollectView collectView;
    private TextView contentView;
    private AppBarLayout appBarLayout;
    private FollowView followView;
    private FixedCollapsingVideoView videoView;
    private CollapsingToolbarLayout collapsingToolbar;
    private LottieAnimator collectAnimator, supportAnimator;

    /**
     * Created in onCreate around videoView and kept inactive until the player reports onPrepared.
     * It is paused on completion, play errors and back presses, and released in onDestroy.
     */
    private AdController videoHelper;
    /**
     * True while a cover video header is expanded (EXPANDED or IDLE app bar state). It picks the
     * inverted or secondary tint for the back and more icons and the title colour. While it is
     * true, the scroll listener neither moves the header margins nor fades the author bar.
     */
    private boolean headerExpanded = false;
    /**
     * Becomes true only in onPrepared. It gates returning the video url and position from finish,
     * handling configuration changes and releasing the player in onDestroy.
     */
    private boolean videoStarted;
    /**
     * Set before the video is paused in onPause and cleared in onResume. While true,
     * setCollapsingEnabled returns at once, so a collapsing change requested in that window (for
     * example from onNetworkChanged) is dropped rather than applied later.
     */
    private boolean paused = false;
    private ScrollRunner scrollRunner;
    private ThreadDetailAdapter threadHeader;

    /**
     * Built as a field initializer with the activity as context. onCreate hands the same instance
     * to both the RecyclerView and the DelegateAdapter.
     */
    VirtualLayoutManager layoutManager = new VirtualLayoutManager(this);
    DelegateAdapter delegateAdapter;
    /**
     * Ordered list of sections fed to delegateAdapter. It starts with only threadHeader and is
     * rebuilt by populateAdapter once a thread is shown.
     */
    List<DelegateAdapter.ListAdapterItem> adapterItems;

    CommentListPresenter postListPresenter;
    CommentPresenter commentListPresenter;
    ThreadDetailPresenterImpl threadPresenter;
    HotPostsPresenter hotPostPresenter;
    PostListAdapter3 hotPostModule;

    /**
     * Error reporter used by the whole page: returned from getErrorHandler and passed to the
     * header adapter and the comment list presenter. shouldShowError answers false for the seven
     * listed codes and true for every other code.
     */
    ErrorHandler codeFilter = new ErrorHandler(this) {
        @Override
        public boolean shouldShowError(int code) {
            switch (code) {
                case 4:
                case 6:
                case 103:
                case 104:
                case 105:
                case 107:
                case 1000:
                    return false;
                default:
                    return true;
            }
        }
    };

    @Override
    public ErrorReporter getErrorHandler() {
        return codeFilter;
    }

    /**
     * Filled by readIntentExtras from "thread_id" with a default of 0. It keys the presenters, the
     * trace zone, the comment draft lookup and the share content.
     */
    private int threadId = 0;
    private String title = "";
    private String source;

    private AccountManager2.AccountListener threadChangeListener;

    /**
     * Video url and start position a caller passed in as "v" and "vp". The position is used only
     * if the url matches the thread's cover video and the position is above 0; the default of -1
     * means no seek.
     */
    private String videoUrl;
    private int seekPosition = -1;
    /**
     * Read from the "vps" extra, which launch does not set. When true, the player UI element is
     * hidden whatever the network or the auto-play setting.
     */
    private boolean autoPlayVideo = false;

    @Override
    public void setPresenter(Presenter presenter) {
        attachView((ThreadDetailContract.ThreadDetailPresenter) presenter);
    }

    /**
     * Must run after setContentView, because every lookup is by id in that layout. The loading
     * view starts animating here and keeps going until showThread stops it.
     */
    private void initViews() {
        recyclerView = (XRecyclerView) findViewById(R.id.recycler_view);
        collectView = (CollectView) findViewById(R.id.collect_view);
        collectAnimator = (LottieAnimator) findViewById(R.id.lottie);
        supportAnimator = (LottieAnimator) findViewById(R.id.lottie_support_yobi);
        shareButton = findViewById(R.id.share);
        supportLayout = findViewById(R.id.ll_support);
        supportCountView = (TextView) findViewById(R.id.tv_num);
        commentButton = findViewById(R.id.comment);
        contentView = (TextView) findViewById(R.id.content);

        appBarLayout = (AppBarLayout) findViewById(R.id.appbarlayout);

        followView = (FollowView) findViewById(R.id.follow_view);

        videoView = (FixedCollapsingVideoView) findViewById(R.id.video);
        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);

        loadingView = (LoadingView) findViewById(R.id.loading_view);
        loadingView.restartLoading();

        userWrapper = findViewById(R.id.user_wrapper);
        avatarView = (UserAvatarView) findViewById(R.id.avatar_view);
    }

    /**
     * Shortcut that opens the thread without a video to resume and with traceReplace false.
     */
    public static void launch(Activity context, int threadId, TraceZone fromZone) {
        launch(context, threadId, fromZone, false);
    }

    public static void launch(Activity context, int threadId, TraceZone fromZone, boolean traceReplace) {
        launch(context, threadId, fromZone, null, -1, traceReplace);
    }

    /**
     * A video url is put only when non-empty and a position only when it is 0 or more.
     * readIntentExtras therefore sees null and -1 for a plain launch. The keys "v" and "vp" are
     * the same ones finish writes, so a result can be handed straight back here.
     */
    public static void launch(Activity context, int threadId, TraceZone fromZone, String videoUrl, int videoPosition, boolean traceReplace) {
        Intent intent = new Intent(context, ThreadDetailActivity.class);
        intent.putExtra("thread_id", threadId);
        if (fromZone != null) {
            intent.putExtra("zone", fromZone);
        }
        if (!TextUtils.isEmpty(videoUrl)) {
            intent.putExtra("v", videoUrl);
        }
        if (videoPosition >= 0) {
            intent.putExtra("vp", videoPosition);
        }
        intent.putExtra("p", traceReplace);
        context.startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 101 is the code the comment button passes when starting the comment editor.
        super.onActivityResult(requestCode, resultCode, data);

        // Request 100, result 11: reloads that comment through the comment presenter. Result 13:
        // removes from the comment list presenter. An id of 0 means no id was returned and is ignored.
        if (requestCode == 100) {
            switch (resultCode) {
                case 11:
                    int id = data.getIntExtra("id", 0);
                    if (id != 0) {
                        commentListPresenter.reloadComment(id);
                    }
                    break;
                case 13:
                    id = data.getIntExtra("id", 0);
                    if (id != 0) {
                        postListPresenter.removeComment(id);
                    }
                    break;
            }
        } else if (requestCode == 101) {
            // A result of 10 calls refreshComments(true), unlike the bottom-refresh listener,
            // which passes false to load more. Any other result for request 101 is ignored.
            switch (resultCode) {
                case 10:
                    commentListPresenter.refreshComments(true);
                    break;
            }
        } else if (requestCode == 10086) {
            // For request 10086 the comment list is refreshed whatever the result code is.
            commentListPresenter.refreshComments(true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, so fromZone, traceReplace and the other extras already hold
        // their intent values while the base onCreate runs. threadId is also ready for the zone
        // property set just after.
        readIntentExtras();
        super.onCreate(savedInstanceState);
        getZone().addProperties("thread_id", threadId);
        RxBus.get().register(this);

        setContentView(R.layout.activity_thread_detail);
        initViews();

        initAppBar(R.id.appbar, DrawableUtils.getTintedDrawableById(R.drawable.icon_72_goback, R.color.ColorIconSecondary), "", null, null, null, null);
        appBar.setBackgroundColor(Color.TRANSPARENT);
        appBarIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Both Lottie views start hidden and hide themselves again when their animation ends. The
        // collect and support clicks only have to make them visible and play.
        collectAnimator.setVisibility(View.GONE);
        collectAnimator.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                collectAnimator.setVisibility(View.GONE);
            }
        });
        supportAnimator.setVisibility(View.GONE);
        supportAnimator.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                supportAnimator.setVisibility(View.GONE);
            }
        });

        // Scrolling to the bottom asks for the next page of comments with refreshComments(false).
        // The null check covers a bottom refresh that fires before commentListPresenter is built
        // further down.
        recyclerView.setOnBottomRefreshListener(new XRecyclerView.OnBottomRefreshListener() {
            @Override
            public void onLoadMore() {
                if (commentListPresenter != null) {
                    commentListPresenter.refreshComments(false);
                }
            }
        });

        // The page starts with the app bar collapsed, without animation, and unable to scroll
        // open. onThreadLoaded re-enables and expands it only when the thread has a valid cover
        // video.
        setCollapsingEnabled(false);
        appBarLayout.setExpanded(false, false);

        videoHelper = new AdController(this, videoView);
        videoHelper.setActive(false);

        videoView.setShowFullAnimation(false);
        // Button 7 of the video UI dismisses the helper and leaves full screen without animation.
        videoView.setUiOnClickListener(7, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                videoHelper.dismiss();
                videoView.exitFullScreen(ThreadDetailActivity.this, false);
            }
        });
        videoView.setVideoCallBack(new VideoCallbackAdapter() {
            @Override
            public void onPrepared(String url, Object... objects) {
                super.onPrepared(url, objects);
                // Only a prepared video activates the helper and sets videoStarted. A video that
                // never prepares leaves finish, onConfigurationChanged and onDestroy skipping
                // their video work.
                videoHelper.setActive(true);
                videoStarted = true;
            }

            @Override
            public void onAutoComplete(String url, Object... objects) {
                super.onAutoComplete(url, objects);
                if (videoHelper != null) {
                    videoHelper.pause();
                }
                // When playback ends, the same full-screen back handling as a back press runs for
                // this player's tag.
                VideoManager.handleFullscreenBack(ThreadDetailActivity.this, videoView.getPlayTag());
            }

            @Override
            public void onPlayError(String url, Object... objects) {
                super.onPlayError(url, objects);
                if (videoHelper != null) {
                    videoHelper.pause();
                }
            }

            @Override
            public void onNetworkChanged(int oldNetwork, int current) {
                super.onNetworkChanged(oldNetwork, current);
                // Collapsing is switched off when NetworkUtils.isNetworkTypeAllowed accepts the
                // new network type and switched on otherwise. The call has no effect while the
                // activity is paused.
                boolean tracked = NetworkUtils.isNetworkTypeAllowed(current);
                setCollapsingEnabled(!tracked);
            }
        });

        recyclerView.setLayoutManager(layoutManager);
        delegateAdapter = new DelegateAdapter(layoutManager);

        adapterItems = new LinkedList<>();
        // The thread presenter gets presenterCallback for load results, plus the activity itself
        // as its view for showThread, onThreadDeleted and onThreadReported.
        threadPresenter = new ThreadDetailPresenterImpl(this, presenterCallback, threadId, source);
        threadHeader = new ThreadDetailAdapter(codeFilter);
        adapterItems.add(threadHeader);
        // Subscribed before the scroll listener and the other presenters are created. A callback
        // must therefore not rely on postListPresenter or commentListPresenter being set yet,
        // which is why onThreadLoaded checks postListPresenter for null.
        threadPresenter.subscribe();

        // Fades the author bar in once the header has scrolled past it, and out again when scrolling back.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            private boolean animating = false;
            // Running sum of -dy, clamped at 0, so it stays at or below 0 and equals minus the
            // distance scrolled down from the top. For example, after scrolling down 300px it is
            // -300.
            private int scrollY = 0;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (!headerExpanded) {
                    // Threshold in pixels for showing the author bar: the header offset plus 20dp.
                    // It is recomputed on every scroll, so it follows header layout changes.
                    int userHeight = threadHeader.getHeaderOffset() + ScreenUtils.dipToPx(20F);
                    scrollY -= dy;
                    if (scrollY > 0) {
                        scrollY = 0;
                    }
                    // Header margins grow with the scroll, using integer division. At scrollY -300
                    // they are 200 and 225; at -100 they are 66 and 75.
                    threadHeader.updateMargins(-scrollY * 2 / 3, -scrollY * 3 / 4);
                    // Fade-in starts only from INVISIBLE, so a wrapper in any other state never
                    // fades in from here. The animating flag keeps a second animation from
                    // starting while one runs.
                    if (scrollY < -userHeight && userWrapper.getVisibility() == View.INVISIBLE && !animating) {
                        userWrapper.setVisibility(View.VISIBLE);
                        animating = true;
                        ObjectAnimator transparencyAnimator = ObjectAnimator.ofFloat(userWrapper, "alpha", 0F, 1F);
                        ObjectAnimator stuffMotionAnimator = ObjectAnimator.ofFloat(userWrapper, "translationY", ScreenUtils.dipToPx(18F), 0);
                        AnimatorSet motionSetAnimator = new AnimatorSet();
                        motionSetAnimator.playTogether(transparencyAnimator, stuffMotionAnimator);
                        motionSetAnimator.setDuration(300);
                        motionSetAnimator.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                animating = false;
                                // If the user scrolled back above the threshold during the 300ms
                                // fade-in, the bar is faded out again right away. Otherwise it
                                // stays shown.
                                if (scrollY < -userHeight || userWrapper.getVisibility() != View.VISIBLE) {
                                    return;
                                }
                                animating = true;
                                // Three alpha keyframes spread evenly over the duration, so the
                                // bar reaches 0 halfway through and stays transparent while it
                                // finishes sliding down 18dp.
                                ObjectAnimator transparencyAnimator = ObjectAnimator.ofFloat(userWrapper, "alpha", 1F, 0F, 0F);
                                ObjectAnimator stuffMotionAnimator = ObjectAnimator.ofFloat(userWrapper, "translationY", 0, ScreenUtils.dipToPx(18F));
                                AnimatorSet motionSetAnimator = new AnimatorSet();
                                motionSetAnimator.playTogether(transparencyAnimator, stuffMotionAnimator);
                                motionSetAnimator.setDuration(300);
                                motionSetAnimator.addListener(new AnimatorListenerAdapter() {

                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        animating = false;
                                        userWrapper.setVisibility(View.INVISIBLE);
                                    }
                                });
                                motionSetAnimator.start();
                            }
                        });
                        motionSetAnimator.start();
                    } else if (scrollY < -userHeight || userWrapper.getVisibility() != View.VISIBLE || animating) {

                    } else {
                        animating = true;
                        ObjectAnimator transparencyAnimator = ObjectAnimator.ofFloat(userWrapper, "alpha", 1F, 0F, 0F);
                        ObjectAnimator stuffMotionAnimator = ObjectAnimator.ofFloat(userWrapper, "translationY", 0, ScreenUtils.dipToPx(18F));
                        AnimatorSet motionSetAnimator = new AnimatorSet();
                        motionSetAnimator.playTogether(transparencyAnimator, stuffMotionAnimator);
                        // This fade-out takes 400ms, so alpha hits 0 at 200ms. The bar is set
                        // INVISIBLE only at the end, so the fade-in check above can match again.
                        motionSetAnimator.setDuration(400);
                        motionSetAnimator.addListener(new AnimatorListenerAdapter() {

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                animating = false;
                                userWrapper.setVisibility(View.INVISIBLE);
                            }
                        });
                        motionSetAnimator.start();
                    }
                }
            }
        });

        TraceZone relatedPostZone = PageTraceZones.createTraceZone("region_related_post", getZone());
        hotPostModule = new PostListAdapter3(this, "推荐热帖", 0, relatedPostZone);
        // Hot posts for this thread are loaded by ThreadRelativesLoader and pushed into
        // hotPostModule. That module is placed after the divider when populateAdapter runs.
        hotPostPresenter = new HotPostsPresenter(hotPostModule, new ThreadRelativesLoader(threadId));
        hotPostPresenter.subscribe();

        postListPresenter = new CommentListPresenter(this, codeFilter, new CommentListPresenter.LoadingListener() {
            @Override
            public void onLoadFinished(boolean finished) {
                // Each finished page stops the bottom loading indicator. Bottom refresh stays on
                // only while the presenter reports more to load.
                recyclerView.loadComplete();
                recyclerView.setBottomRefreshable(!finished);
            }

            @Override
            public void onListVisibilityChanged(boolean visible) {
                recyclerView.setNoMoreEnabled(visible);
            }
        });

        // The CommentPresenter wraps postListPresenter for this thread under the "thread" type.
        // onActivityResult and the bottom-refresh listener go through it for reloads, but removal
        // goes straight to postListPresenter.
        commentListPresenter = new CommentPresenter(postListPresenter, threadId, "thread");
        commentListPresenter.subscribe();

        delegateAdapter.setItems(adapterItems);
        recyclerView.setAdapter(delegateAdapter);
        // Bottom refresh stays off until the first comment page reports, through onLoadFinished,
        // that more can be loaded.
        recyclerView.setBottomRefreshable(false);

        // After a successful account change the thread presenter is subscribed again. Removed in
        // onDestroy so the singleton AccountManager2 does not keep calling a destroyed page.
        threadChangeListener = new AccountManager2.SimpleAccountListener() {
            @Override
            public void onSuccess() {
                threadPresenter.subscribe();
            }
        };
        AccountManager2.getInstance().addListener(threadChangeListener);

        // throttleFirst keeps only the first tap in each 500ms window, and bindToLifecycle ends
        // the stream with the activity.
        RxView.clicks(commentButton).throttleFirst(500, TimeUnit.MILLISECONDS)
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        // Login check with code 4, then a loaded thread is required. The editor
                        // gets request 101 plus the hint or draft label shown in contentView and
                        // the thread title.
                        if (!LoginGuard.checkLogin(ThreadDetailActivity.this, 4)) {
                            return;
                        }
                        if (threadPresenter.getThread() == null) {
                            return;
                        }
                        ConvenientEditActivity.startComment(ThreadDetailActivity.this,
                                101, "thread", threadId,
                                contentView.getText().toString(), title);
                    }
                });
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final ThreadInfo thread = threadPresenter.getThread();
                // Sharing needs a loaded thread with share info that has a url; otherwise the tap
                // does nothing.
                if (thread == null || thread.shareInfo == null || !thread.shareInfo.hasUrl()) {
                    return;
                }
                DetailedContent content = new DetailedContent(
                        BaseContent.ContentType.CONTENT_TYPE_SQUARE,
                        threadId,
                        thread.shareInfo.getTitle(),
                        thread.shareInfo.getDesc(),
                        thread.shareInfo.getUrl()
                );
                // Builds the share image once a platform is picked. A thread without an icon url
                // uses the bundled share_icon drawable; otherwise the url is restyled by
                // ImageUrlBuilder with a 1500 by 1500 bound before loading.
                Function<SharePlatform, SingleSource<File>> composer = new Function<SharePlatform, SingleSource<File>>() {
                    @Override
                    public SingleSource<File> apply(@io.reactivex.annotations.NonNull SharePlatform sharePlatform) throws Exception {
                        String url = thread.shareInfo.getIconUrl();
                        if (url == null) {
                            return ShareImages.createSingleFromResource(R.drawable.share_icon);
                        } else {
                            url = ImageUrlBuilder.applyImageStyle(url, 8, 1500, 1500);
                            return ShareImages.createSingleFromUrl(url);
                        }
                    }
                };
                ShareHelper.showShareDialog(ThreadDetailActivity.this, content, composer);
            }
        });
        appBarButton3.setVisibility(View.VISIBLE);
        RxView.clicks(appBarImage3).throttleFirst(500, TimeUnit.MILLISECONDS)
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        // The window is dimmed to 0.4 alpha while the menu is open. The dismiss
                        // listener below sets it back to 1.0, which also covers outside taps,
                        // since the popup is outside-touchable.
                        final WindowManager.LayoutParams params = getWindow().getAttributes();
                        params.alpha = 0.4f;
                        getWindow().setAttributes(params);

                        LayoutInflater inflater = LayoutInflater.from(appBarImage3.getContext());
                        View contentView = inflater.inflate(R.layout.menu_lists, null);
                        final PopupWindow popupWindow = new PopupWindow(contentView, DensityUtil.dpToPx(100), ViewGroup.LayoutParams.WRAP_CONTENT);
                        popupWindow.setFocusable(true);
                        popupWindow.setOutsideTouchable(true);
                        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                        // titles and listeners are parallel lists that MenuAdapter reads by the
                        // same index, so each add to one must be paired with an add to the other.
                        List<String> titles = new ArrayList<>();
                        final List<View.OnClickListener> listeners = new ArrayList<>();
                        if (threadPresenter.hasPermission(BitFlags.FLAG_BIT_1024)) {
                            titles.add("编辑");
                            listeners.add(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    editThread();
                                    popupWindow.dismiss();
                                }
                            });
                        }
                        if (threadPresenter.hasPermission(BitFlags.FLAG_BIT_2048)) {
                            titles.add("删除");
                            listeners.add(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    deleteThread();
                                    popupWindow.dismiss();
                                }
                            });
                        }
                        // The report entry appears only when the user has neither the 1024 (edit)
                        // nor the 2048 (delete) permission bit, so owners and moderators never see
                        // it.
                        if (titles.isEmpty()) {
                            titles.add("举报");
                            listeners.add(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    reportThread();
                                    popupWindow.dismiss();
                                }
                            });
                        }
                        ListView listView = (ListView) contentView.findViewById(R.id.list);
                        listView.setAdapter(new MenuAdapter(titles, listeners));

                        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                WindowManager.LayoutParams p = getWindow().getAttributes();
                                p.alpha = 1.0f;
                                getWindow().setAttributes(p);
                            }
                        });
                        popupWindow.showAsDropDown(appBarImage3, 0, DensityUtil.dpToPx(5), 5);
                    }
                });
    }

    @Override
    public void onBackPressed() {
        // The helper is paused on every back press. If handleFullscreenBack returns true, the back
        // press ends there and the activity stays open.
        if (videoHelper != null) {
            videoHelper.pause();
        }
        if (VideoManager.handleFullscreenBack(this, videoView.getPlayTag())) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void finish() {
        // Only a prepared video is reported back, as RESULT_OK with the current url and position
        // under "v" and "vp". They are read from whichever player is current, full screen or
        // inline. Without a started video no result is set.
        if (videoStarted) {
            Intent intent = new Intent();
            intent.putExtra("v", currentVideoPlayer().getCurrentUrl());
            intent.putExtra("vp", currentVideoPlayer().getCurrentPosition());
            setResult(RESULT_OK, intent);
        }
        super.finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rotation is handed to the video view only while a started video is actually playing.
        if (videoStarted && videoView.isPlaying()) {
            videoView.handleConfigurationChanged(this, newConfig, videoHelper, false);
        }
    }

    @Override
    protected void onPause() {
        // paused is set before the player is paused, so setCollapsingEnabled calls made during the
        // pause are ignored.
        paused = true;
        currentVideoPlayer().pause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        // The icon tint, the comment hint and the video are refreshed on every return. The hint
        // switches to the draft label if the comment editor left a cached draft.
        updateMoreIcon();
        updateContentHint();
        currentVideoPlayer().resume();
    }

    @Override
    protected void onDestroy() {
        // Unsubscribes the three presenters subscribed in onCreate. The player is released only if
        // it was ever prepared.
        commentListPresenter.unsubscribe();
        threadPresenter.unsubscribe();
        hotPostPresenter.unsubscribe();
        AccountManager2.getInstance().removeListener(threadChangeListener);
        if (videoStarted) {
            currentVideoPlayer().releaseResources();
        }
        if (videoHelper != null) {
            videoHelper.release();
        }
        RxBus.get().unregister(this);
        super.onDestroy();
    }

    private VideoPlayer currentVideoPlayer() {
        // Uses the full-screen player when one exists and the inline videoView otherwise, so
        // pause, resume and release reach the one on screen.
        return videoView.getFullscreenPlayer() != null ? videoView.getFullscreenPlayer() : videoView;
    }

    @Override
    public String getScreenName() {
        return "post_detail";
    }

    /**
     * Clears and refills the list each time, so repeated showThread calls do not duplicate
     * sections. The order is header, divider, hot posts, then every adapter the comment list
     * presenter currently exposes.
     */
    private void populateAdapter() {
        adapterItems.clear();
        adapterItems.add(threadHeader);
        adapterItems.add(createDividerItem());
        adapterItems.add(hotPostModule);
        adapterItems.addAll(postListPresenter.getAdapters());
        delegateAdapter.setItems(adapterItems);
    }

    /**
     * Returns a new divider adapter on each call, so each rebuild in populateAdapter adds a fresh
     * instance.
     */
    public DelegateAdapter.ListAdapterItem createDividerItem() {
        return new StatusAdapter() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                View v = inflater.inflate(R.layout.layout_manual_divider, parent, false);
                return new StatusAdapter.StatusViewHolder(v);
            }
        };
    }

    private String subPath;

    /**
     * Receives load results from the thread presenter. onThreadLoaded sets up the cover video, the
     * collect button, the author info and the support button from the loaded ThreadInfo.
     */
    ThreadDetailContract.ThreadLoadView presenterCallback = new ThreadDetailContract.ThreadLoadView() {

        @Override
        public void setPresenter(Presenter presenter) {
            attachView((ThreadDetailContract.ThreadDetailPresenter) presenter);
        }

        @Override
        public void onThreadLoaded() {
            final ThreadInfo thread = threadPresenter.getThread();
            if (thread != null) {
                title = thread.title;
                // For a thread with a non-zero lifeType, the comment list presenter is given the
                // title as its thread key.
                if (thread.lifeType != 0 && postListPresenter != null) {
                    postListPresenter.setThreadKey(title);
                }
                // The cover video is used only when its index falls inside the video list. For
                // example, index 1 with two videos plays the second one; index 2 with two videos,
                // or -1, takes the plain branch below.
                if (thread.coverVideoIndex >= 0 && thread.videos != null && thread.coverVideoIndex < thread.videos.size()) {
                    // Full-screen window flags apply from here on. On API 23 and above, layout
                    // also extends under a black status bar.
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                        getWindow().setStatusBarColor(Color.BLACK);
                    }

                    Video video = thread.videos.get(thread.coverVideoIndex);
                    // Collapsing is enabled and the bar expanded before the state listener is
                    // added. headerExpanded is set to true directly, since the listener reports
                    // only later offset changes.
                    setCollapsingEnabled(true);
                    headerExpanded = true;
                    appBarLayout.setExpanded(true);
                    appBarLine.setVisibility(View.GONE);
                    videoView.setVisibility(View.VISIBLE);
                    videoView.playVideo(video.url, true, title);
                    String url = video.previewImage != null ? video.previewImage.getUrl() : null;
                    videoView.setCoverImageUrl(url);
                    videoView.setDismissControlTime(3000);
                    // Seek only when the caller's url is this same video and the position is above
                    // 0. A position of 0 or the default -1 starts from the beginning.
                    if (!TextUtils.isEmpty(videoUrl) && videoUrl.equals(video.url)) {
                        if (seekPosition > 0) {
                            videoView.setSeekOnStart(seekPosition);
                        }
                    }
                    // The element is hidden when autoPlayVideo came in through the intent, or else
                    // on Wi-Fi with auto play turned on in the app settings.
                    if (autoPlayVideo) {
                        videoView.setUiVisibility(8, View.GONE);
                    } else {
                        if (NetworkUtils2.isWifi() && AppSettings.getInstance().isVideoAutoPlay()) {
                            videoView.setUiVisibility(8, View.GONE);
                        }
                    }

                    appBarLayout.addOnOffsetChangedListener(new AppBarStateListener() {
                        @Override
                        public void onStateChanged(AppBarLayout layout, State state) {
                            // SNAP and COLLAPSED count as collapsed: secondary tints,
                            // headerExpanded false. EXPANDED and IDLE count as expanded: inverted
                            // tints. The divider line under the app bar shows only when fully
                            // collapsed.
                            if (state == State.SNAP || state == State.COLLAPSED) {
                                headerExpanded = false;
                                appBarIcon.setImageDrawable(DrawableUtils.getTintedDrawableById(R.drawable.icon_72_goback,
                                        R.color.ColorIconSecondary));
                                updateMoreIcon();
                                updateTitleColor();
                            } else {
                                headerExpanded = true;
                                appBarIcon.setImageDrawable(DrawableUtils.getTintedDrawableById(R.drawable.icon_72_goback,
                                        R.color.ColorIconInvert));
                                updateMoreIcon();
                                updateTitleColor();
                            }
                            if (state == State.COLLAPSED) {
                                appBarLine.setVisibility(View.VISIBLE);
                            } else {
                                appBarLine.setVisibility(View.GONE);
                            }
                        }
                    });
                } else {
                    // A thread without a cover video keeps the collapsed bar. On API 23 and above
                    // it uses a light status bar drawn behind the layout.
                    headerExpanded = false;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                    }
                }

                // The animation position is worked out on the first collect only and reused after
                // that. With collectView at window y 1800, a Lottie height of 200 and top padding
                // 10, topMargin is 1800 - 200 + 10 = 1610.
                collectView.setThreadCollect(thread.id, thread.isCollect, new CollectView.CollectListener() {
                    private boolean firstTime = true;

                    @Override
                    public void onCollected() {
                        if (firstTime) {
                            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) collectAnimator.getLayoutParams();
                            int[] location = new int[2];
                            collectView.getLocationInWindow(location);
                            lp.topMargin = location[1] - lp.height + collectView.getPaddingTop();
                            lp.leftMargin = location[0] + collectView.getPaddingLeft();
                            collectAnimator.requestLayout();
                            firstTime = false;
                        }
                        collectAnimator.setVisibility(View.VISIBLE);
                        collectAnimator.playAnimation();
                    }
                });


                if (thread.user != null) {
                    avatarView.setAvatarIdentity(thread.user.avatar, thread.user.identityType);
                    followView.bindWithMode(thread.user, 1, 2);
                }
                supportCountView.setText(String.valueOf(thread.supportCount));
            }
            updateMoreIcon();
            updateTitleColor();

            // Replaced on every onThreadLoaded call. The click captures the thread from that load,
            // which can be null; then it returns after the login check (code 22).
            supportLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!LoginGuard.checkLogin(ThreadDetailActivity.this, 22)) {
                        return;
                    }
                    if (thread == null) {
                        return;
                    }
                    // With zero or fewer credits only an error popup is shown, and no count change
                    // or request is made.
                    if (AccountManager.getCurrentUser().credits <= 0) {
                        NotificationPopup.showError(ThreadDetailActivity.this, "Yo币不足");
                    } else {
                        // The count is raised and shown before the request is sent. supportThread
                        // drops the response and lowers the count again if the request fails.
                        thread.supportCount++;
                        supportCountView.setText(String.valueOf(thread.supportCount));
                        NotificationPopup.showNotification(ThreadDetailActivity.this,"感谢投币支持作者");
                        supportThread(thread);
                        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) supportAnimator.getLayoutParams();
                        int[] location = new int[2];
                        supportLayout.getLocationInWindow(location);
                        // Recomputed on every support tap: the animation sits just above the
                        // support layout and 5dp to its left. For example, with the layout at
                        // window x 600, y 1900 and a Lottie height of 150, the margins are top
                        // 1750 and left 600 minus 5dp.
                        lp.topMargin = location[1] - lp.height;
                        lp.leftMargin = location[0] - DensityUtil.dpToPx(5);
                        supportAnimator.requestLayout();
                        supportAnimator.setVisibility(View.VISIBLE);
                        supportAnimator.playAnimation();
                    }
                }
            });
        }

        public void attachView(ThreadDetailContract.ThreadDetailPresenter presenter) {
        }
    };

    /**
     * Called from onCreate before super.onCreate. Missing extras fall back to null, 0, -1 or
     * false; "subpath", "source" and "vps" come only from callers other than launch.
     */
    protected void readIntentExtras() {
        Intent intent = getIntent();
        subPath = intent.getStringExtra("subpath");
        threadId = intent.getIntExtra("thread_id", 0);
        source = intent.getStringExtra("source");
        fromZone = (TraceZone) intent.getSerializableExtra("zone");
        traceReplace = intent.getBooleanExtra("p", false);

        videoUrl = intent.getStringExtra("v");
        seekPosition = intent.getIntExtra("vp", -1);
        autoPlayVideo = intent.getBooleanExtra("vps", false);
    }

    /**
     * The permission is checked again here even though the menu entry only appears with it. The
     * activity finishes before the editor opens, so a started video's result is set through finish
     * first.
     */
    private void editThread() {
        if (threadPresenter.hasPermission(BitFlags.FLAG_BIT_1024)) {
            finish();
            ThreadEditActivity.launchEditPost(this, threadId, true);
        } else {
            codeFilter.showErrorMessage(2, "不能编辑该帖子");
        }
    }

    /**
     * Deletion waits for the user to confirm in a dialog. The presenter then reports success
     * through onThreadDeleted.
     */
    private void deleteThread() {
        if (threadPresenter.hasPermission(BitFlags.FLAG_BIT_2048)) {
            DialogUtils.showButtonDialog("确认删除？", this, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    threadPresenter.deleteThread();
                }
            });
        } else {
            codeFilter.showErrorMessage(4, "不能删除该帖子");
        }
    }

    private void reportThread() {
        // The text the user submits is passed as-is to the presenter. Success comes back through
        // onThreadReported.
        DialogUtils.showReportDialog(this, "举报本文", "说明：若文章违反了《社区公约》或侵犯了您的权益，您可以举报文章。我们将在24小时内处理。", new DialogUtils.TextSubmitListener() {
            @Override
            public void submit(String content) {
                threadPresenter.reportThread(content);
            }
        });
    }

    @Override
    public void showThread(ThreadInfo thread) {
        // Called with the loaded thread. It binds the header, stops the loading view and rebuilds
        // the section list so the hot posts and comments appear below the header.
        threadHeader.bindThreadInfo(thread);
        loadingView.stopLoading();
        populateAdapter();
        // When opened with subpath "comment", the page scrolls to the comments 200ms later on the
        // main thread. The pause leaves the rebuilt list time to lay out, and an error in that
        // timer is ignored.
        if ("comment".equals(subPath)) {
            Observable.just(0).delay(200, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Integer>() {
                        @Override
                        public void call(Integer integer) {
                            scrollToComments();
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {

                        }
                    });
        }
        if (thread.tags != null) {
            tags = thread.tags;
        }
    }

    @Override
    public void onThreadDeleted() {
        // The page is left only after the success popup is dismissed. Going through onBackPressed
        // also pauses the video and handles full screen.
        NotificationPopup.showNotification(this, "帖子删除成功", new NotificationPopup.OnDismissListener() {
            @Override
            public void onDismiss() {
                onBackPressed();
            }
        });
    }

    @Override
    public void onThreadReported() {
        NotificationPopup.showNotification(this, "帖子举报成功");
    }

    public void attachView(ThreadDetailContract.ThreadDetailPresenter presenter) {
    }

    /**
     * The more icon tint follows headerExpanded: inverted over an expanded video header, secondary
     * otherwise. onResume, each app bar state change and each load call it.
     */
    private void updateMoreIcon() {
        if (headerExpanded) {
            appBarImage3.setImageDrawable(DrawableUtils.getTintedDrawableById(R.drawable.icon_72_more,
                    R.color.ColorIconInvert));
        } else {
            appBarImage3.setImageDrawable(DrawableUtils.getTintedDrawableById(R.drawable.icon_72_more,
                    R.color.ColorIconSecondary));
        }
    }

    private void updateTitleColor() {
        if (headerExpanded) {
            appBarTitle.setTextColor(getResources().getColor(R.color.ColorTextMedalToolBar));
        } else {
            appBarTitle.setTextColor(getResources().getColor(R.color.ColorTextToolBar));
        }
    }

    /**
     * A cached comment draft for this thread shows the draft label. Otherwise one of the random
     * hints is shown again on every resume.
     */
    private void updateContentHint() {
        if (CommentUtils.hasCachedEdit(threadId, "thread", "comment")) {
            contentView.setText("编辑草稿");
        } else {
            contentView.setText(randomHint());
        }
    }

    /**
     * Row adapter for the overflow popup. The click listener goes on each row's title view, by the
     * same index as the title.
     */
    static class MenuAdapter extends BaseAdapter {

        List<String> titles;
        List<View.OnClickListener> clickListeners;

        private MenuAdapter(List<String> titles, List<View.OnClickListener> listeners) {
            this.titles = titles;
            this.clickListeners = listeners;
        }

        @Override
        public int getCount() {
            // A null title list counts as empty. getItem and getView index both lists directly and
            // need them to be the same length.
            return titles == null ? 0 : titles.size();
        }

        @Override
        public Object getItem(int i) {
            return titles.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup parent) {
            ViewHolder header;
            // Rows are recycled through the holder in the view tag. The text and listener are
            // reset on every call, so a reused row never keeps an old entry's action.
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                convertView = inflater.inflate(R.layout.menu_item, parent, false);
                header = new ViewHolder();
                header.titleView = (TextView) convertView.findViewById(R.id.title);
                convertView.setTag(header);
            } else {
                header = (ViewHolder) convertView.getTag();
            }
            header.titleView.setText(titles.get(i));
            header.titleView.setOnClickListener(clickListeners.get(i));
            return convertView;
        }

        static class ViewHolder {
            TextView titleView;
        }
    }

    /**
     * Picks one of four hint strings uniformly, with a new Random on each call.
     */
    private String randomHint() {
        String hint[] = {"你不说点什么吗？", "写完可能你就上热评了", "我有一句神评论", "评论可以帮你找到同好哦"};
        return hint[new Random().nextInt(hint.length)];
    }

    /**
     * Turns app bar scrolling on or off by adding or removing only SCROLL_FLAG_SCROLL and keeping
     * every other flag. Bounce on the behavior is switched along with it. The cast expects the
     * layout's app bar behavior to be a FixBounceBehavior.
     */
    private void setCollapsingEnabled(boolean enabled) {
        if (paused) {
            return;
        }
        FixBounceBehavior behavior = (FixBounceBehavior) ((CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams()).getBehavior();
        behavior.setBounceEnabled(enabled);
        AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) collapsingToolbar.getLayoutParams();
        if (enabled) {
            params.setScrollFlags(params.getScrollFlags() | AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL);
        } else {
            params.setScrollFlags(params.getScrollFlags() & ~AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL);
        }
    }

    private void scrollToComments() {
        // Scroll distance in items is the sum of item counts of every section before the first
        // comment adapter. For example, a 1-item header, a 1-item divider and 5 hot posts give 7.
        // If that adapter is not in adapterItems, indexOf gives -1 and the sum is 0.
        int index = adapterItems.indexOf(postListPresenter.getAdapters().get(0));
        List<DelegateAdapter.ListAdapterItem> adapters = delegateAdapter.getItems();
        int delta = 0;
        for (int i = 0; i < index; i++) {
            delta += adapters.get(i).getItemCount();
        }
        // The delta is passed only when the runner is first built. Later calls reuse that runner
        // at speed 5.
        if (scrollRunner == null) {
            scrollRunner = new ScrollRunner(recyclerView, delta, 0, null);
            scrollRunner.setSpeed(5);
        }
        scrollRunner.run();
    }

    /**
     * Turns raw offsets into four states and calls onStateChanged only when the state changes. It
     * starts as IDLE, so a first offset inside the IDLE band triggers nothing.
     */
    abstract class AppBarStateListener implements AppBarLayout.OnOffsetChangedListener {
        private State appBarState = State.IDLE;

        private AppBarStateListener() {
        }

        @Override
        public final void onOffsetChanged(AppBarLayout appBarLayout, int i) {
            // An offset of 0 means fully expanded; offsets grow negative as the bar collapses.
            // With a total scroll range of 600, below 420 is IDLE, 420 to 599 is SNAP and 600 is
            // COLLAPSED.
            if (i == 0) {
                if (appBarState != State.EXPANDED) {
                    onStateChanged(appBarLayout, State.EXPANDED);
                }
                appBarState = State.EXPANDED;
            } else if (Math.abs(i) < appBarLayout.getTotalScrollRange() * 0.7f) {
                if (appBarState != State.IDLE) {
                    onStateChanged(appBarLayout, State.IDLE);
                }
                appBarState = State.IDLE;
            } else if (Math.abs(i) < appBarLayout.getTotalScrollRange()) {
                if (appBarState != State.SNAP) {
                    onStateChanged(appBarLayout, State.SNAP);
                }
                appBarState = State.SNAP;
            } else {
                if (appBarState != State.COLLAPSED) {
                    onStateChanged(appBarLayout, State.COLLAPSED);
                }
                appBarState = State.COLLAPSED;
            }
        }

        public abstract void onStateChanged(AppBarLayout appBarLayout, State state);
    }

    enum State {
        EXPANDED,
        IDLE,
        SNAP,
        COLLAPSED
    }

    /**
     * Registered with RxBus in onCreate and removed in onDestroy. An event on either tag stops a
     * playing video outright; a paused video is left alone.
     */
    @Subscribe(tags = {
            @Tag("wd"),
            @Tag("nd")})
    public void onWifiDisable(Object o) {
        if (videoView != null && videoView.isPlaying()) {
            videoView.pause();
            videoView.stopPlayback();
        }
    }

    /**
     * The request runs on an io thread and its result is delivered on the main thread, where the
     * error handler's view updates must run.
     */
    private void supportThread(final ThreadInfo thread) {
        // The result is dropped; on error the raised count is lowered again and an error is shown.
        ApiService.getInstance().threadDataSource.addLife(thread.id, new CreditInfo())
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ThreadLifeInfo>() {
                    @Override
                    public void call(ThreadLifeInfo threadLifeInfo) {
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        thread.supportCount--;
                        supportCountView.setText(String.valueOf(thread.supportCount));
                        NotificationPopup.showError(ThreadDetailActivity.this, "投币失败");
                    }
                });
    }
}
