/*
 * Builds the home feed list: a PagingListView whose adapter gets callbacks for game, promotion,
 * video and image-thread cards. The callbacks wire taps to detail screens, options menus and a
 * coin animation. Actions that change data go through the presenter cast to FeedPresenter
 * (dislikeFeed, reportFeed, onItemView), and the presenter calls onRetry after a report. The view
 * keeps the activity for dialogs, toasts and window metrics, the TraceZone it passes to detail
 * screens, and a Lottie overlay added to the activity once and reused for every coin animation.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.netease.gamecenter.activity.GameDetailActivity;
import com.netease.gamecenter.data.Game;
import com.netease.gamecenter.data.UnknowData;
import com.netease.gamecenter.data.User;
import com.netease.gamecenter.thread.ui.ThreadDetailActivity;
import com.netease.ypw.android.business.activity.BaseActivity;
import com.netease.ypw.android.business.anim.LottieAnimator;
import com.netease.ypw.android.business.trace.TraceZone;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.functions.Action2;
import rx.functions.Action3;

/**
 * 首页的内容
 */
public abstract class SquareFeedView extends PagingListView<DataEnvelope> implements MessageContract.ViewListener, TraceZoneProvider {
    private Activity activity;
    /**
     * Returned by getZone and put into the thread-detail intent as "zone".
     */
    private TraceZone zone;
    /**
     * The overlay is added to the activity in the constructor and stays GONE between animations;
     * the coin action repositions it and replays it.
     */
    private LottieAnimator lottieAnimator;

    /**
     * The activity must be a BaseActivity, since it is cast to one to host the animation overlay.
     */
    public SquareFeedView(Activity activity, TraceZone zone) {
        super(new ActivityErrorHandler(activity), null);
        this.activity = activity;
        this.zone = zone;
        BaseActivity baseActivity = (BaseActivity) activity;
        lottieAnimator = new LottieAnimator(baseActivity);
        lottieAnimator.setAnimation("yobi.json");
        baseActivity.addCustomizeView(lottieAnimator);
        lottieAnimator.setVisibility(View.GONE);
    }

    /**
     * Creates the MessageAdapter and installs four callback sets: game cards, promotions, videos
     * and image threads. The options menu, the comment opener and the coin action are the same
     * instances for video and image cards.
     */
    @Override
    protected ListItemAdapter createContentAdapter() {
        MessageAdapter messageAdapter = new MessageAdapter();
        GameFeedViewHolder.GameFeedListeners gameFeedListeners = new GameFeedViewHolder.GameFeedListeners();
        gameFeedListeners.zoneHolder = this;
        // Opens the game detail with a shared-element transition named "game_transition". The
        // first hot image is passed as the cover, or null when that list is empty.
        gameFeedListeners.onCardClick = new Action2<UnknowData, View>() {
            @Override
            public void call(UnknowData unknowData, View view) {
                Game game = (Game) unknowData.data;
                Bundle bundle = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, view, "game_transition").toBundle();
                String coverUrl = null;
                if (!CollectionUtils.isEmpty(game.mHotImageList)) {
                    coverUrl = game.mHotImageList.get(0).getUrl();
                }
                GameDetailActivity.start((Activity) view.getContext(), game.id, false, getZone(), coverUrl, bundle);
            }
        };
        // Identical to onCardClick.
        gameFeedListeners.onGameClick = new Action2<UnknowData, View>() {
            @Override
            public void call(UnknowData unknowData, View view) {
                Game game = (Game) unknowData.data;
                Bundle bundle = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, view, "game_transition").toBundle();
                String coverUrl = null;
                if (!CollectionUtils.isEmpty(game.mHotImageList)) {
                    coverUrl = game.mHotImageList.get(0).getUrl();
                }
                GameDetailActivity.start((Activity) view.getContext(), game.id, false, getZone(), coverUrl, bundle);
            }
        };
        // Game cards get their own menu with game-specific report texts; its dislike item still
        // goes through dislikeFeed.
        gameFeedListeners.onOptionsClick = new PopupMenu()
                .addItem("不感兴趣", new DislikeAction())
                .addItem("举报", new ReportAction("举报游戏", "若游戏违反了法律法规或侵犯了您的权益，您可以举报游戏。我们将在24小时内处理。"));
        messageAdapter.setTextListener(gameFeedListeners);

        PromotionViewHolder.Callbacks adCallbacks = new PromotionViewHolder.Callbacks();
        // A NestedZone built from this view and "region_home_ad"; onPromotionClick reads its zone
        // for tracing.
        adCallbacks.imageLoader = new NestedZone(this, "region_home_ad");
        adCallbacks.onPromotionClick = new Action2<PromotionInfo, View>() {
            @Override
            public void call(PromotionInfo data, View view) {
                // The zone gets the banner id and is set as the pending source before navigating
                // to the promotion's URL.
                TraceZone zone = (adCallbacks.imageLoader == null) ? null : adCallbacks.imageLoader.getZone();
                if (zone != null) {
                    zone.addProperties("banner_id", data.promotionId);
                }
                TraceManager.getInstance().setPendingFromZone(zone);
                boolean rc = Navigator.builder().setUriString(data.jsonInfo.url)
                        .start(view.getContext());
                // If navigation doesn't start, the pending zone is cleared so it isn't left set.
                if (!rc) {
                    TraceManager.getInstance().setPendingFromZone(null);
                }
            }
        };
        // Closing a promotion runs the dislike path, which records the close and removes the card.
        adCallbacks.onCloseClick = new DislikeAction();
        adCallbacks.onDataClick = new ItemClickHandler();
        messageAdapter.setLinkListener(adCallbacks);

        // This one menu instance serves both video and image thread cards.
        PopupMenu menu = new PopupMenu()
                .addItem("不感兴趣", new DislikeAction())
                .addItem("举报", new ReportAction("举报本文",
                        "说明：若文章违反了《社区公约》或侵犯了您的权益，您可以举报文章。我们将在24小时内处理。"));

        VideoViewHolder.Callbacks videoCallbacks = new VideoViewHolder.Callbacks();
        videoCallbacks.onOptionsClick = menu;
        Action2<ThreadInfo2, View> openComment = new Action2<ThreadInfo2, View>() {
            @Override
            public void call(ThreadInfo2 threadInfo2, View view) {
                String url = UrlRoutes.activityLink("post_detail")
                        .addIntParam("thread_id", threadInfo2.id)
                        .addParam("subpath", "comment")
                        .build();
                Navigator.open(view.getContext(), url);
            }
        };
        videoCallbacks.onCommentClick = openComment;
        // When the cover video index is valid, the player's position, URL and playing state are
        // passed to ThreadDetailActivity, and its result can move this card's player. Otherwise
        // the post detail opens by link, as openPost does.
        Action3<DataEnvelope, View, VideoViewHolder> openVideo = new Action3<DataEnvelope, View, VideoViewHolder>() {
            @Override
            public void call(final DataEnvelope data, View view, final VideoViewHolder v) {
                ThreadInfo2 threadInfo2 = (ThreadInfo2) data.data.data;
                if (threadInfo2.videos != null && threadInfo2.coverVideoIndex >= 0 && threadInfo2.coverVideoIndex < threadInfo2.videos.size()) {
                    final int currentPos = v.getVideoPlayer().getCurrentPosition();
                    final String videoUrl = v.getVideoPlayer().getCurrentUrl();
                    final boolean videoPlaying = v.getVideoPlayer().isPlaying();
                    ActivityResultHelper.builder(view.getContext())
                            .putInt("thread_id", threadInfo2.id)
                            .putString("v", videoUrl)
                            .putInt("vp", currentPos)
                            .putBoolean("vps", videoPlaying)
                            .putString("source", "square_feed")
                            .putSerializable("zone", zone)
                            .startForResult(new Intent(view.getContext(), ThreadDetailActivity.class))
                            .subscribe(new Subscriber<Intent>() {
                                @Override
                                public void onCompleted() {

                                }

                                @Override
                                public void onError(Throwable e) {
                                    e.printStackTrace();
                                }

                                @Override
                                public void onNext(Intent intent) {
                                    // Missing extras default to position 0 and a null URL, and a
                                    // null URL never matches.
                                    int newPos = intent.getIntExtra("vp", 0);
                                    String newUrl = intent.getStringExtra("v");
                                    // The card is reconfigured only when the same URL comes back
                                    // with a different position. For example, if position 12 was
                                    // sent and 30 returns for that URL, configure(playing, 30) is
                                    // called with the old playing state.
                                    if (!TextUtils.isEmpty(newUrl) && newUrl.equals(videoUrl)) {
                                        if (newPos != currentPos) {
                                            v.configure(videoPlaying, newPos);
                                        }
                                    }
                                }
                            });
                } else {
                    String url = UrlRoutes.activityLink("post_detail")
                            .addIntParam("thread_id", threadInfo2.id)
                            .build();
                    Navigator.open(view.getContext(), url);
                }
            }
        };
        videoCallbacks.onItemClick = openVideo;
        // With 0 credits only an error toast is shown. Otherwise it calls onItemView, plays the
        // overlay animation above the tapped view and shows a thank-you toast at once, without
        // waiting for the life request.
        final Action2<DataEnvelope, View> donate = new Action2<DataEnvelope, View>() {
            @Override
            public void call(DataEnvelope data, View view) {
                User user = AccountManager.getCurrentUser();
                int credits = user.credits;
                if (credits == 0) {
                    ToastHelper.showError(activity, "Yo币不足");
                } else {
                    ((FeedPresenter) presenter).onItemView(data);
                    int[] location = new int[2];
                    view.getLocationOnScreen(location);
                    int startX = location[0];
                    int startY = location[1];

                    DisplayMetrics displayMetrics = new DisplayMetrics();
                    activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                    Rect rect = new Rect();
                    View mView = activity.getWindow().getDecorView();
                    mView.getWindowVisibleDisplayFrame(rect);
                    // needMargin is the display height minus the visible frame height, for example
                    // 1920 - 1845 = 75, and it is added to the top margin.
                    int needMargin = displayMetrics.heightPixels - rect.height();
                    ViewGroup.MarginLayoutParams anim_lp = new ViewGroup.MarginLayoutParams(lottieAnimator.getLayoutParams());
                    // The overlay's top-left is placed 9 dp left of the tapped view and 84 dp
                    // above it, plus needMargin, in a 50 by 80 dp box.
                    anim_lp.setMargins(startX - DpUtils.dipToPx(9.0F), startY - DensityUtils.dp2px(84) + needMargin, 0, 0);
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(anim_lp);
                    lp.width = DensityUtils.dp2px(50);
                    lp.height = DensityUtils.dp2px(80);
                    lottieAnimator.setLayoutParams(lp);

                    // Visible only while playing; the end listener sets it back to GONE.
                    lottieAnimator.setVisibility(View.VISIBLE);
                    lottieAnimator.playAnimation();
                    lottieAnimator.addAnimatorListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            lottieAnimator.setVisibility(View.GONE);
                        }
                    });
                    ToastHelper.showNotification(activity, "感谢投币支持作者");
                }
            }
        };
        videoCallbacks.onSupportClick = donate;
        videoCallbacks.onSourceClick = new ItemClickHandler();
        messageAdapter.setVideoListener(videoCallbacks);

        ThreadImageViewHolder.Callbacks imageCallbacks = new ThreadImageViewHolder.Callbacks();
        imageCallbacks.onOptionsClick = menu;
        imageCallbacks.onCommentClick = openComment;
        Action2<DataEnvelope, View> openPost = new Action2<DataEnvelope, View>() {
            @Override
            public void call(DataEnvelope data, View view) {
                ThreadInfo2 threadInfo2 = (ThreadInfo2) data.data.data;
                String url = UrlRoutes.activityLink("post_detail")
                        .addIntParam("thread_id", threadInfo2.id)
                        .build();
                Navigator.open(view.getContext(), url);
            }
        };
        imageCallbacks.onItemClick = openPost;
        imageCallbacks.onSupportClick = donate;
        imageCallbacks.onSourceClick = new ItemClickHandler();
        messageAdapter.setImageListener(imageCallbacks);
        return messageAdapter;
    }

    /**
     * An options menu built with addItem. show lists the labels in insertion order in a dialog
     * placed just below the tapped view near its right edge, and tapping a row runs that item's
     * action with the same data.
     */
    public static class PopupMenu implements Action2<DataEnvelope, View> {
        List<MenuItem2> items = new ArrayList<>();

        @Override
        public void call(DataEnvelope data, View view) {
            show(data, view);
        }

        PopupMenu() {
        }

        PopupMenu addItem(String label, Action2<DataEnvelope, View> action) {
            items.add(new MenuItem2(label, action));
            return this;
        }

        public void show(final DataEnvelope data, View view) {
            List<String> textList = new ArrayList<>();
            List<View.OnClickListener> clickList = new ArrayList<>();
            for (final MenuItem2 item : this.items) {
                textList.add(item.label);
                clickList.add(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // v is the clicked row's view, not the menu anchor.
                        item.action.call(data, v);
                    }
                });
            }
            // With Gravity.RIGHT, x counts from the right edge, so lp.x = DpUtils.screenWidth - x
            // - width + paddingRight. For example, 1080 - 1000 - 60 + 10 = 30. lp.y = y + height
            // puts the dialog just below the anchor.
            Dialog dialog = DialogUtils.showListDialog(view.getContext(), textList, clickList);
            if (dialog.getWindow() != null) {
                dialog.getWindow().setGravity(Gravity.TOP | Gravity.RIGHT);
                int[] location = new int[2];
                view.getLocationInWindow(location);
                int xInDp = location[0];
                int yInDp = location[1];
                int iconWidth = view.getWidth();
                int iconHeight = view.getHeight();
                WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
                lp.x = DpUtils.screenWidth - xInDp - iconWidth + view.getPaddingRight();
                lp.y = yInDp + iconHeight;
                dialog.getWindow().setAttributes(lp);
            }
        }
    }

    public static class MenuItem2 {
        public MenuItem2(String label, Action2<DataEnvelope, View> action) {
            this.label = label;
            this.action = action;
        }

        public String label;
        public Action2<DataEnvelope, View> action;
    }

    /**
     * Routes a tap by UnknowData.type: 1 opens the user's homepage, 8 the game detail and 3 the
     * group home. Null data and other types do nothing.
     */
    public static class ItemClickHandler implements Action2<com.netease.gamecenter.data.UnknowData, View> {

        @Override
        public void call(UnknowData data, View view) {
            onUserClick(data, view);
        }

        public void onUserClick(UnknowData ud, View view) {
            if (ud != null) {
                if (ud.type == 1) {
                    User user = (User) ud.data;
                    String url = UrlRoutes.activityLink("personal_homepage")
                            .addIntParam("uid", user.id)
                            .build();
                    Navigator.open(view.getContext(), url);
                } else if (ud.type == 8) {
                    Game game = (Game) ud.data;
                    String url = UrlRoutes.activityLink("game_detail")
                            .addIntParam("game_id", game.id)
                            .build();
                    Navigator.open(view.getContext(), url);
                } else if (ud.type == 3) {
                    GroupInfo2 group = (GroupInfo2) ud.data;
                    String url = UrlRoutes.activityLink("group_home")
                            .addIntParam("group_id", group.groupId)
                            .build();
                    Navigator.open(view.getContext(), url);
                }
            }
        }
    }

    /**
     * Delegates to dislikeFeed, which always removes the item from the feed.
     */
    public class DislikeAction implements Action2<DataEnvelope, View> {
        @Override
        public void call(DataEnvelope data, View view) {
            ((FeedPresenter) presenter).dislikeFeed(data);
        }
    }

    /**
     * Report menu item: title and content are the dialog texts, and a submitted reason goes to
     * FeedPresenter.reportFeed.
     */
    public class ReportAction implements Action2<DataEnvelope, View> {
        String title;
        String content;

        @Override
        public void call(DataEnvelope data, View view) {
            showReportDialog(data, view);
        }

        public ReportAction(String title, String content) {
            this.title = title;
            this.content = content;
        }

        public void showReportDialog(final DataEnvelope data, final View view) {
            // The dialog appears only when LoginGuard.checkLogin returns true, and the view's
            // context is cast to Activity for that check.
            if (LoginGuard.checkLogin((Activity) view.getContext(), 14)) {
                DialogUtils.showReportDialog(view.getContext(), this.title, content, new DialogUtils.TextSubmitListener() {
                    @Override
                    public void submit(String reason) {
                        ((FeedPresenter) presenter).reportFeed(data, reason);
                    }
                });
            }
        }
    }

    /**
     * The zone given to the constructor; game-detail launches pass it on.
     */
    @Override
    public TraceZone getZone() {
        return zone;
    }

    /**
     * Called by FeedPresenter.reportFeed when a report gets a response; it shows a report-success
     * notification.
     */
    @Override
    public void onRetry() {
        ToastHelper.showNotification(activity, "举报成功");
    }
}
