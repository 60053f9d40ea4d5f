/*
 * Loads timed comments for a source from the server page by page and adds them to a view for
 * display over video. The constructor configures a danmaku context and, when a view is attached,
 * prepares it with an empty parser and a draw callback. startLoading, which onStart also calls,
 * resets the offset and chains fetchDanmaku calls, each retried up to three times. Each received
 * item becomes a DanmakuItem whose time is shifted by the playback time at the moment its page
 * arrived. The pause, resume and reset methods forward to the view and to the base class's onStop
 * and onStart.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Color;
import android.text.Spanned;
import android.text.TextUtils;

import com.netease.gamecenter.R;
import com.netease.gamecenter.api.ApiService;
import com.netease.ypw.android.business.data.dto.ResponseDanmakuInfo;
import com.netease.ypw.android.business.data.dto.ResponseList;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import master.flame.danmaku.danmaku.model.android.DanmakuContext;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.schedulers.Schedulers;

public class DanmakuPresenter extends BasePresenter<DanmakuContract.View2> implements DanmakuContract.Presenter {
    private int sourceId = 0;
    private String subType = "";
    private DanmakuContext danmakuContext;
    /**
     * -1 means no page has arrived yet, which selects the short 100 ms delay before the first
     * request. After that it holds the millisecond offset added to each item's start time.
     */
    private long nextDelayMs = -1;
    /**
     * When true, loading goes on after the server reports the list finished; when false, it stops
     * there.
     */
    private boolean hasMore = false;
    /**
     * Supplies an empty list, so the view starts with no items and every item arrives through
     * addDanmaku.
     */
    private DanmakuParser parserFactory = new DanmakuParser() {
        @Override
        protected DanmakuCollection parse() {
            return createDanmakus();
        }

        protected DanmakuList createDanmakus() {
            return new DanmakuList();
        }
    };

    private TextCacheRenderer.Listener eventListener = new TextCacheRenderer.Listener() {
        @Override
        public void onPrepareDrawing(DanmakuItem danmaku, boolean fromWorkerThread) {
            if (danmaku.text instanceof Spanned) {

            }
        }

        @Override
        public void onRelease(DanmakuItem danmu) {
        }
    };

    private int offset = 0;
    /**
     * Set when loading starts so that a later startLoading, for example from onStart, does not
     * begin a second chain. Nothing in this class clears it, so only the first call loads.
     */
    private boolean loading = false;
    private int textColor;

    /**
     * initDanmakuContext runs right after super(component), so view must already be set by the
     * base constructor for the callback and prepare calls to happen.
     */
    public DanmakuPresenter(Activity activity, DanmakuContract.View2 component, int sourceId, String subType, boolean hasMore) {
        super(component);
        initDanmakuContext();
        textColor = activity.getResources().getColor(R.color.skin_color_8);
        this.sourceId = sourceId;
        this.subType = subType;
        this.hasMore = hasMore;

    }

    //初始化弹幕上下文配置
    private void initDanmakuContext() {
        // Both maps are handed to the context's builder calls below: key 1 maps to 5 in
        // maxLinesPairs, and keys 1 and 5 map to true in overlappingEnablePair.
        int maxLinesPair = 5;
        HashMap<Integer, Integer> maxLinesPairs = new HashMap<>();
        maxLinesPairs.put(1, maxLinesPair);
        HashMap<Integer, Boolean> overlappingEnablePair = new HashMap<>();
        overlappingEnablePair.put(1, true);
        danmakuContext = DanmakuContext.a();
        overlappingEnablePair.put(5, true);
        danmakuContext.a(false).a(1.5f)
                .a(new SpannedRenderer(), eventListener)
                .a(maxLinesPairs)
                .b(overlappingEnablePair);
        if (view != null) {
            view.setCallback(new DanmakuDrawController.Callback() {
                @Override
                public void onTimerUpdate(PlaybackTimer drawingCache) {

                }

                @Override
                public void onPrepared() {

                }

                @Override
                public void onItemShown(DanmakuItem danmaku) {

                }

                @Override
                public void onDrawingFinished() {
                    // Only the finish event is forwarded to the view; the other callbacks do
                    // nothing.
                    view.onDanmakuDrawingFinished();
                }
            });
            view.prepare(parserFactory, danmakuContext);
            view.showFps(false);
            view.enableDrawingCache(true);
        }
    }

    //拉取弹幕数据
    public void startLoading() {
        if (!loading) {
            loading = true;
            offset = 0;
            fetchDanmaku();
        }
    }

    //获取弹幕
    private void fetchDanmaku() {
        // Requests up to 500 items from offset. The first request waits 100 ms; later ones wait 20
        // s, since nextDelayMs is no longer negative after any reply. On error, retryWhen pairs
        // each error with 1 to 3 and waits 10^n seconds, giving 10 s, 100 s and 1000 s. After the
        // third retry the zipped stream ends and no further attempt is made.
        Subscription subscription = ApiService.getInstance().danmukuDataSource.getDanmaku(sourceId, subType, 500, offset)
                .delay(nextDelayMs < 0 ? 100 : 20000, TimeUnit.MILLISECONDS)
                .retryWhen(new Func1<Observable<? extends Throwable>, Observable<?>>() {
                    @Override
                    public Observable<?> call(Observable<? extends Throwable> observable) {
                        return observable
                                .zipWith(Observable.range(1, 3), new Func2<Throwable, Integer, Integer>() {
                                    @Override
                                    public Integer call(Throwable throwable, Integer integer) {
                                        return integer;
                                    }
                                })
                                .flatMap(new Func1<Integer, Observable<?>>() {
                                    @Override
                                    public Observable<?> call(Integer retryCount) {
                                        return Observable.timer((long) Math.pow(10, retryCount), TimeUnit.SECONDS);
                                    }
                                });
                    }
                })
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ResponseList<ResponseDanmakuInfo>>() {
                    @Override
                    public void call(ResponseList<ResponseDanmakuInfo> responseP) {
                        // Reset to 0 first, so an empty page or a stopped player leaves item times
                        // unshifted.
                        nextDelayMs = 0L;
                        if (responseP.data != null && !responseP.data.isEmpty()) {
                            // With a controller, the current time is used only while it is
                            // playing; without one, the view's time is always used. The extra 200
                            // ms places new items just ahead of the current position.
                            if (view.getVideoController() != null) {
                                if (view.getVideoController().isPlaying()) {
                                    nextDelayMs = view.getCurrentTime() + 200L; //同步视频播放时间
                                }
                            } else {
                                nextDelayMs = view.getCurrentTime() + 200L; //同步视频播放时间
                            }
                            for (ResponseDanmakuInfo dInfo : responseP.data) {
                                if (dInfo != null) {
                                    showDanmaku(dInfo, false);
                                }
                            }
                        }
                        // A finished reply advances offset by the number of items received and
                        // fetches again only when hasMore is set. Otherwise the server's next
                        // offset is taken: 500 items with a next offset of 500 lead to a request
                        // at 500, sent after the 20 s delay.
                        if (responseP.isFinish()) {
                            if (responseP.data != null) {
                                offset += responseP.data.size();
                            }
                            if (hasMore) {
                                fetchDanmaku();
                            }
                        } else {
                            offset = responseP.meta.next.offset;
                            fetchDanmaku();
                        }
                        LogManager.logPlain("offset================================" + offset);
                    }
                });
        // Stored in the base class's subscriptions so it is cancelled along with the others.
        subscriptions.add(subscription);
    }

    public void pausePlayback() {
        if (view != null && view.isPrepared()) {
            view.pause();
        }
        onStop();
    }

    /**
     * onStart calls startLoading, which does nothing once loading is set.
     */
    public void resumePlayback() {
        if (view != null && view.isPrepared() && view.isPaused()) {
            view.resume();
        }
        onStart();
    }

    public void reset() {
        onStop();
        if (view != null) {
            view.release();
        }
    }

    public void toggleVisibility() {
        if (view != null) {
            if (view.isShown()) {
                view.hide();
            } else {
                view.show();
            }
        }
    }

    public boolean isShowing() {
        return view != null ? view.isShown() : false;
    }

    @Override
    public void onStart() {
        startLoading();
    }

    /**
     * Items added here also get textColor as their border color, which sets them apart from loaded
     * ones.
     */
    public void addDanmaku(ResponseDanmakuInfo info) {
        showDanmaku(info, true);
    }

    public long getCurrentPosition() {
        return view != null ? view.getCurrentTime() : 0L;
    }

    public void seekTo(Long position) {
        if (view != null) {
            view.seekTo(position);
        }
    }

    //展示弹幕内容
    private void showDanmaku(ResponseDanmakuInfo dInfo, boolean usePainter) {
        // Gets an item for dInfo.mode from danmakuContext.u. A null result, or a missing view,
        // skips this entry.
        DanmakuItem danmaku = danmakuContext.u.a(dInfo.mode);
        if (danmaku != null && view != null) {
            danmaku.text = dInfo.content;
            //弹幕文本包含"/n"时进行换行
            if (!TextUtils.isEmpty(dInfo.content) && dInfo.content.toString().contains("/n")) {
                String content = String.valueOf(danmaku.text);
                // Splits on the literal two characters "/n", not on a newline. The -1 limit keeps
                // trailing empty parts, so "a/n" gives ["a", ""].
                String[] texts = content.split("/n", -1);
                if (texts.length > 1) {
                    danmaku.lines = texts;
                }
            }
            danmaku.padding = 5;
            danmaku.priority = 1;
            danmaku.isLive = true;
            // The item's own start time plus the playback offset captured when its page arrived.
            danmaku.setTime(nextDelayMs + dInfo.startTime);
            // Example: font size 25 with a scale factor of 2.0 gives 25 × 1.4 = 35.
            danmaku.textSize = dInfo.fontSize * (parserFactory.getDisplayer().getScaleFactor() - 0.6f);
            // OR-ing in 0xFF000000 forces full alpha, so an RGB value such as 0xFFFFFF becomes
            // opaque white.
            danmaku.textColor = dInfo.fontColor | 0xFF000000;
            danmaku.textShadowColor = Color.BLACK;
            if (usePainter) {
                danmaku.borderColor = textColor;
            }
            view.addDanmaku(danmaku);
        }
    }

}
