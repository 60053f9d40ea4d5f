/*
 * Shows one game's detail page: a collapsible header with a video or screenshot pager, icon, name,
 * share, collect, comment and download controls, above a GameDetailFragment that holds the rest of
 * the content. The static start methods pack the game id and flags into an intent. onCreate reads
 * them back, or reads them from saved state, wires the views, binds any cached Game and then
 * fetches the full Game, whose result drives the bind methods. The video callbacks, the app bar
 * offset listener and the touch handler share flags such as videoStarted and appBarScrolled, which
 * gate pause, resume and the pull-down-to-close gesture. Games shown by this instance are kept on
 * an intent stack, so back and onNewIntent can reload a game in place instead of finishing.
 */
package com.netease.gamecenter.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.transition.ChangeBounds;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.netease.gamecenter.R;
import com.netease.gamecenter.api.ApiService;
import com.netease.gamecenter.data.Game;
import com.netease.gamecenter.data.ImageFile;
import com.netease.gamecenter.fragment.GameDetailFragment;
import com.netease.gamecenter.share.SharePlatform;
import com.netease.gamecenter.share.content.BaseContent;
import com.netease.gamecenter.view.CollapsingBannerVideoView;
import com.netease.gamecenter.view.CollectView;
import com.netease.gamecenter.view.GameBannerImageView;
import com.netease.gamecenter.view.SingleDownloadStateView;
import com.netease.gamecenter.view.SwitchButton;
import com.netease.ypw.android.business.activity.BaseActivity;
import com.netease.ypw.android.business.activity.ImagePagerActivity;
import com.netease.ypw.android.business.anim.LottieAnimator;
import com.netease.ypw.android.business.trace.TraceZone;
import com.netease.ypw.android.business.videoplayer.video.base.VideoPlayer;

import io.reactivex.SingleSource;
import io.reactivex.functions.Function;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Stack;
import java.util.UUID;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import unnamed.ActivityErrorHandler;
import unnamed.GameDataManager;
import unnamed.EventListener;
import unnamed.DpUtils;
import unnamed.AppSettings;
import unnamed.ShareHelper;
import unnamed.ShareImages;
import unnamed.DetailedContent;
import unnamed.TraceManager;
import unnamed.ImageHelper;
import unnamed.ImageLoader;
import unnamed.VideoManager;
import unnamed.VideoCallbackAdapter;
import unnamed.AdController;
import unnamed.NetworkUtils;
import unnamed.IpUtil;
import unnamed.DeviceInfo;
import unnamed.PageTraceZones;

public class GameDetailActivity extends BaseActivity implements EventListener {
    /**
     * Header heights in pixels, computed once when the class loads. Video mode uses the collapsed
     * height and a vertical game's screenshot mode uses the expanded one, so HeightDelta is the 90
     * dp the header grows or shrinks by when a vertical game switches modes.
     */
    private static final int ExpandedHeight = DpUtils.dipToPx(357.0F);
    private static final int CollapsedHeight = DpUtils.dipToPx(267.0F);
    private static final int HeightDelta = ExpandedHeight - CollapsedHeight;

    /**
     * Opens a game with no paid result handling and no shared-element cover.
     */
    public static void start(Activity context, int gameId, boolean back2Home, TraceZone zone) {
        startWithParams(context, gameId, back2Home, false, zone, null, null);
    }


    /**
     * Passes a cover URL and transition options; startWithParams decides whether the cover is
     * kept.
     */
    public static void start(Activity context, int gameId, boolean back2Home, TraceZone zone,
                             String cover, Bundle opts) {
        startWithParams(context, gameId, back2Home, false, zone, cover, opts);
    }

    /**
     * A paid launch is started for a result with request code 1.
     */
    public static void start(Activity context, int gameId, boolean back2Home, boolean isPaid, TraceZone
            zone) {
        startWithParams(context, gameId, back2Home, isPaid, zone, null, null);
    }

    private static void startWithParams(Activity context, int gameId, boolean
            back2Home, boolean isPaid, TraceZone zone, String cover, Bundle opts) {
        Intent intent = new Intent(context, GameDetailActivity.class);
        intent.putExtra("game_id", gameId);
        intent.putExtra("back2Home", back2Home);
        if(zone != null) {
            intent.putExtra("zone", zone);
        }

        // rc is both the flag for a result launch and its request code: 0 means a plain start, 1 a
        // paid launch started for a result.
        int rc = 0;
        if (isPaid) {
            intent.putExtra("isPaid", true);
            rc = 1;
        }
        // When this page opens another game itself, the new intent also goes on this instance's
        // stack. If that intent comes back here through onNewIntent, a back press can then step
        // back to the earlier game.
        if (context instanceof GameDetailActivity) {
            ((GameDetailActivity) context).intentStack.push(intent);
        }

        // The cover is kept only together with transition options. Without them onCreate sees no
        // cover and uses the plain slide-in animation.
        if(opts != null && cover != null) {
            intent.putExtra("cover", cover);
        }
        if (rc == 1) {
            context.startActivityForResult(intent, rc, opts);
        } else {
            context.startActivity(intent, opts);
        }
    }

    @Override
    public String getScreenName() {
        return "game";
    }

    @Override
    public void traceScreen() {
        // Adds the game id to this screen's zone and reports entering the screen, passing along
        // the zone read from the launch intent.
        HashMap<String, Object> pro = new HashMap<>();
        getZone().addProperties("game_id", gameId);
        TraceManager.getInstance().enterScreen(getZone(), zone, pro);
    }

    /**
     * Reads launch values from the current intent, so after setIntent it also serves navigateBack
     * and onNewIntent. gameId falls back to -1, which stops loadGameDetail from making a request.
     */
    private void readIntent() {
        Intent intent = getIntent();
        gameId = intent.getIntExtra("game_id", -1);
        back2Home = intent.getBooleanExtra("back2Home", false);
        isPaid = intent.getBooleanExtra("isPaid", false);
        zone = (TraceZone) intent.getSerializableExtra("zone");
        coverUrl = intent.getStringExtra("cover");
    }

    /**
     * Restores the same keys that onSaveInstanceState writes. The intent stack is not among them,
     * so after recreation the stack holds only the current intent.
     */
    private void readState(Bundle savedInstanceState) {
        gameId = savedInstanceState.getInt("game_id", -1);
        back2Home = savedInstanceState.getBoolean("back2Home", false);
        zone = (TraceZone) savedInstanceState.getSerializable("zone");
        isPaid = savedInstanceState.getBoolean("isPaid", false);
        coverUrl = savedInstanceState.getString("cover");
    }

    /**
     * -1 means no game: loadGameDetail skips its request and onCreate pushes nothing onto the
     * intent stack.
     */
    private int gameId = -1;
    /**
     * Intents of the games this instance has shown, newest on top. navigateBack pops the current
     * one and reloads the one below, and finishes only when none is left.
     */
    private Stack<Intent> intentStack = new Stack<>();
    private boolean back2Home = false;
    private boolean isPaid = false;
    private String coverUrl;
    private TraceZone zone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        traceMode = TRACE_MODE_FUNC;
        if (savedInstanceState == null) {
            readIntent();
        } else {
            readState(savedInstanceState);
        }
        if (TextUtils.isEmpty(coverUrl)) {
            overridePendingTransition(R.anim.anim_down_in, 0);
        }else {
            // Window shared-element transitions exist only from Lollipop, hence the version check;
            // the postpone below uses the support call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setSharedElementEnterTransition(new ChangeBounds());
                getWindow().setSharedElementExitTransition(new ChangeBounds());
            }
            supportPostponeEnterTransition();
        }
        super.onCreate(savedInstanceState);
        // The launch intent becomes the bottom entry, so one back press with nothing else on the
        // stack finishes the page.
        if (gameId != -1) {
            intentStack.push(getIntent());
        }

        // Registration lets the tagged onWifiDisable and onWifiEnable handlers receive bus events;
        // onDestroy unregisters.
        RxBus.get().register(this);
        setContentView(R.layout.activity_game_detail);
        appBarLayout = (AppBarLayout) findViewById(R.id.appbar_layout);
        titleLayout = findViewById(R.id.activity_title_layout);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        backLayout = findViewById(R.id.back_layout);
        backView = findViewById(R.id.back);
        backTopView = findViewById(R.id.back_top);
        backTopView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        infoWrapper = findViewById(R.id.info_wrapper);
        iconView = (SimpleDraweeView) findViewById(R.id.icon);
        ImageHelper.setupDrawee(iconView);
        // The icon is drawn with 8 dp rounded corners through its own drawee hierarchy.
        RoundingParams roundingParams = new RoundingParams();
        roundingParams.setCornersRadius(DpUtils.dipToPx(8.0F));
        GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(getResources()).build();
        hierarchy.setRoundingParams(roundingParams);
        iconView.setHierarchy(hierarchy);
        ImageHelper.setupDrawee(iconView);
        nameView = (TextView) findViewById(R.id.textView1);
        // The name block stays hidden until the fragment reports it visible through the scroll
        // listener set below.
        infoWrapper.setVisibility(View.INVISIBLE);

        imageVideoLayout = findViewById(R.id.image_video_layout);
        videoView = (CollapsingBannerVideoView) findViewById(R.id.video);
        imagePager = (ViewPager) findViewById(R.id.image_pager);
        imageIndicator = (TextView) findViewById(R.id.image_indicator);
        switchButton = (SwitchButton) findViewById(R.id.switch_btn);
        shareView = (ImageView) findViewById(R.id.share);
        collectView = (CollectView) findViewById(R.id.collect);
        collectLottieView = (LottieAnimator) findViewById(R.id
                .collect_lottie_view);
        commentView = (ImageView) findViewById(R.id.comment);
        downloadStateView = (SingleDownloadStateView) findViewById(R.id.download_state_view);
        // The collect animation view is shown only while it plays and hides itself again when the
        // animation ends.
        collectLottieView.setVisibility(View.GONE);
        collectLottieView.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                collectLottieView.setVisibility(View.GONE);
            }
        });

        // Sharing does nothing until a Game is known. For Sina Weibo the share image is built from
        // the game; for every other platform it is loaded from the icon URL.
        shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (game != null) {
                    DetailedContent content = new DetailedContent(BaseContent.ContentType
                            .CONTENT_TYPE_GAME, gameId, game.getShareTitle(), game
                            .mShareContent, game.shareUrl);
                    ShareHelper.showShareDialog(GameDetailActivity.this, content, new Function<SharePlatform, SingleSource<File>>() {
                        @Override
                        public SingleSource<File> apply(SharePlatform platform) throws Exception {
                            return (platform == SharePlatform.SINA_WEIBO ?
                                    ShareImages.createGameShareSingle(game)
                                    : ShareImages.createSingleFromUrl(game.GetIconURI()));
                        }
                    });
                }
            }
        });
        commentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the rating page held by the detail fragment.
                detailFragment.openRatingPage();
            }
        });

        screenshotAdapter = new ScreenshotAdapter();
        imagePager.setAdapter(screenshotAdapter);

        // Labels for the switch's two modes. In bindMedia, type 1 shows the video and type 2 shows
        // the screenshots.
        switchButton.setText("视频", "图片");


        // The controller starts disabled and is enabled only once the video reports prepared.
        videoControlHelper = new AdController(this, videoView);
        videoControlHelper.setEnabled(false);
        videoView.setShowFullAnimation(false);
        // This control rotates the screen through the controller, then moves the video into full
        // screen.
        videoView.setUiOnClickListener(7, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoControlHelper.toggleOrientation();
                videoView.enterFullScreen(GameDetailActivity.this, false);
            }
        });
        // onPrepared sets videoStarted. That flag gates the pause and resume in onPause, onResume
        // and the app bar listener, the configuration hand-off, and the release in onDestroy.
        videoView.setVideoCallBack(new VideoCallbackAdapter() {
            @Override
            public void onPrepared(String event, Object... args) {
                super.onPrepared(event, args);
                videoControlHelper.setEnabled(true);
                videoStarted = true;
            }

            @Override
            public void onAutoComplete(String event, Object... args) {
                super.onAutoComplete(event, args);
                // When playback finishes, orientation is restored and full screen is left for this
                // player's tag.
                if (videoControlHelper != null) {
                    videoControlHelper.restoreOrientation();
                }
                VideoManager.backFromFullScreen(GameDetailActivity.this, videoView.getPlayTag());
            }

            @Override
            public void onQuitFullscreen(String event, Object... args) {
                super.onQuitFullscreen(event, args);
                if (videoControlHelper != null) {
                    videoControlHelper.restoreOrientation();
                }
            }

            @Override
            public void onNetworkChanged(int oldType, int newType) {
                super.onNetworkChanged(oldType, newType);
                // When the new network is inactive, the switch is shown so the user can move to
                // the screenshots.
                if (!NetworkUtils.isActive(newType)) {
                    switchButton.setVisibility(View.VISIBLE);
                }
            }
        });

        // A cached entry, if one exists, is bound now to show the name and icon early. The later
        // load compares names to decide whether to bind them again.
        game = GameDataManager.getInstance().getOrCreateGame(gameId);
        if (game != null) {
            bindGameInfo();
        }

        detailFragment = (GameDetailFragment) getSupportFragmentManager().findFragmentById(R.id.fragment);
        detailFragment.setActivity(this);
        // The fragment reports when the header info should show. Showing fades it in and slides it
        // up 18 dp over 500 ms, with the top back button replacing the back layout. Hiding runs
        // the reverse, but only if the info is currently visible.
        detailFragment.setScrollListener(new GameDetailFragment.ScrollVisibilityListener() {
            @Override
            public void onVisibilityChanged(boolean visible) {
                infoVisible = visible;
                if (visible) {
                    infoWrapper.setVisibility(View.VISIBLE);
                    backTopView.setVisibility(View.VISIBLE);
                    backLayout.setVisibility(View.INVISIBLE);
                    ObjectAnimator ihide = ObjectAnimator.ofFloat(infoWrapper, "alpha", 0f, 1f);
                    ObjectAnimator tvisible = ObjectAnimator.ofFloat(infoWrapper, "translationY", DpUtils.dipToPx(18.0F), 0f);
                    AnimatorSet set = new AnimatorSet();
                    set.playTogether(ihide, tvisible);
                    set.setDuration(500);
                    set.start();

                } else {
                    if (infoWrapper.getVisibility() == View.VISIBLE) {
                        backTopView.setVisibility(View.GONE);
                        ObjectAnimator ivisible = ObjectAnimator.ofFloat(infoWrapper, "alpha", 1f, 0f);
                        ObjectAnimator thide = ObjectAnimator.ofFloat(infoWrapper, "translationY", 0f, DpUtils.dipToPx(18.0F));
                        AnimatorSet set = new AnimatorSet();
                        set.playTogether(ivisible, thide);
                        set.setDuration(500);
                        set.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                // infoVisible is checked again because the info may have been
                                // shown during the 500 ms fade; hiding it then would leave it
                                // invisible while it should be visible.
                                if (!infoVisible) {
                                    infoWrapper.setVisibility(View.INVISIBLE);
                                }
                            }
                        });
                        set.start();
                    }
                }
            }
        });
        // The network load runs last, after the fragment and all views exist, because its callback
        // binds into them.
        loadGameDetail();
    }

    @Override
    public BaseActivity.StatusBarConfig getStatusBarConfig() {
        return null;
    }

    private GameDetailFragment detailFragment;

    private AppBarLayout appBarLayout;
    private View titleLayout;
    private View backView;
    private View backTopView;
    private SimpleDraweeView iconView;
    private View infoWrapper;
    private TextView nameView;

    private View imageVideoLayout;
    private CollapsingBannerVideoView videoView;
    private ViewPager imagePager;
    private TextView imageIndicator;
    private SwitchButton switchButton;
    private AdController videoControlHelper;
    /**
     * True once the current video reports prepared; cleared when another game is loaded in place.
     */
    private boolean videoStarted = false;

    /**
     * True while the app bar is offset from fully expanded. It blocks the pull-down-to-close
     * gesture and makes back finish with the plain slide-down animation.
     */
    boolean appBarScrolled = false;

    private ImageView shareView;
    private CollectView collectView;
    private LottieAnimator collectLottieView;
    private ImageView commentView;
    private SingleDownloadStateView downloadStateView;
    private View backLayout;
    /**
     * Last visibility reported by the fragment, read again when a hide animation ends.
     */
    boolean infoVisible = false;

    private Game game;
    private ScreenshotAdapter screenshotAdapter;

    @Override
    protected void onPause() {
        // Pauses only when a video has started and the switch is in video mode (type 1). The
        // full-window player is paused if there is one.
        if(videoStarted) {
            if (switchButton.getType() == 1) {
                currentVideoPlayer().onVideoPause();
            }
        }

        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Mirrors onPause, resuming after super.onResume.
        if (videoStarted) {
            if (switchButton.getType() == 1) {
                currentVideoPlayer().onVideoResume();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        //屏幕配置变化时交给播放器处理
        if (videoStarted) {
            videoView.onConfigurationChanged(this, newConfig, videoControlHelper, false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for request code 10086 that carries isCollect updates the
        // collect state; all other results are ignored.
        if (resultCode == RESULT_OK && requestCode == 10086) {
            if (data.hasExtra("isCollect")) {
                boolean isCollect = data.getBooleanExtra("isCollect", false);
                collectView.setCollect(isCollect);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The player is released only if it was prepared. The bus registration from onCreate is
        // removed before super.onDestroy.
        if (videoStarted) {
            currentVideoPlayer().releaseAll();
        }
        if (videoControlHelper != null) {
            videoControlHelper.release();
        }
        RxBus.get().unregister(this);
        super.onDestroy();
    }

    float touchStartY = 0;
    /**
     * A downward drag of more than 70 dp from where the finger landed closes the page.
     */
    final int dragThreshold = DpUtils.dipToPx(70.0F);
    boolean touchValid = false;
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchStartY = ev.getY();
                touchValid = !appBarScrolled;

                break;
            case MotionEvent.ACTION_MOVE:
                if (ev.getPointerCount() > 1) {
                    touchValid = false;
                }

                if (touchValid && ev.getY() - touchStartY > dragThreshold) {
                    touchValid = false;
                    onBackPressed();
                }
                break;
            case MotionEvent.ACTION_UP:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void loadGameDetail() {
        // Does nothing when gameId is -1. The Game is fetched on an io thread and handled on the
        // main thread; failures go to ActivityErrorHandler.
        if (gameId != -1) {
            ApiService.getInstance().api.acquireGameDetail(gameId, DeviceInfo.getModel(), DeviceInfo.getManufacturer())
                    .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn
                    (AndroidSchedulers.mainThread()).subscribe(new Action1<Game>() {
                @Override
                public void call(Game g) {
                    if (g != null) {

                        // Name and icon are bound only if the header does not already show this
                        // game's name. Download, collect, media and fragment state are
                        // rebound on every load.
                        boolean firstComplete = TextUtils.isEmpty(nameView.getText())
                                || !TextUtils.equals(nameView.getText(), g.getName());
                        // game is replaced before the bind calls, which all read this field.
                        game = g;
                        if (firstComplete) {
                            bindGameInfo();
                        }
                        bindDownloadState();
                        bindCollectState();

                        // The offset listener is rebound on each load and replaces the previous
                        // one, so repeated loads do not stack listeners.
                        bindAppBarListener();

                        detailFragment.setGame(game);


                    }
                }
            }, new ActivityErrorHandler(this));
        }
    }

    /**
     * Kept so the next bindAppBarListener can remove it.
     */
    private AppBarLayout.OnOffsetChangedListener offsetListener;

    private void bindAppBarListener() {
        if (offsetListener != null) {
            appBarLayout.removeOnOffsetChangedListener(offsetListener);
        }
        // Offsets are 0 when the app bar is fully expanded and minus the range when it is fully
        // collapsed.
        offsetListener = new AppBarLayout.OnOffsetChangedListener() {
            int collapseThreshold = DpUtils.dipToPx(100.0F);

            // Starts at MAX_VALUE so the first callback is never treated as a repeat.
            int lastOffset = Integer.MAX_VALUE;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
                if (i == lastOffset) {
                    return;
                }
                int range = appBarLayout.getTotalScrollRange();
                // Headers that can scroll 100 dp or less are ignored entirely, so neither
                // appBarScrolled nor the fragment header scale changes for them.
                if (range <= collapseThreshold) {
                    return;
                }
                appBarScrolled = i != 0;
                // Fully collapsed pauses the video and fully expanded resumes it, in both cases
                // only after it has started.
                if (-i == range) {
                    if (videoStarted) {
                        currentVideoPlayer().onVideoPause();
                    }
                } else if (i == 0) {
                    if (videoStarted) {
                        currentVideoPlayer().onVideoResume();
                    }
                }
                lastOffset = i;
                // The scale fraction runs from 0 when expanded to 1 when collapsed. With a range
                // of 600 px and an offset of -300, the fragment gets 0.5.
                detailFragment.updateHeaderScale(1f * -i / range);
                backLayout.setVisibility(View.VISIBLE);
            }
        };
        appBarLayout.addOnOffsetChangedListener(offsetListener);
    }

    private void bindCollectState() {
        // Gives the collect view the loaded collected flag. Each load creates a fresh listener,
        // which plays the collect animation on every collect.
        collectView.setGameCollect(gameId, game.mDataStatus.getIsCollected(), new CollectView.CollectListener() {
            private boolean firstCollect = true;

            @Override
            public void onCollected() {
                if (gameId != -1) {
                    // On the first collect, the animation view is placed just above the collect
                    // button using the button's window position. A button at x 900, y 1500 with an
                    // animation height of 300 gives a left margin of 900 and a top margin of 1200.
                    // Later collects reuse that position.
                    if (firstCollect) {
                        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)
                                collectLottieView.getLayoutParams();
                        int[] location = new int[2];
                        collectView.getLocationInWindow(location);

                        params.topMargin = location[1] - params.height;
                        params.leftMargin = location[0];
                        collectLottieView.requestLayout();
                        firstCollect = false;
                    }
                    collectLottieView.setVisibility(View.VISIBLE);
                    collectLottieView.playAnimation();
                }
            }
        });
    }

    private void bindGameInfo() {
        // Binds only the icon and name, the parts shown before the full load completes.
        ImageLoader.loadImage(iconView, game.GetIconURI());
        nameView.setText(game.getName());
    }

    private void bindDownloadState() {
        // Points the download view's helper at the game and at this screen's trace zone, then sets
        // up the header media.
        downloadStateView.stateHelper.setGame(game);
        downloadStateView.stateHelper.setTraceZone(getZone());
        bindMedia();
    }

    private void bindMedia() {
        // Screenshots are loaded in both branches below, because the switch can reveal the pager
        // in video mode.
        screenshotAdapter.setImages(game.mScreens);
        if (screenshotAdapter.getCount() > 0) {
            imagePager.setCurrentItem(0);
        }
        // With at least one video, the header uses the collapsed height, shows the video and lets
        // the switch toggle to the screenshots. Without videos it shows only the pager, at the
        // expanded height for vertical games and the collapsed height otherwise, and the switch is
        // hidden.
        if (game.mVideos != null && !game.mVideos.isEmpty()) {
            imageVideoLayout.getLayoutParams().height = CollapsedHeight;
            videoView.setVisibility(View.VISIBLE);
            imagePager.setVisibility(View.GONE);
            imageIndicator.setVisibility(View.GONE);

            // Type 1 shows the video and resumes it; type 2 shows the screenshots and pauses the
            // video. For vertical games the header also animates between the two heights over 400
            // ms.
            switchButton.setOnTypeChangeListener(new SwitchButton.OnTypeChangeListener() {
                @Override
                public void onTypeChanged(int type) {
                    if (type == 1) {
                        videoView.setVisibility(View.VISIBLE);
                        imagePager.setVisibility(View.GONE);
                        currentVideoPlayer().onVideoResume();

                        if(game.isVertical) {
                            // The animator runs from 1 to 100, so the ratio goes from 0.01 to 1
                            // and the height moves from just under ExpandedHeight down to
                            // CollapsedHeight. At value 50 the header is ExpandedHeight minus 45
                            // dp.
                            ValueAnimator animator = ValueAnimator.ofInt(1, 100);
                            animator.setDuration(400);
                            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                @Override
                                public void onAnimationUpdate(ValueAnimator animation) {
                                    float ratio = (int) animation.getAnimatedValue() / 100f;
                                    imageVideoLayout.getLayoutParams().height = (int) (ExpandedHeight - ratio * HeightDelta);
                                    imageVideoLayout.requestLayout();
                                }
                            });
                            animator.start();
                        }
                    } else if (type == 2) {
                        videoView.setVisibility(View.GONE);
                        imagePager.setVisibility(View.VISIBLE);
                        currentVideoPlayer().onVideoPause();

                        if(game.isVertical) {
                            // Mirror of the video branch: the height grows from CollapsedHeight to
                            // ExpandedHeight and reaches CollapsedHeight plus 45 dp at value 50.
                            ValueAnimator animator = ValueAnimator.ofInt(1, 100);
                            animator.setDuration(400);
                            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                @Override
                                public void onAnimationUpdate(ValueAnimator animation) {
                                    float ratio = (int) animation.getAnimatedValue() / 100f;
                                    imageVideoLayout.getLayoutParams().height = (int) (CollapsedHeight + ratio * HeightDelta);
                                    imageVideoLayout.requestLayout();
                                }
                            });
                            animator.start();
                        }
                    }
                }
            });

            // A cover handed in by the caller takes precedence, so it matches the shared element;
            // otherwise the first video's preview image is used.
            String cover = TextUtils.isEmpty(coverUrl) ? game.mVideos.get(0).mPreImage.getUrl()
                    : coverUrl;
            videoView.setCoverImageLoadedListener(new CollapsingBannerVideoView.CoverImageListener() {
                @Override
                public void onCoverLoaded() {
                    // Starts the enter transition that onCreate postponed, once the cover has
                    // loaded.
                    supportStartPostponedEnterTransition();
                }

                @Override
                public void onCoverVisibilityChanged(boolean visible) {
                    // In video mode the switch is hidden while the cover shows and shown once it
                    // is gone.
                    if (switchButton.getType() == 1) {
                        if (visible) {
                            switchButton.setVisibility(View.GONE);
                        } else {
                            switchButton.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
            videoView.setCoverImageUrl(cover);
            videoView.setUp(game.mVideos.get(0).mVideoUri, true, game.getName());
            videoView.setDismissControlTime(3000);
            // Autoplay needs wifi and the autoplay setting. With a shared-element cover it waits
            // 1200 ms; otherwise it starts at once. Without autoplay the switch is shown so the
            // user can pick a mode.
            if (IpUtil.isWifi() && AppSettings.getInstance().isVideoAutoPlay()) {
                if (TextUtils.isEmpty(coverUrl)) {
                    videoView.autoPlay(8);
                } else {
                    videoView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            videoView.autoPlay(8);
                        }
                    }, 1200);
                }
            } else {
                switchButton.setVisibility(View.VISIBLE);
            }

        } else {
            int height = game.isVertical ? ExpandedHeight : CollapsedHeight;
            imageVideoLayout.getLayoutParams().height = height;

            switchButton.setVisibility(View.GONE);
            videoView.setVisibility(View.GONE);
            imagePager.setVisibility(View.VISIBLE);
            imageIndicator.setVisibility(View.VISIBLE);
            // Clearing the listener keeps a previous game's video handler from firing for a game
            // without videos.
            switchButton.setOnTypeChangeListener(null);

            // No cover image will load in this branch, so the postponed transition is started now.
            if (!TextUtils.isEmpty(coverUrl)) {
                supportStartPostponedEnterTransition();
            }
        }

    }

    /**
     * Pops the current game's intent. If none remain, TopActivity is opened first when back2Home
     * is set, then the page finishes: with the slide-down animation when there is no cover or the
     * header is scrolled, and with the shared-element return otherwise. If one remains, that
     * intent becomes current and the page resets its header, trace zone and flags and reloads that
     * game in place.
     */
    private void navigateBack() {
        if (!intentStack.isEmpty()) {
            // The stack can already be empty, for example after a launch with a gameId of -1, so
            // the pop is guarded.
            intentStack.pop();
        }
        TraceManager.getInstance().onActivityBack(this);
        if (intentStack.isEmpty()) {
            if (back2Home) {
                startActivity(new Intent(this, TopActivity.class));
                if (TextUtils.isEmpty(coverUrl) || appBarScrolled) {
                    finish();
                    overridePendingTransition(0, R.anim.anim_down_out);
                }else {
                    supportFinishAfterTransition();
                }
            } else {
                if (TextUtils.isEmpty(coverUrl) || appBarScrolled) {
                    finish();
                    overridePendingTransition(0, R.anim.anim_down_out);
                }else {
                    supportFinishAfterTransition();
                }
            }
        } else {
            Intent intent = intentStack.lastElement();
            setIntent(intent);
            readIntent();
            resetZone();

            traceScreen();
            // Screenshots are cleared and the switch is reset before the reload, so the previous
            // game's media does not stay on screen.
            screenshotAdapter.setImages(null);
            switchButton.reset();
            detailFragment.onLoadMore();
            // The app bar is expanded without animation, matching appBarScrolled being cleared
            // below.
            appBarLayout.setExpanded(true, false);
            videoStarted = false;
            appBarScrolled = false;
            infoVisible = false;
            loadGameDetail();
        }
    }

    /** The header's drag icon: folds the header away, or opens it again once folded. */
    public void onDragIconClick() {
        appBarLayout.setExpanded(appBarScrolled);
    }

    @Override
    public void onBackPressed() {
        if(videoControlHelper != null) {
            videoControlHelper.restoreOrientation();
        }
        if (!VideoManager.backFromFullScreen(this, videoView.getPlayTag())) {
            navigateBack();
        }
    }

    /**
     * Pager over the game's screenshots. Each page object is the view itself, created on demand
     * and removed on destroy, and tapping a page opens the full preview at that position.
     */
    private class ScreenshotAdapter extends PagerAdapter {
        private ArrayList<ImageFile> images;
        private ArrayList<ImagePagerActivity.ImageItem> imageItems;

        public void setImages(ArrayList<ImageFile> images) {
            // null clears the pager to zero pages. imageItems is rebuilt in step with images, so
            // preview positions match pager positions.
            this.images = images;
            imageItems = new ArrayList<>();
            if (this.images != null) {
                for (ImageFile file : images) {
                    imageItems.add(ImagePagerActivity.createImageItem(file.url, file.width, file.height));
                }
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return images == null ? 0 : images.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            if (imageIndicator.getVisibility() == View.VISIBLE) {
                imageIndicator.setText(String.format(Locale.CHINA, "%d / %d", position + 1, getCount()));
            }
            switchButton.setCount(position + 1, getCount());
        }

        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {
            GameBannerImageView view = new GameBannerImageView(container.getContext());
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // game is read at click time, so the preview uses whichever game is current
                    // when the page is tapped.
                    ImagePagerActivity.start((Activity) v.getContext(), "picture_preview",
                            position, imageItems, game.isVertical, false, null);
                }
            });
            view.setImage(game.isVertical, images.get(position).getUrl());
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void restoreState(Parcelable parcelable, ClassLoader classLoader) {
        }
    }

    private VideoPlayer currentVideoPlayer() {
        // When the video view reports a full-window player, that player receives pause, resume and
        // release; otherwise the inline view does.
        return videoView.getFullWindowPlayer() != null ? videoView.getFullWindowPlayer() : videoView;
    }

    @Subscribe(
            tags = {
                    @Tag("wd"),
                    @Tag("nd")
            }
    )
    public void onWifiDisable(Object o) {
        if (null != videoView && videoView.isInPlayingState()) {
            videoView.onVideoPause();
            videoView.onNetworkDisconnected();
        }
    }

    @Subscribe(tags = {
            @Tag("we")
    })
    public void onWifiEnable(Object o) {
        if (null != videoView && videoView.isInPlayingState()) {
            videoView.onVideoResume();
            if (videoView.isNetworkPaused()) {
                videoView.startPlayLogic();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Keys match readState; the intent stack is not saved.
        super.onSaveInstanceState(outState);
        outState.putInt("game_id", gameId);
        outState.putBoolean("back2Home", back2Home);
        outState.putBoolean("isPaid", isPaid);
        outState.putSerializable("zone", zone);
        outState.putString("cover", coverUrl);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        readIntent();
        resetZone();

        traceScreen();
        screenshotAdapter.setImages(null);
        switchButton.reset();
        detailFragment.onLoadMore();
        appBarLayout.setExpanded(true, false);
        videoStarted = false;
        appBarScrolled = false;
        infoVisible = false;
        loadGameDetail();
    }

    private void resetZone() {
        // A new zone with a random uuid makes each game shown in place trace as a separate screen
        // visit; the fragment resets its zone too.
        TraceZone zone = PageTraceZones.createTraceZone(getScreenName(), null);
        zone.uuid = UUID.randomUUID().toString();
        setZone(zone);

        detailFragment.resetZone();
    }

    @Override
    public void onEvent(int what, Object... data) {
        // Event 102 clears the title background and event 104 acts as a back press; other events
        // are ignored.
        switch (what) {
            case 102:
                titleLayout.setBackgroundColor(Color.TRANSPARENT);
                break;
            case 104:
                onBackPressed();
                break;
        }
    }

    /**
     * Scrolling behavior for the content below the app bar. The (Context, AttributeSet)
     * constructor is the one used when the behavior is named in a layout, and it makes the content
     * overlap the bottom of the app bar by 24 dp.
     */
    public static class MyScrollBehavior extends AppBarLayout.ScrollingViewBehavior {
        public MyScrollBehavior() {
        }

        public MyScrollBehavior(Context context, AttributeSet attrs) {
            super(context, attrs);
            setOverlayTop(DpUtils.dipToPx(24.0F));
        }
    }
}
