/*
 * Sends images or web pages to Yixin through its SDK, following the same steps as WeChatShare. It
 * builds an IYXAPI registered with the Yixin app id from ShareHelper's platform config, wraps
 * image or web page data in a YXMessage, and sends it as a SendMessageToYX request. scene is 1
 * when isMoment is true and 0 otherwise.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import im.yixin.sdk.api.IYXAPI;
import im.yixin.sdk.api.SendMessageToYX;
import im.yixin.sdk.api.YXAPIFactory;
import im.yixin.sdk.api.YXImageMessageData;
import im.yixin.sdk.api.YXMessage;
import im.yixin.sdk.api.YXWebPageMessageData;
import im.yixin.sdk.util.BitmapUtil;

public class YixinShare {
    public static void shareImage(Context context, String imageUrl, boolean isMoment) {
        IYXAPI api = createYixinApi(context);
        SendMessageToYX.Req req = new SendMessageToYX.Req();
        YXMessage message = new YXMessage();
        // The image is decoded here from the file at imageUrl. BitmapFactory.decodeFile returns
        // null when the file is missing or cannot be decoded, and that result is passed to the
        // message data as it is.
        YXImageMessageData messageData = new YXImageMessageData(BitmapFactory.decodeFile(imageUrl));
        message.messageData = messageData;
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = message;
        req.scene = isMoment ? 1 : 0;
        api.sendRequest(req);
    }

    public static void shareWebpage(Context context, String title, String description, String imageUrl, String url, boolean isMoment) {
        IYXAPI api = createYixinApi(context);

        SendMessageToYX.Req req = new SendMessageToYX.Req();
        YXMessage message = new YXMessage();
        YXWebPageMessageData mediaObject = new YXWebPageMessageData(url);
        message.messageData = mediaObject;
        message.title = title;
        message.description = description;
        req.transaction = String.valueOf(System.currentTimeMillis());
        // Thumbnail bytes come from the SDK's BitmapUtil; when decoding fails, the page is sent
        // without thumbData.
        Bitmap bmp = ShareImages.decodeScaledBitmap(imageUrl);
        if (bmp != null) {
            message.thumbData = BitmapUtil.bmpToByteArray(bmp, true);
        }

        req.message = message;
        req.scene = isMoment ? 1 : 0;
        api.sendRequest(req);
    }

    public static boolean isYixinInstalled(Activity activity) {
        IYXAPI api = createYixinApi(activity);

        return api.isYXAppInstalled();
    }

    /**
     * The app id goes to the factory, so registerApp takes no argument here, unlike the WeChat
     * call.
     */
    public static IYXAPI createYixinApi(Context context) {
        String id = ShareHelper.getPlatformConfig().getYixinAppId();

        IYXAPI api = YXAPIFactory.createYXAPI(context, id);
        api.registerApp();

        return api;
    }
}
