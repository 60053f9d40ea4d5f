/*
 * Sends images or web pages to WeChat through its open SDK. Each share builds a fresh IWXAPI
 * registered with the app id from ShareHelper's platform config and wraps a media object in a
 * WXMediaMessage. It then sends that as a SendMessageToWX request whose scene is the timeline when
 * isMoment is true and a chat session otherwise.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WeChatShare {

    public static void shareImage(Context context, String imageUrl, boolean isMoment) {
        IWXAPI api = createWeChatApi(context);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        WXMediaMessage msg = new WXMediaMessage();
        WXImageObject imgObj = new WXImageObject();
        // imageUrl is stored as the image object's imagePath rather than being loaded here.
        imgObj.imagePath = imageUrl;
        msg.mediaObject = imgObj;
        // The current time in milliseconds serves as the request's transaction string.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = isMoment ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }

    public static void shareWebpage(Context context, String title, String description, String imageUrl, String url, boolean isMoment) {
        IWXAPI api = createWeChatApi(context);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        WXMediaMessage msg = new WXMediaMessage();
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        msg.mediaObject = webpage;
        msg.title = title;
        msg.description = description;
        req.transaction = String.valueOf(System.currentTimeMillis());
        // The thumbnail is optional: when decodeScaledBitmap returns null, the page is sent
        // without thumbData.
        Bitmap bmp = ShareImages.decodeScaledBitmap(imageUrl);
        if (bmp != null) {
            msg.thumbData = ShareImages.bitmapToJpegBytes(bmp, true);
        }

        req.message = msg;
        req.scene = isMoment ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }

    public static boolean isWeChatInstalled(Activity activity) {
        IWXAPI api = createWeChatApi(activity);

        return api.isWXAppInstalled();
    }

    /**
     * Each method in this class calls this, so every share and install check creates and registers
     * a new API object.
     */
    public static IWXAPI createWeChatApi(Context context) {
        String id = ShareHelper.getPlatformConfig().getWeixinAppId();

        IWXAPI api = WXAPIFactory.createWXAPI(context, id, false);
        api.registerApp(id);
        return api;
    }
}
