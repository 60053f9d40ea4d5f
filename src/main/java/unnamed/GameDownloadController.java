/*
 * Drives one game's download button. It turns a bound Game's data status into an integer status
 * code, or a download record's status when packInfo is set. It pushes that code to a
 * StatusListener on every refresh, and to a weakly held ControllerListener2 only when the code
 * changes. A click runs the action for the current code. bindGame must run before any DataControl
 * or ApkManager callback, because it creates the Handler those callbacks post to. Starting a
 * download runs an Rx chain: choose a pack, check SDK support, handle paid games, set flags, check
 * storage, show warnings, confirm mobile data, wait on a third-party page if needed, then hand off
 * to DownloadManager.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.netease.gamecenter.R;
import com.netease.gamecenter.activity.AppToolsActivity;
import com.netease.gamecenter.api.ApiService;
import com.netease.gamecenter.data.DataControl;
import com.netease.gamecenter.data.Game;
import com.netease.gamecenter.data.GamePack;
import com.netease.gamecenter.download.Helpers;
import com.netease.gamecenter.web.KzWebJs;
import com.netease.gamecenter.web.KzWebViewClient;
import com.netease.ypw.android.business.activity.BaseActivity;
import com.netease.ypw.android.business.data.dto.RequestReportInfo;
import com.netease.ypw.android.business.data.dto.Response;
import com.netease.ypw.android.business.trace.TraceZone;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class GameDownloadController implements ApkManager.DownloadStatusListener, DataControl.DataStatusListener {
    public Game game;
    /**
     * When non-null, clicks act on this download record instead of the game, and data changes
     * recompute the status with packStatusCode instead of gameStatusCode.
     */
    public ShareManager.DownloadInfo packInfo;

    TraceZone traceZone;

    /**
     * While true, refreshStatus sends nothing. A click then unregisters from DataControl, cancels
     * the game's download and calls onControllerAttached instead of acting on the status.
     */
    public boolean paused = false;

    /**
     * Current button code from gameStatusCode or packStatusCode; onDownloadClick switches on it
     * and refreshStatus publishes it.
     */
    public int status = 0;

    Activity activity;
    /**
     * Held weakly so this controller does not keep the listener alive. Every use checks get() for
     * null first.
     */
    private WeakReference<ControllerListener2> statusListenerRef;
    private StatusListener statusSink;
    /**
     * Created anew by each bindGame; onDataStatusChanged and onDownloadError post to it, so the
     * status is recomputed on the thread that created it.
     */
    private Handler handler;
    /**
     * Code last published; refreshStatus compares against it so onControllerStatusChanged fires
     * only on a real change.
     */
    private int lastStatus;

    /**
     * The context is cast to Activity, so passing any other Context throws ClassCastException
     * here.
     */
    public GameDownloadController(
            final StatusListener listener,
            Context context
    ) {
        statusSink = listener;
        activity = (Activity)context;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * The no-argument Handler binds to the calling thread's Looper. Message 1 recomputes from the
     * game, message 2 from packInfo, and any other value is ignored.
     */
    public Handler createHandler() {
        return new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    status = gameStatusCode(game);
                    refreshStatus();
                } else if (msg.what == 2) {
                    status = packStatusCode(packInfo);
                    refreshStatus();
                }
            }
        };
    }

    /**
     * Maps a record's download status 1→4, 2→5, 3→6, 4→3, and any other value to 8; a null record
     * gives -1. For example, status 2 becomes 5, which onDownloadClick answers by resuming the
     * record.
     */
    public static int packStatusCode(ShareManager.DownloadInfo packInfo) {
        if (packInfo == null)
            return -1;
        int status = 8;
        switch (packInfo.status.getDownloadStatus()) {
            case 1:
                status = 4;
                break;
            case 2:
                status = 5;
                break;
            case 3:
                status = 6;
                break;
            case 4:
                status = 3;
                break;
            default:
                break;
        }
        return status;
    }

    // Maps the download, install, beta and reservation state of a game to a button status code.
    public static int gameStatusCode(Game game) {
        if (game == null)
            return -1;
        // Stays -1 when no branch below matches, e.g. a download status outside 0–8.
        int status = -1;

        // APK status 4 wins over every download state and yields 1, which a click answers by
        // launching the installed package.
        if (game.mDataStatus.getAPKStatus() == 4) {
            status = 1;
        } else {
            switch (game.mDataStatus.getDownloadStatus()) {
                case 0:
                    // Inside download status 0 the unpaid check comes first, so an unpaid paid
                    // game yields 17 whatever its APK status is.
                    if (game.isPaidGame && !game.isPaid())
                        status = 17;
                    else if (game.mDataStatus.getAPKStatus() == 1) {
                        status = 2;
                    } else if (game.mDataStatus.getAPKStatus() == 2) {
                        status = 9;
                    } else if (game.mDataStatus.getAPKStatus() == 3) {
                        status = 10;
                    } else if (game.mDataStatus.getAPKStatus() == 0) {
                        status = 0;
                    } else if (game.mDataStatus.getAPKStatus() == 6) {
                        status = 12;
                    } else if (game.mDataStatus.getAPKStatus() == 5) {
                        status = 12;
                    }
                    break;
                case 1:
                case 4:
                case 6:
                    status = 4;
                    break;
                case 2:
                    status = 5;
                    break;
                case 3:
                    status = 6;
                    break;
                case 5:
                    status = 8;
                    break;
                case 7:
                    // Finished downloads branch on the data package status. Trace: download 7,
                    // data package 0, APK 2 gives 11; data package 4 gives 8; data package 2 gives
                    // 7.
                    if (game.mDataStatus.getDataPackageStatus() == 0 || game.mDataStatus.getDataPackageStatus() == 3) {
                        if (game.mDataStatus.getAPKStatus() == 2 || game.mDataStatus.getAPKStatus() == 3)
                            status = 11;
                        else if (game.mDataStatus.getAPKStatus() == 6 || game.mDataStatus.getAPKStatus() == 5)
                            status = 13;
                        else
                            status = 3;
                    } else if (game.mDataStatus.getDataPackageStatus() == 4)
                        status = 8;
                    else if (game.mDataStatus.getDataPackageStatus() == 2)
                        status = 7;
                    break;
                case 8:
                    status = 8;
                    break;
                default:
                    break;
            }
        }
        // The beta and reservation overrides below rewrite only a code that is still 0, or 17 for
        // reservations, so they never hide an active download or install state.
        if (game.mBetaStatus == Game.BETA_STATUS_COMING_SOON && game.m_defaultPack == null && status == 0)
            status = 14;
        if (game.mBetaStatus == Game.BETA_STATUS_TESTING && status == 0)
            if (game.m_defaultPack == null)
                status = 16;
            else
                status = 21;

        if (game.mBetaStatus == Game.BETA_STATUS_FINISHED && game.m_defaultPack == null && status == 0)
            status = 15;

        // Reservation runs after the beta checks, so a reservation game with code 0 becomes 19 or
        // 20, and the 22 override further down no longer applies to it.
        if (game.isReservationGame())
            if (status == 0 || status == 17)
                status = AccountManager.isGameReserved(game.id) ? 20 : 19;

        // Downloadable codes become 22 when the game has no usable download type or default pack.
        // Trace: APK 0, download 0, no beta, no default pack gives 0, then 22. Codes 14–16 set
        // above are not in the list and stay.
        if ((status == 0 || status == 2 || status == 12 || status == 9 || status == 21)
                && (game.downloadType == -1 || game.m_defaultPack == null)) {
            status = 22;
        }
        // A game with download type 1 turns active codes 4, 5, 6, 7 and 18 into 23, which a click
        // answers only with an error popup.
        if (game.downloadType == 1 && (status == 4 || status == 7 || status == 5 || status == 6 || status == 18)) {
            status = 23;
        }
        return status;
    }

    public void setTraceZone(TraceZone zone) {
        traceZone = zone;
    }

    /**
     * Same as setTraceZone; the zone is passed to the download trace and to
     * DownloadManager.startDownload.
     */
    public void setZone(TraceZone zone) {
        setTraceZone(zone);
    }

    /**
     * Same as bindGame.
     */
    public void setGame(Game game) {
        bindGame(game);
    }

    /**
     * Unbinding first drops the old DataControl registration and clears packInfo. lastStatus is
     * set equal to status, so the initial refresh publishes onStatusChanged but not
     * onControllerStatusChanged. The handler is created before register so callbacks already have
     * a target. A null game only unbinds and leaves status as it was.
     */
    public void bindGame(Game game) {
        unbindGame();
        this.game = game;
        if (this.game != null) {
            status = gameStatusCode(game);
            lastStatus = status;
            refreshStatus();
            handler = createHandler();
            DataControl.getInstance().register(this, game.mDataStatus);
        }
    }

    /**
     * After this, refreshStatus and onDownloadClick return early until something is bound again.
     * The handler is kept.
     */
    public void unbindGame() {
        DataControl.getInstance().unregister(this);
        game = null;
        packInfo = null;
    }

    public void refreshStatus() {
        if (packInfo == null && game == null)
            return;

        // Returning here also leaves lastStatus untouched, so a change that happened while paused
        // is still reported by the next refresh after unpausing.
        if (paused)
            return;
        statusSink.onStatusChanged(status);

        // Trace: lastStatus 4, status 5 fires (4, 5) once; a later refresh with status still 5
        // fires nothing.
        int oldStatus = lastStatus;
        lastStatus = status;

        if (oldStatus != lastStatus && statusListenerRef != null && statusListenerRef.get() != null) {
            statusListenerRef.get().onControllerStatusChanged(this, oldStatus, status);
        }
    }

    public void onDownloadClick() {
        LogManager.logInfo("onclick");
        if (game == null && packInfo == null)
            return;

        // A paused controller ignores its status and hands control back to the listener after
        // cancelling.
        if (paused) {
            DataControl.getInstance().unregister(this);
            if (game != null)
                DownloadManager.getInstance().cancelGame(game);
            if (statusListenerRef != null && statusListenerRef.get() != null)
                statusListenerRef.get().onControllerAttached(this);
        } else {
            switch (status) {
                // These codes run the full flow with pack choice, while 2, 10 and 12 below go
                // straight to the default pack.
                case 0:
                case 17:
                case 21:
                    startDownloadFlow();
                    break;
                case 1:
                    AppVersion.launchPackage(game.GetDefaultPackageName(), activity);
                    break;
                case 2:
                case 10:
                case 12:
                    startDownload();
                    break;
                // With a record, the local file is opened with the APK MIME type. Otherwise
                // ApkManager installs the game with this controller as listener, so failures
                // return through onDownloadError.
                case 3:
                case 11:
                case 13:
                    if (packInfo != null) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(Uri.parse(packInfo.localUri), "application/vnd.android.package-archive");
                        activity.startActivity(intent);
                    } else {
                        ApkManager.getInstance().install(game, this);
                    }
                    break;
                // Codes 4 and 6 both stop the record or pause the game.
                case 4:
                    if (packInfo != null)
                        DownloadManager.getInstance().stopRecord(packInfo);
                    else
                        DownloadManager.getInstance().pauseGame(game);
                    break;
                // A paused game goes through showMobileDataWarning, which resumes at once unless a
                // Wi-Fi-only pack is on mobile data.
                case 5:
                case 18:
                    if (packInfo != null)
                        DownloadManager.getInstance().resumeRecord(packInfo);
                    else
                        showMobileDataWarning();
                    break;
                case 6:
                    if (packInfo != null)
                        DownloadManager.getInstance().stopRecord(packInfo);
                    else
                        DownloadManager.getInstance().pauseGame(game);
                    break;
                // A record is removed and restarted. A game whose download status is neither 5 nor
                // 8 reached 8 through status 7 with data package 4, so its data is unpacked. Any
                // other game retries with its current download pack.
                case 8:
                    if (packInfo != null) {
                        DownloadManager.getInstance().removeRecord(packInfo);
                        DownloadManager.getInstance().startDownloadRecord(packInfo);
                    } else if (game.mDataStatus.getDownloadStatus() != 5 && game.mDataStatus.getDownloadStatus() != 8) {
                        game.unpackData();
                    } else {
                        startDirectDownload();
                    }
                    break;
                case 9:
                    startDownload();
                    break;
                // Reserving only happens when the login check passes.
                case 19: {
                    if (LoginGuard.checkLogin(activity, 12)) {
                        AccountManager.reserveGame(game.id);
                    }
                    break;
                }
                case 20: {
                    AccountManager.cancelReservation(game.id);
                    break;
                }
                case 23:
                    NotificationPopup.showError(activity, "后台已在下载中，请稍等");
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Uses the default pack and skips the picker and the SDK filter. Paid handling runs on the io
     * scheduler; the rest returns to the main thread, because downloadTransformer and
     * waitThirdPartyUrl show dialogs.
     */
    private void startDownload() {
        TraceManager.getInstance().traceRequestDownload(game, traceZone);
        Observable.just(game.m_defaultPack)
                .observeOn(Schedulers.io())
                .compose(paidUrlTransformer)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(downloadTransformer)
                .flatMap(new Func1<GamePack, Observable<GamePack>>() {
                    @Override
                    public Observable<GamePack> call(GamePack pack) {
                        return waitThirdPartyUrl(pack);
                    }
                })
                .subscribe(resultSubscriber, new ActivityErrorHandler(activity));
    }

    private void startDownloadFlow() {
        // While a paid-game request is in flight, further clicks start nothing.
        if (!awaitingPaidUrl) {
            TraceManager.getInstance().traceRequestDownload(game, traceZone);
            Observable.just(game)
            .map(new Func1<Game, TreeMap<Integer, GamePack>>() {
                @Override
                public TreeMap<Integer, GamePack> call(Game game) {
                    return game.mPacks;
                }
            })
            .filter(new Func1<TreeMap<Integer, GamePack>, Boolean>() {
                @Override
                public Boolean call(TreeMap<Integer, GamePack> packs) {
                    // With no packs, a message is shown and the chain completes without an item,
                    // so no download starts.
                    if (packs.size() == 0) {
                        DialogUtils.showMessage("没有找到适合你机型的安装包", activity);
                        return false;
                    }
                    return true;
                }
            })
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap(new Func1<TreeMap<Integer, GamePack>, Observable<GamePack>>() {
                @Override
                public Observable<GamePack> call(TreeMap<Integer, GamePack> packs) {
                    // A single pack is taken directly: the first key in TreeMap order. With two or
                    // more packs the user picks one in a dialog.
                    switch (packs.size()) {
                        case 1:
                            return Observable.just(packs.get(packs.keySet().toArray()[0]));
                        default:
                            return pickPackDialog();
                    }
                }
            })
            .filter(new Func1<GamePack, Boolean>() {
                @Override
                public Boolean call(GamePack pack) {
                    if (pack.isSupportSdkVersion() == false) {
                        DialogUtils.showMessage(ResourceUtils.getStringRes(R.string.error_min_sdk), activity);
                        return false;
                    }
                    return true;
                }
            })
            .observeOn(Schedulers.io())
            .compose(paidUrlTransformer)
            .observeOn(AndroidSchedulers.mainThread())
            .compose(downloadTransformer)
            .flatMap(new Func1<GamePack, Observable<GamePack>>() {
                @Override
                public Observable<GamePack> call(GamePack pack) {
                    return waitThirdPartyUrl(pack);
                }
            })
            .subscribe(resultSubscriber, new ActivityErrorHandler(activity) {
                // Clears the in-flight flag on failure, so a failed paid request does not block
                // later clicks.
                @Override
                public void onErrorFinished(int errorCode) {
                    awaitingPaidUrl = false;
                    LogManager.logError("error");
                }
            });
        }
    }

    /**
     * Retries with the pack already chosen earlier. It skips paid handling and the third-party
     * wait, but still sets flags, checks storage, shows warnings and confirms mobile data.
     */
    private void startDirectDownload() {
        Observable.just(game.m_downloadPack)
                .compose(downloadTransformer)
                .subscribe(
                        resultSubscriber,
                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable t1) {
                                // ignore error
                            }
                        });
    }

    /**
     * Replaces any earlier listener.
     */
    public void setStatusListener(ControllerListener2 listener) {
        statusListenerRef = new WeakReference<ControllerListener2>(listener);
    }

    /* package */ interface ReportCallback {
        public void onReportRequested();
        public void onReportConfirmed(String uuid);
    }

    /**
     * Sends the report on the io scheduler and shows a success popup. Failures go to
     * ActivityErrorHandler.
     */
    private void reportGame(String content) {
        ApiService.getInstance().api.report(RequestReportInfo.createGame(game.id, content))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .subscribe(new Action1<Response>() {
                    @Override
                    public void call(Response response) {
                        NotificationPopup.showNotification(activity, "举报成功");
                    }
                }, new ActivityErrorHandler(activity));
    }

    private ReportCallback reportCallback = new ReportCallback() {
        @Override
        public void onReportConfirmed(String uuid) {
            // Builds the app action link third_party_download with result false and the request
            // uuid, and opens it through Navigator.
            String url = UrlRoutes.actionLink("third_party_download")
                    .addParam("result", "false")
                    .addParam("uuid", uuid)
                    .build();
            Navigator.open(activity, url);
        }

        @Override
        public void onReportRequested() {
            DialogUtils.showReportDialog(activity, "举报游戏", "若游戏违反了法律法规或侵犯了您的权益，您可以举报游戏。我们将在24小时内处理。", new DialogUtils.TextSubmitListener() {
                @Override
                public void submit(String content) {
                    reportGame(content);
                }
            });
        }
    };

    /**
     * Shows the third-party download page in a WebView, with the host and game name above it and a
     * report tip below. The dialog is returned so waitThirdPartyUrl can dismiss it once a result
     * arrives.
     */
    private AlertDialog showWebDownloadDialog(String downloadUrl, final ReportCallback callback, final String uuid) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = LayoutInflater.from(activity);
        View layout = inflater.inflate(R.layout.dialog_webdownload, null);
        builder.setView(layout);

        ImageView cancel = (ImageView)layout.findViewById(R.id.cancel);
        TextView result = (TextView) layout.findViewById(R.id.result);
        TextView url = (TextView) layout.findViewById(R.id.url);
        WebView webView = (WebView) layout.findViewById(R.id.webview);
        TextView tip = (TextView) layout.findViewById(R.id.tip);

        Uri uri = Uri.parse(downloadUrl);

        result.setText("在" + uri.getHost() + "上搜索“" + game.getName() + "“的结果：");
        url.setText(downloadUrl);

        // A third-party page gets neither file access nor the app's bridge.
        boolean appPage = UrlRoutes.isAppPage(downloadUrl);
        // The bridge object is always built and handed to the WebViewClient, but it is exposed to
        // page script only for app pages.
        KzWebJs js = new KzWebJs(((BaseActivity) activity));
        webView.loadUrl(downloadUrl);
        webView.setWebViewClient(new KzWebViewClient(((BaseActivity) activity), js));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccess(appPage);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        // The mixed-content setting exists only from API 21, so older devices keep the WebView
        // default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setUseWideViewPort(true);
        if (appPage) {
            webView.addJavascriptInterface(js, "Kzweb");
        }

        String tipText = "下载资源由第三方(目前为" + uri.getHost() + ")提供。若该资源违反当地法规或侵犯了您的合法权利，请及时";
        // pos marks where the appended sentence starts; the span from pos to pos+2 colors its
        // first two characters.
        int pos = tipText.length();
        tipText += "举报，我们将尽快与您联系并处理相关问题。";
        SpannableStringBuilder stipText = new SpannableStringBuilder(tipText);
        stipText.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.ColorStrongBody)), pos, pos+2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tip.setText(stipText);

        final AlertDialog ret = builder.create();
        ret.setCancelable(true);
        ret.show();
        // A back press or outside touch cancels the dialog and confirms the report flow, just like
        // the close icon.
        ret.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (callback != null)
                    callback.onReportConfirmed(uuid);
            }
        });

        // dismiss() does not fire the OnCancelListener, so the close icon calls onReportConfirmed
        // itself.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ret.dismiss();
                if (callback != null)
                    callback.onReportConfirmed(uuid);
            }
        });
        // Tapping the tip closes the dialog without confirming and opens the report form instead.
        tip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ret.dismiss();
                if (callback != null)
                    callback.onReportRequested();
            }
        });
        return ret;
    }

    /**
     * The passed status is not read; the code is recomputed from the bound game or record when the
     * handler runs.
     */
    @Override
    public void onDataStatusChanged(DataControl.DataStatus status) {
        final Message msg = Message.obtain();
        if (packInfo != null) {
            msg.what = 2;
        } else {
            msg.what = 1;
        }
        handler.sendMessage(msg);
    }

    @Override
    public void onDownloadError(int gameId, int scenario, String errorCode) {
        // Scenarios 12–16 recompute the status from the game and show an install error popup;
        // every other scenario is ignored.
        switch (scenario) {
            case 12:
            case 13:
            case 14:
            case 15:
                handler.sendEmptyMessage(1);
                NotificationPopup.showError(activity, "安装包损坏,请重新下载");
                break;
            case 16:
                handler.sendEmptyMessage(1);
                NotificationPopup.showError(activity, "系统安装服务异常，安装失败。");
                break;
            default:
                break;
        }
    }

    /**
     * Show mobile data warning.
     */
    protected void showMobileDataWarning() {
        // Does nothing when the game has no download pack.
        if (game.m_downloadPack != null) {
            if (!NetworkUtils2.isNetworkAvailable()) {
                NotificationPopup.showNetworkError(activity);
            } else if (!NetworkUtils2.isWifi() && (game.m_downloadPack.downloadflag & GamePack.FLAG_ISWIFIONLY) != 0) {
                View.OnClickListener confirmListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        game.m_downloadPack.downloadflag &= ~GamePack.FLAG_ISWIFIONLY;
                        DownloadManager.getInstance().saveGame(game);
                        DownloadManager.getInstance().getTaskByGameId(game.id).update(true, true);
                        DownloadManager.getInstance().resumeGame(game);
                    }
                };
                View.OnClickListener cancelListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                };
                DialogUtils.showTwoButtonDialog(activity, "您当前正在使用移动流量,下载可能会产生流量费用,是否下载？", "立即下载", confirmListener, "暂不下载", cancelListener, true);
            } else {
                DownloadManager.getInstance().resumeGame(game);
            }
        }
    }

    /**
     * The parts of the pack to fetch: the apk, the data package when it has one, the expansion files
     * not yet in place; and Wi-Fi only when the download starts on Wi-Fi.
     */
    public static void initDownloadFlags(GamePack pack) {
        // Bits are only OR'd in, so flags set earlier stay. Trace: an empty data URL sets no DATA
        // bit. Off Wi-Fi, ISWIFIONLY is left as it was, and confirmMobileData decides it
        // afterwards.
        pack.downloadflag |= GamePack.FLAG_DOWNLOAD_APK;
        if (pack.mDataDownloadUrl != null && !pack.mDataDownloadUrl.isEmpty()) {
            pack.downloadflag |= GamePack.FLAG_DOWNLOAD_DATA;
        }
        String dir = ApkManager.getExpansionDir(pack.mPackageName);
        if (ApkManager.isExpansionNeeded(pack.expansion_main, dir)) {
            pack.downloadflag |= GamePack.FLAG_DOWNLOAD_EXPANSION_MAIN;
        }
        if (ApkManager.isExpansionNeeded(pack.expansion_patch, dir)) {
            pack.downloadflag |= GamePack.FLAG_DOWNLOAD_EXPANSION_PATCH;
        }
        if (NetworkUtils2.isWifi()) {
            pack.downloadflag |= GamePack.FLAG_ISWIFIONLY;
        }
    }

    public static boolean hasEnoughStorage(GamePack gamePack) {
        final File downloadDirectory = new File(AppSettings.getInstance().getDownloadPath());
        final File packagingDirectory = new File(AppConstants.EXPANSION_DIR);
        final File externalRoot = Environment.getExternalStorageDirectory();

        // Created first so its free space can be measured.
        if (!downloadDirectory.exists()) {
            FileUtils2.createDirectory(downloadDirectory.getAbsolutePath());
        }

        // Free space is read for three places: the download directory, the expansion directory and
        // external storage.
        final long downloadAvailable = Helpers.getAvailableBytes(downloadDirectory);
        final long extractSceneAvailable = Helpers.getAvailableBytes(packagingDirectory);
        final long sdcardAvailable = Helpers.getAvailableBytes(externalRoot);

        // If the download goes to the sdcard, the whole download must fit there
        if (AppSettings.getInstance().getDownloadPath().startsWith(externalRoot.getAbsolutePath())) {
            if (gamePack.getDownloadSize() > sdcardAvailable)
                return false;
        }

        // Sizes of the apk, the data and the two expansion files, counted only when they are downloaded
        final long s1 = (gamePack.downloadflag & GamePack.FLAG_DOWNLOAD_APK) != 0 ? gamePack.mApkSize.intValue() : 0;
        final long s2 = (gamePack.downloadflag & GamePack.FLAG_DOWNLOAD_DATA) != 0 && gamePack.mDataSize != null ? gamePack.mDataSize.longValue() : 0;
        final long s3 = (gamePack.downloadflag & GamePack.FLAG_DOWNLOAD_EXPANSION_MAIN) != 0 && gamePack.expansion_main.size != null ? gamePack.expansion_main.size : 0;
        final long s4 = (gamePack.downloadflag & GamePack.FLAG_DOWNLOAD_EXPANSION_PATCH) != 0 && gamePack.expansion_patch.size != null ? gamePack.expansion_patch.size : 0;

        // If we download the apk and the data, the final data should be here
        if ((s1 + s2) > downloadAvailable) {
            // Trace: APK 100 MB and data 400 MB with 450 MB free gives 500 > 450, so this returns
            // false.
            return false;
        }

        // If there's expansion files, the pack must exist here
        if ((s3 + s4) > extractSceneAvailable) {
            return false;
        }

        return true;
    }

    /**
     * Event posted on the third_party tag. uuid ties it to one waitThirdPartyUrl request, and
     * downloadData is URL-safe Base64 JSON that may carry download_url and cdn_apk_url.
     */
    public static class ThirdPartyResult {
        public String uuid;
        public boolean success;
        public String downloadData;
        public ThirdPartyResult(String uuid, boolean success, String downloadData) {
            this.uuid = uuid;
            this.success = success;
            this.downloadData = downloadData;
        }
    }

    /**
     * Paid games pass through three steps: reload the paid-games list so isPaid is current, pay if
     * still unpaid, then fetch the paid download URLs. Free games pass each step unchanged.
     * awaitingPaidUrl is true while either network call is in flight.
     */
    Observable.Transformer<GamePack, GamePack> paidUrlTransformer = new Observable.Transformer<GamePack, GamePack>() {
        @Override
        public Observable<GamePack> call(Observable<GamePack> packObservable) {
            return packObservable.flatMap(new Func1<GamePack, Observable<GamePack>>() {
                @Override
                public Observable<GamePack> call(final GamePack pack) {
                    if (game.isPaidGame) {
                        awaitingPaidUrl = true;
                        return GameDataManager.getInstance().loadPaidGames()
                                .map(new Func1<Set<Integer>, GamePack>() {
                                    @Override
                                    public GamePack call(Set<Integer> integers) {
                                        awaitingPaidUrl = false;
                                        return pack;
                                    }
                                });
                    } else
                        return Observable.just(pack);
                }
            }).flatMap(new Func1<GamePack, Observable<GamePack>>() {
                @Override
                public Observable<GamePack> call(final GamePack pack) {
                    // A payment error or cancel completes without an item, so the chain ends
                    // quietly with no download. On success the pack is emitted first, then the
                    // game is marked paid.
                    if (game.isPaidGame && !game.isPaid()) {
                        return Observable.create(new Observable.OnSubscribe<GamePack>() {
                            @Override
                            public void call(final Subscriber<? super GamePack> subscriber) {
                                PaymentManager.getInstance().startPay(game.id, (BaseActivity) activity, new PaymentManager.PayListener() {
                                    @Override
                                    public void onSuccess() {
                                        subscriber.onNext(pack);
                                        GameDataManager.getInstance().markPaidGame(game.id);
                                        subscriber.onCompleted();
                                    }

                                    @Override
                                    public void onError(int code, String message) {
                                        subscriber.onCompleted();
                                    }

                                    @Override
                                    public void onCancel() {
                                        subscriber.onCompleted();
                                    }
                                });
                            }
                        });
                    } else {
                        return Observable.just(pack);
                    }
                }
            }).observeOn(Schedulers.io())
            .flatMap(new Func1<GamePack, Observable<? extends GamePack>>() {
            @Override
            public Observable<? extends GamePack> call(final GamePack pack) {
                if (game.isPaidGame) {
                    awaitingPaidUrl = true;
                    return ApiService.getInstance().api.getPaidGameUrl(game.id, pack.mId)
                            .map(new Func1<PaidUrlResponse, GamePack>() {
                                @Override
                                public GamePack call(PaidUrlResponse paidUrlResponse) {
                                    awaitingPaidUrl = false;
                                    pack.setUrls(paidUrlResponse);
                                    return pack;
                                }
                            });
                } else {
                    return Observable.just(pack);
                }
            }
        }); }
    };
    /**
     * Shared by the paid-list load and the URL fetch; startDownloadFlow checks it to ignore repeat
     * clicks.
     */
    private boolean awaitingPaidUrl = false;

    /**
     * A pack continues only if setDownloadPack accepts it and storage suffices. Flags are set
     * before the storage check, because hasEnoughStorage counts sizes by those flags. Warnings are
     * shown without stopping the chain, and the mobile-data confirmation comes last.
     */
    Observable.Transformer<GamePack, GamePack> downloadTransformer = new Observable.Transformer<GamePack, GamePack>() {
        @Override
        public Observable<GamePack> call(Observable<GamePack> packObservable) {
            return packObservable.filter(new Func1<GamePack, Boolean>() {
                    @Override
                    public Boolean call(GamePack pack) {
                        boolean ret = game.setDownloadPack(pack);
                        if (!ret) {
                            DialogUtils.showMessage(ResourceUtils.getStringRes(R.string.error_min_sdk), activity);
                        } else {
                            initDownloadFlags(pack);
                            ApkManager.getInstance().refreshGame(game, true, true);
                        }
                        return ret;
                    }
                }).filter(new Func1<GamePack, Boolean>() {
                    @Override
                    public Boolean call(GamePack gamePack) {
                        // An exception while measuring leaves ret true, so the download proceeds.
                        boolean ret = true;
                        try {
                            ret = hasEnoughStorage(gamePack);
                        } catch (Throwable e) {}
                        if (!ret) {
                            DialogUtils.showMessage("存储空间不足", activity);
                        }
                        return ret;
                    }
                })
                .doOnNext(new Action1<GamePack>() {
                    @Override
                    public void call(GamePack pack) {
                        showPackWarnings(pack, false);
                    }
                })
                .flatMap(new Func1<GamePack, Observable<GamePack>>() {
                    @Override
                    public Observable<GamePack> call(GamePack pack) {
                        return confirmMobileData(pack);
                    }
                });
        }
    };

    /**
     * Cancels any existing task for the game before starting a fresh one with the trace zone.
     */
    Action1<GamePack> resultSubscriber = new Action1<GamePack>() {
        @Override
        public void call(GamePack pack) {
            DownloadManager.getInstance().cancelGame(game);
            DownloadManager.getInstance().startDownload(game, traceZone);
        }
    };

    /**
     * Without a network, shows a popup and completes with no item. On Wi-Fi, emits at once, with
     * the Wi-Fi-only bit already set by initDownloadFlags. On mobile data, asks the user: both
     * buttons emit, so the download is queued either way. Confirming clears Wi-Fi-only and queuing
     * sets it.
     */
    private Observable<GamePack> confirmMobileData(final GamePack pack) {
        return Observable.create(new Observable.OnSubscribe<GamePack>() {
            @Override
            public void call(final Subscriber<? super GamePack> subscriber) {
                subscriber.onStart();
                if (!NetworkUtils2.isNetworkAvailable()) {
                    NotificationPopup.showNetworkError(activity);
                    subscriber.onCompleted();
                } else if (!NetworkUtils2.isWifi()) {
                    View.OnClickListener confirmListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            pack.downloadflag &= ~GamePack.FLAG_ISWIFIONLY;
                            subscriber.onNext(pack);
                            subscriber.onCompleted();
                        }
                    };

                    View.OnClickListener cancelListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            pack.downloadflag |= GamePack.FLAG_ISWIFIONLY;
                            subscriber.onNext(pack);
                            subscriber.onCompleted();
                        }
                    };

                    DialogUtils.showTwoButtonDialog(activity, "您当前正在使用移动流量,下载可能会产生流量费用,是否下载？", "立即下载",
                            confirmListener, "加入下载队列", cancelListener, true);
                } else {
                    subscriber.onNext(pack);
                    subscriber.onCompleted();
                }
            }
        });
    }

    /**
     * Lists the game's packs; tapping one emits it, completes and closes the dialog. Closing the
     * dialog without a choice emits nothing, so the flow stops.
     */
    protected Observable<GamePack> pickPackDialog() {
        return Observable.create(new Observable.OnSubscribe<GamePack>() {
            @Override
            public void call(final Subscriber<? super GamePack> downstream) {
                downstream.onStart();
                final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                LayoutInflater inflater = LayoutInflater.from(activity);
                View layout = inflater.inflate(R.layout.dialog_lists, null);
                builder.setView(layout);

                TextView title = (TextView) layout.findViewById(R.id.dialog_title);
                title.setText("点击直接下载");

                ListView list = (ListView) layout.findViewById(R.id.dialog_pack_list);

                final AlertDialog dialog = builder.create();

                PackListAdapter adapter = new PackListAdapter(activity, game.mPacks, null);

                list.setAdapter(adapter);
                list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
                        PackListAdapter adapter = (PackListAdapter)parent.getAdapter();
                        GamePack pack = adapter.getPack(position);
                        downstream.onNext(pack);
                        downstream.onCompleted();
                        dialog.dismiss();
                    }
                });

                dialog.show();
            }
        });
    }

    /**
     * Each subscription keeps its own subscriber, dialog and uuid. Games with any download type
     * other than 1 pass straight through. Otherwise this registers with RxBus, opens the web page
     * tagged with a fresh uuid, and waits for a matching ThirdPartyResult.
     */
    private Observable<GamePack> waitThirdPartyUrl(final GamePack pack) {
        return Observable.create(new Observable.OnSubscribe<GamePack>() {

            Subscriber<? super GamePack> subscriber;
            AlertDialog dialog;
            String uuid;

            @Override
            public void call(Subscriber<? super GamePack> downstream) {
                subscriber = downstream;
                downstream.onStart();

                if (game.downloadType == 1 /* third party */) {
                    RxBus.get().register(this);
                    uuid = UUID.randomUUID().toString();
                    dialog = showThirdPartyDialog(game.id, pack.mId, uuid);
                } else {
                    downstream.onNext(pack);
                    downstream.onCompleted();
                }
            }

            @Subscribe(tags = @Tag ("third_party"))
            public void goon(Object result) {
                if (result != null) {
                    final ThirdPartyResult result2 = (ThirdPartyResult) result;
                    if (result2.uuid.equals(uuid)) {
                        if (result2.success) {
                            // On success, waits two seconds before closing the dialog and
                            // continuing.
                            Observable.timer(2, TimeUnit.SECONDS).subscribe(new Action1<Long>() {
                                @Override
                                public void call(Long t1) {
                                    if (dialog != null)
                                        dialog.dismiss();

                                    // The payload is URL-safe Base64 JSON; non-empty URLs
                                    // overwrite the pack's. An empty payload, or one that fails to
                                    // parse, completes without an item, so no download starts.
                                    if (!TextUtils.isEmpty(result2.downloadData)) {
                                        byte[] data = Base64.decode(result2.downloadData, Base64.URL_SAFE);
                                        try {
                                            JsonNode node = ApiService.getInstance().mapper.readTree(data);
                                            String apkUrl = null, cdnUrl = null;
                                            if (node.hasNonNull("download_url")) {
                                                apkUrl = node.get("download_url").asText();
                                            }
                                            if (node.hasNonNull("cdn_apk_url")) {
                                                cdnUrl = node.get("cdn_apk_url").asText();
                                            }
                                            if (!TextUtils.isEmpty(apkUrl))
                                                pack.mApkDownloadUrl = apkUrl;
                                            if (!TextUtils.isEmpty(cdnUrl))
                                                pack.mApkDownloadUrlCdn = cdnUrl;
                                            NotificationPopup.showNotification(activity,"后台下载中，稍后会自动提示你安装");
                                            subscriber.onNext(pack);
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    subscriber.onCompleted();
                                }
                            }, new Action1<Throwable>() {
                                @Override
                                public void call(Throwable t1) {
                                }
                            });
                        } else {
                            // A failed result closes the dialog and completes with no item.
                            if (dialog != null)
                                dialog.dismiss();
                            subscriber.onCompleted();
                        }
                    }
                }
                RxBus.get().unregister(this);
            }

            public AlertDialog showThirdPartyDialog(int gameId, int packId, final String uuid) {
                // Trace: game 7, pack 3 gives "<download_url>?game_id=7&pack_id=3&uuid=<uuid>",
                // the uuid the page's result must echo.
                String url = String.format("%s?game_id=%d&pack_id=%d&uuid=%s", game.download_url, gameId, packId, uuid);
                return showWebDownloadDialog(url, reportCallback, uuid);
            }
        });
    }

    /**
     * Receives every refresh, even when the code has not changed.
     */
    public interface StatusListener {
        public void onStatusChanged(int status);
    }

    /**
     * onControllerAttached fires on a click while paused. onControllerStatusChanged fires only
     * when the published code differs from the previous one.
     */
    public interface ControllerListener2 {
        void onControllerAttached(GameDownloadController controller);
        void onControllerStatusChanged(GameDownloadController controller, int old, int newStatus);
    }


    /**
     * Collects one HTML line per applicable warning, joined by <br>, from game.m_downloadPack,
     * which downloadTransformer has just set from this pack. Nothing is shown when there is no
     * line or when bInstall is true.
     */
    protected void showPackWarnings(GamePack pack, boolean bInstall) {
        String tipString = "";
        boolean needDialogButtons = false;
        List<String> tags = game.m_downloadPack.mTags;
        if (game.m_downloadPack.mIsNeedVPN == true) {
            if (!tipString.isEmpty())
                tipString += "<br>";
            tipString += "· 该游戏需要<font color=\"#00b4b4\">网络优化</font>才能正常游戏";
        }
        // The two Google-services tags apply only when the device lacks them, and they switch the
        // dialog to two buttons, one of which opens the tools screen.
        if (tags != null && tags.contains("need_gp_st") && !ApkManager.getInstance().hasGoogleServices()) {
            if (!tipString.isEmpty())
                tipString += "<br>";
            tipString += "· 该游戏需要<font color=\"#00b4b4\">谷歌框架</font>才能正常游戏";
            needDialogButtons = true;
        }
        if (tags != null && tags.contains("need_gp_account") && !ApkManager.getInstance().hasGoogleServices()) {
            if (!tipString.isEmpty())
                tipString += "<br>";
            tipString += "· 该游戏需要<font color=\"#00b4b4\">谷歌账号</font>才能正常游戏";
            needDialogButtons = true;
        }
        if (tags != null && tags.contains("need_controller")) {
            if (!tipString.isEmpty())
                tipString += "<br>";
            tipString += "· 该游戏需要<font color=\"#00b4b4\">游戏手柄</font>才能正常游戏";
        }
        // The tag and the OpenGL version check share one line; else-if keeps it from appearing
        // twice.
        if (tags != null && tags.contains("bad_compatibility")) {
            if (!tipString.isEmpty())
                tipString += "<br>";
            tipString += "· 该游戏<font color=\"#00b4b4\">兼容性较差</font>，部分机型无法游戏";
        } else if (game.m_downloadPack.mOpenglVersion.intValue() > DeviceInfo.getOpenglVersion()) {
            if (!tipString.isEmpty())
                tipString += "<br>";
            tipString += "· 该游戏<font color=\"#00b4b4\">兼容性较差</font>，部分机型无法游戏";
        }
        if (game.m_downloadPack.mWarningMsg != null && !game.m_downloadPack.mWarningMsg.isEmpty()) {
            if (!tipString.isEmpty())
                tipString += "<br>";
            tipString += "· " + game.m_downloadPack.mWarningMsg;
        }
        if (!tipString.isEmpty() && bInstall == false){
            final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            LayoutInflater inflater = LayoutInflater.from(activity);
            View layout = inflater.inflate(R.layout.dialog_tip, null);
            builder.setView(layout);
            builder.setCancelable(true);
            final AlertDialog dialog = builder.create();
            dialog.show();

            TextView dialog_tip = (TextView) layout.findViewById(R.id.dialog_title);
            if (dialog_tip != null) {
                dialog_tip.setText(Html.fromHtml(tipString));
            }
            // Two buttons: one closes the dialog, the other opens AppToolsActivity. The single
            // button is hidden.
            if (needDialogButtons) { // ok button, second button
                Button button = (Button) layout.findViewById(R.id.dialog_single_btn);
                if (button != null)
                    button.setVisibility(View.GONE);

                layout.findViewById(R.id.dialog_btns_group).setVisibility(View.VISIBLE);
                Button btn = (Button) layout.findViewById(R.id.dialog_positive_btn);
                btn.setText("知道了");
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                btn = (Button) layout.findViewById(R.id.dialog_negative_btn);
                btn.setText("查看辅助工具");
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        Intent intent = new Intent(activity, AppToolsActivity.class);
                        activity.startActivity(intent);
                    }
                });
            } else {
                // Otherwise only the single close button is shown.
                layout.findViewById(R.id.dialog_btns_group).setVisibility(View.GONE);
                Button button = (Button) layout.findViewById(R.id.dialog_single_btn);
                button.setVisibility(View.VISIBLE);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
        }
    }
}
