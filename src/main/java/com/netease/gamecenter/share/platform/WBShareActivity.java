/*
 * Runs as a transparent activity that sends one Weibo share and reports its outcome to
 * ShareHelper. onCreate registers the app and sends either a web-page message or an image-only
 * message. When the activity is being recreated, it instead reads the response from the launching
 * intent. A response from Weibo arrives through onNewIntent, goes to onResponse, gets reported and
 * finishes the activity. onResume treats returning here without any response as a cancel, tracked
 * by the responded and firstResume flags.
 */
package com.netease.gamecenter.share.platform;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.netease.gamecenter.R;
import com.sina.weibo.sdk.WeiboAppManager;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.utils.Utility;

import unnamed.Logger2;
import unnamed.ShareHelper;
import unnamed.ShareImages;
import unnamed.ShareResult;

public class WBShareActivity extends AppCompatActivity implements IWeiboHandler.Response {
  private IWeiboShareAPI weiboApi;
  /**
   * Set only in onResponse, so onResume can tell a delivered result from the user simply coming
   * back.
   */
  private boolean responded = false;
  /**
   * Lets onResume skip the resume that directly follows onCreate, before Weibo has been opened.
   */
  private boolean firstResume = true;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_transparent);

    weiboApi = createWeiboApi(this);
    // Registration runs before both sending and response handling, since both paths below use this
    // API.
    weiboApi.registerApp();
    // On recreation the share is not sent again; the existing intent is checked for a Weibo
    // response instead.
    if (savedInstanceState != null) {
      weiboApi.handleWeiboResponse(getIntent(), this);
      return;
    }

    Intent intent = getIntent();
    String imagePath = intent.getStringExtra("imageFile");
    String title = intent.getStringExtra("title");
    String detail = intent.getStringExtra("detail");
    String shareURL = intent.getStringExtra("shareURL");
    if (title != null && detail != null && shareURL != null) {
      // The title is prefixed onto the description text, so "Game" and "Great fun" become "Game
      // Great fun". That text is also the default post text.
      shareWebpage(title, title + " " + detail, imagePath, shareURL);
    } else {
      shareImage(imagePath);
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Coming back without a Weibo response counts as a cancelled share.
    if (!responded && !firstResume) {
      ShareHelper.cancelShare();
      // Android calls onNewIntent before onResume when an intent is delivered to a running
      // activity, so a response sets responded before this check runs.
      finish();
    }
    firstResume = false;
  }

  private void shareImage(String imagePath) {
    // If decoding yields null, the message is sent with no image object attached.
    Bitmap image = BitmapFactory.decodeFile(imagePath);
    ImageObject imageObject = null;
    if (image != null) {
      imageObject = new ImageObject();
      imageObject.setImageObject(image);
    }

    WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
    if (imageObject != null) {
      weiboMessage.imageObject = imageObject;
    }

    SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
    // The current time in milliseconds, as a string, serves as the request's transaction id.
    request.transaction = String.valueOf(System.currentTimeMillis());
    request.multiMessage = weiboMessage;
    weiboApi.sendRequest(this, request);
  }

  private void shareWebpage(String title, String detail, String imagePath, String shareURL) {
    Bitmap image = BitmapFactory.decodeFile(imagePath);
    Bitmap thumbImage = ShareImages.decodeScaledBitmap(imagePath);
    ImageObject imageObject = null;
    if (image != null) {
      imageObject = new ImageObject();
      imageObject.setImageObject(image);
    }

    WebpageObject mediaObject = new WebpageObject();
    // Each web-page object gets a fresh GUID as its identifier.
    mediaObject.identify = Utility.generateGUID();
    // The scaled thumbnail is attached only when decoding it succeeded.
    if (thumbImage != null) {
      mediaObject.setThumbImage(thumbImage);
    }
    mediaObject.title = title;
    mediaObject.description = detail;
    mediaObject.actionUrl = shareURL;
    mediaObject.defaultText = detail;

    WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
    if (imageObject != null) {
      weiboMessage.imageObject = imageObject;
    }
    weiboMessage.mediaObject = mediaObject;

    SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
    request.transaction = String.valueOf(System.currentTimeMillis());
    request.multiMessage = weiboMessage;
    weiboApi.sendRequest(this, request);
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    weiboApi.handleWeiboResponse(intent, this);
  }

  @Override
  public void onResponse(BaseResponse baseResponse) {
    responded = true;
    // Code 0 counts as success and 1 as cancel. Code 2 and any unlisted code are reported as
    // errors, with errMsg used as both message and detail.
    switch (baseResponse.errCode) {
      case 0:
        Logger2.d("YPW Share", "weibo share complete");
        ShareHelper.completeShare();
        break;
      case 1:
        Logger2.d("YPW Share", "weibo share canceled");
        ShareHelper.cancelShare();
        break;
      case 2:
      default:
        ShareResult shareResult =
            new ShareResult(baseResponse.errCode, baseResponse.errMsg, baseResponse.errMsg);
        Logger2.d("YPW Share", "weibo share error (" + shareResult.toString() + ")");
        ShareHelper.reportShareError(shareResult);
        break;
    }
    // Every branch ends here, so one response always closes the activity.
    finish();
  }

  public static boolean isWeiboInstalled(Context context) {
    WeiboAppManager.WeiboInfo weiboInfo =
        WeiboAppManager.getInstance(context).getWeiboInfo();
    // True only when Weibo app info is found and reports itself legal.
    return (weiboInfo != null && weiboInfo.isLegal());
  }

  private static IWeiboShareAPI createWeiboApi(Context context) {
    // The API is created with the Weibo app id from the shared platform config.
    return WeiboShareSDK.createWeiboAPI(context, ShareHelper.getPlatformConfig().getWeiboAppId());
  }
}
