/*
 * Drives sharing to the social platforms and the copy-link action through static state shared by
 * all callers. A show method stores the activity (weakly), the content and a function that
 * produces a file for a platform. It then opens a SharePanel listing the platforms whose ids
 * PlatformConfig holds. shareTo later reads that state, obtains the file, writes its path into the
 * content's image url and sends the content to the chosen platform. The outcome methods report a
 * trace event from the stored platform and content and then reset the state, which holds one share
 * at a time.
 */
package unnamed;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;

import com.netease.gamecenter.share.SharePlatform;
import com.netease.gamecenter.share.content.BaseContent;
import com.netease.gamecenter.share.platform.QQShareActivity;
import com.netease.gamecenter.share.platform.WBShareActivity;
import com.netease.ypw.android.business.activity.BaseActivity;

import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ShareHelper {

    /**
     * Kept so showPinnedPopup and dismissPinnedPopup can reach the panel made by
     * showFileShareDialog; showPlatformPicker does not store its panel.
     */
    private static SharePanel pinnedPopup;

    /**
     * Weak so a held share does not keep a finished activity alive; readers must check for a null
     * get().
     */
    private static WeakReference<BaseActivity> activityRef;
    private static BaseContent content;
    private static Function<SharePlatform, SingleSource<File>> fileMapper;
    /**
     * Set by shareTo and read by reportStatistics; reset clears it.
     */
    private static SharePlatform platform;
    public static String shareTitle;

    private static PlatformConfig platformConfig = PlatformConfig.getInstance();

    public static PlatformConfig getPlatformConfig() {
        return platformConfig;
    }

    /**
     * Passing null restores the shared default config.
     */
    public static void setPlatformConfig(PlatformConfig platformConfig) {
        if (platformConfig != null) {
            ShareHelper.platformConfig = platformConfig;
        } else {
            ShareHelper.platformConfig = PlatformConfig.getInstance();
        }
    }

    public static void showShareDialog(BaseActivity activity, DetailedContent content, Function<SharePlatform, SingleSource<File>> fileMapper) {
        ShareHelper.showPlatformPicker(activity, content, fileMapper);
    }

    public static void showFileShareDialog(BaseActivity activity, ShareContent content,
                                           Function<SharePlatform, SingleSource<File>> fileMapper) {
            showPinnedPlatformPicker(activity, content, fileMapper);
    }

    private static void showPlatformPicker(BaseActivity activity, BaseContent content,
                                           Function<SharePlatform, SingleSource<File>> fileMapper) {
        // Overwrites any state left by an earlier dialog.
        ShareHelper.activityRef = new WeakReference<>(activity);
        ShareHelper.content = content;
        ShareHelper.fileMapper = fileMapper;

        SharePanel share = new SharePanel(activity);
        // Game or square content gets the full list; other content gets the list without the link
        // entry.
        SharePlatform[] platforms = content.isGameOrSquare() ?
                SharePlatform.compeleteList() : SharePlatform.noLinkList();
        ArrayList<SharePlatform> list = new ArrayList<>();
        // Platforms without a configured id are dropped, so with the default config only LINK
        // stays, when the chosen list contains it.
        for (SharePlatform platform : platforms) {
            if (ShareHelper.platformConfig.isPlatformConfigured(platform)) {
                list.add(platform);
            }
        }
        share.setPlatforms(list);
        share.showAtLocation((View) activity.findViewById(android.R.id.content), Gravity.BOTTOM, 0, 0);
    }

    private static void showPinnedPlatformPicker(BaseActivity activity, BaseContent content,
                                                 Function<SharePlatform, SingleSource<File>> fileMapper) {
        ShareHelper.activityRef = new WeakReference<>(activity);
        ShareHelper.content = content;
        ShareHelper.fileMapper = fileMapper;

        pinnedPopup = new SharePanel(activity);
        // Here the choice is reversed: share-type content gets the list without QZone and link,
        // and other content gets the full list.
        SharePlatform[] platforms = content.isShareType() ?
                SharePlatform.noQZoneAndLinkList() : SharePlatform.compeleteList();
        ArrayList<SharePlatform> list = new ArrayList<>();
        for (SharePlatform platform : platforms) {
            if (ShareHelper.platformConfig.isPlatformConfigured(platform)) {
                list.add(platform);
            }
        }
        pinnedPopup.setPlatforms(list);

        pinnedPopup.showAtLocation((View) activity.findViewById(android.R.id.content), Gravity.BOTTOM, 0, 0);
    }

    /**
     * Checks that each platform's client app is installed on the device; LINK needs nothing and
     * any other value gives false.
     */
    public static boolean isPlatformAvailable(Activity activity, SharePlatform platform) {
        switch (platform) {
            case WEIXIN:
            case WEIXIN_TIMELINE:
                return WeChatShare.isWeChatInstalled(activity);

            case YIXIN:
            case YIXIN_TIMELINE:
                return YixinShare.isYixinInstalled(activity);

            case QQ:
            case QZONE:
                return QQShareActivity.isQQInstalled(activity);

            case SINA_WEIBO:
                return WBShareActivity.isWeiboInstalled(activity);

            case LINK:
                return true;

            default:
                return false;
        }
    }

    public static void shareTo(final SharePlatform platform) {
        // The weak reference may already be cleared, or reset may have run. A missing activity,
        // non-ShareContent content or a missing mapper therefore ends the share by clearing the
        // state.
        final Activity activity = activityRef != null ? activityRef.get() : null;

        if (activity == null || !(content instanceof ShareContent) || fileMapper == null) {
            reset();
            return;
        }
        // Stored before the file is requested so the statistics sent by the outcome methods can
        // name the platform.
        ShareHelper.platform = platform;

        // fileMapper turns the chosen platform into a Single of the file to share; subscribing and
        // observing on the main thread keeps the platform calls below on the UI thread.
        Single.just(platform)
                .flatMap(fileMapper)
                .subscribeOn(AndroidSchedulers.mainThread())
                .unsubscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<File>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(File file) {
                        onFileReady(file);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed file request ends the share without reporting any statistics.
                        reset();
                    }

                    public void onFileReady(File file) {
                        // Checked again because the activity may have been destroyed, or the state
                        // reset, while the file was produced.
                        Activity activity = activityRef != null ? activityRef.get() : null;
                        if (activity != null && content instanceof ShareContent) {
                            ((ShareContent) content).setImageUrl(file.getAbsolutePath());

                            // This switch uses the shareTo parameter, which shadows the static
                            // field of the same name. The local file path has just replaced the
                            // content's image url, which the platform methods pass on as the
                            // image.
                            switch (platform) {
                                case WEIXIN:
                                    shareToWeixin(activity, content, false);
                                    break;

                                case WEIXIN_TIMELINE:
                                    shareToWeixin(activity, content, true);
                                    break;

                                case YIXIN:
                                    shareToYixin(activity, content, false);
                                    break;

                                case YIXIN_TIMELINE:
                                    shareToYixin(activity, content, true);
                                    break;

                                case QQ:
                                    shareToQQ(activity, content, false);
                                    break;

                                case QZONE:
                                    shareToQQ(activity, content, true);
                                    break;

                                case SINA_WEIBO:
                                    shareToWeibo(activity, content);
                                    break;

                                case LINK:
                                    copyLink(activity, content);
                                    break;

                                default:
                                    break;
                            }
                        } else {
                            reset();
                        }
                    }
                });
    }

    public static void showPinnedPopup(BaseActivity activity) {
        View decor = activity.findViewById(android.R.id.content);
        // Reuses the panel from the last showFileShareDialog call, so that call must have run
        // first.
        pinnedPopup.showAtLocation(decor, Gravity.BOTTOM, 0, 0);
    }

    public static void dismissPinnedPopup() {
        pinnedPopup.dismiss();
    }

    public static void reset() {
        ShareHelper.activityRef = null;
        ShareHelper.content = null;
        ShareHelper.fileMapper = null;
        ShareHelper.platform = null;
    }

    /**
     * Maps share outcomes to reportStatistics action codes: 0 on start, 1 on cancel, and 2 with
     * the result's code and message.
     */
    private static final ShareListener shareCallback = new ShareListener() {
        @Override
        public void onShareStart() {
            reportStatistics(0, 0, null);
        }

        @Override
        public void onShareCancel() {
            reportStatistics(1, 0, null);
        }

        @Override
        public void onShareResult(ShareResult result) {
            reportStatistics(2, result.code, result.message);
        }

    };

    /**
     * Each outcome method reports before reset because reportStatistics reads the stored platform
     * and content, which reset sets to null.
     */
    public static void cancelShare() {
        shareCallback.onShareCancel();
        ShareHelper.reset();
    }

    public static void completeShare() {
        // The finished share is reported as action 0 through onShareStart.
        shareCallback.onShareStart();
        ShareHelper.reset();
    }

    public static void reportShareError(ShareResult shareResult) {
        shareCallback.onShareResult(shareResult);
        ShareHelper.reset();
    }

    private static void reportStatistics(int action, int errorCode, String message) {
        // Only DetailedContent contributes a description; other content sends an empty string.
        TraceManager.getInstance().traceShare(
                platform.getPlatName(), content.contentType.getValue(), content.gameId,
                content.getCode(),
                (content instanceof DetailedContent) ? ((DetailedContent) content).description : "",
                action, errorCode, message);
    }

    /**
     * DetailedContent sends title, url, image path and description as extras of the Weibo share
     * activity. PlainContent sends only the image, and any other content type starts nothing.
     */
    private static void shareToWeibo(Activity activity, BaseContent content) {
        if (content instanceof DetailedContent) {
            DetailedContent c = (DetailedContent) content;
            Intent intent = new Intent(activity, WBShareActivity.class);
            intent.putExtra("title", c.title);
            intent.putExtra("detail", c.url);
            intent.putExtra("imageFile", c.imageUrl);
            intent.putExtra("shareURL", c.description);
            activity.startActivity(intent);
        } else if (content instanceof PlainContent) {
            PlainContent c = (PlainContent) content;
            Intent intent = new Intent(activity, WBShareActivity.class);
            intent.putExtra("imageFile", c.imageUrl);
            activity.startActivity(intent);
        }
    }

    private static void shareToQQ(Activity activity, BaseContent content, boolean toTimeline) {
        if (content instanceof DetailedContent) {
            DetailedContent c = (DetailedContent) content;
            Intent intent = new Intent(activity, QQShareActivity.class);
            intent.putExtra("title", c.title);
            intent.putExtra("detail", c.url);
            intent.putExtra("imageFile", c.imageUrl);
            intent.putExtra("shareURL", c.description);
            // True for the QZONE case in shareTo; false means a QQ chat share.
            intent.putExtra("isTimeline", toTimeline);
            activity.startActivity(intent);
        } else if (content instanceof PlainContent) {
            PlainContent c = (PlainContent) content;
            Intent intent = new Intent(activity, QQShareActivity.class);
            intent.putExtra("imageFile", c.imageUrl);
            intent.putExtra("isTimeline", toTimeline);
            activity.startActivity(intent);
        }
    }

    /**
     * toTimeline is true for the WEIXIN_TIMELINE case; DetailedContent is shared as a webpage and
     * PlainContent as an image only.
     */
    private static void shareToWeixin(Context context, BaseContent content, boolean toTimeline) {
        if (content instanceof DetailedContent) {
            DetailedContent c = (DetailedContent) content;
            WeChatShare.shareWebpage(context, c.title, c.url, c.imageUrl, c.description, toTimeline);
        } else if (content instanceof PlainContent) {
            PlainContent c = (PlainContent) content;
            WeChatShare.shareImage(context, c.imageUrl, toTimeline);
        }
    }

    /**
     * Mirrors shareToWeixin, using the Yixin share helper.
     */
    private static void shareToYixin(Context context, BaseContent content, boolean toTimeline) {
        if (content instanceof DetailedContent) {
            DetailedContent c = (DetailedContent) content;
            YixinShare.shareWebpage(context, c.title, c.url, c.imageUrl, c.description, toTimeline);
        } else if (content instanceof PlainContent) {
            PlainContent c = (PlainContent) content;
            YixinShare.shareImage(context, c.imageUrl, toTimeline);
        }
    }

    /**
     * Only DetailedContent can be copied. Its description is placed on the clipboard and a
     * notification reports success, or an error when no clipboard service is returned.
     */
    private static void copyLink(Activity activity, BaseContent content) {
        if (content instanceof DetailedContent) {
            DetailedContent c = (DetailedContent) content;
            ClipboardManager manager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            if (manager != null) {
                manager.setPrimaryClip(ClipData.newPlainText("YPW", c.description));
                NotificationPopup.showNotification(activity, "复制链接成功");
            } else {
                NotificationPopup.showError(activity, "复制链接失败，请稍后重试");
            }
        }
    }

}
