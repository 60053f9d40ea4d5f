/*
 * Runs as a transparent activity that performs one QQ or QZone share from intent extras, then
 * closes. onCreate chooses a web-page share when title, detail and shareURL are all present, and
 * otherwise an image-only share. isTimeline routes either share to QZone. Each share method
 * creates the Tencent instance and a listener that reports completion, cancellation or error to
 * ShareHelper and finishes the activity. onActivityResult hands the QQ app's result back to the
 * SDK using that stored listener.
 */
package com.netease.gamecenter.share.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.netease.gamecenter.R;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

import unnamed.Logger2;
import unnamed.ShareHelper;
import unnamed.ShareResult;

public class QQShareActivity extends AppCompatActivity {
  /**
   * Set by whichever share method runs, and kept so onActivityResult can pass the same listener
   * back to the SDK.
   */
  private IUiListener shareListener;
  private Tencent tencent;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_transparent);

    Intent intent = getIntent();
    String title = intent.getStringExtra("title");
    String detail = intent.getStringExtra("detail");
    String imageFile = intent.getStringExtra("imageFile");
    String shareURL = intent.getStringExtra("shareURL");
    boolean isTimeline = intent.getBooleanExtra("isTimeline", false);
    // Missing any one of the three extras falls back to an image-only share, even when some text
    // extras were supplied.
    if (title != null && detail != null && shareURL != null) {
      shareWebPage(this, title, detail, imageFile, shareURL, isTimeline);
    } else {
      shareImageToQQ(this, imageFile, isTimeline);
    }

  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Results are only forwarded once a share method has created the instance.
    if (tencent != null) {
      Tencent.onActivityResultData(requestCode, resultCode, data, shareListener);
    }
  }

  private void shareImageToQQ(Activity activity, String imagePath, boolean toQZone) {
    tencent = createTencent(activity);

    // All three callbacks end by finishing the activity, so each share launch closes this screen
    // exactly once through the listener.
    shareListener = new IUiListener() {
      @Override
      public void onComplete(Object o) {
        Logger2.d("YPW Share", "QQ share complete");
        ShareHelper.completeShare();
        QQShareActivity.this.finish();
      }

      @Override
      public void onCancel() {
        Logger2.d("YPW Share", "QQ share canceled");
        ShareHelper.cancelShare();
        QQShareActivity.this.finish();
      }

      @Override
      public void onError(UiError uiError) {
        ShareResult result =
            new ShareResult(uiError.errorCode, uiError.errorMessage, uiError.errorDetail);
        Logger2.d("YPW Share", "QQ share error (" + result.toString() + ")");
        ShareHelper.reportShareError(result);
        QQShareActivity.this.finish();
      }
    };

    Bundle params = new Bundle();
    // An image-only share to QZone is never sent. The error callback is called directly with code
    // -6, which reports the error and finishes the activity.
    if (toQZone) {
      shareListener.onError(new UiError(-6, "不支持分享纯图到QQ空间", "不支持分享纯图到QQ空间"));
    } else {
      params.putInt("req_type", 5);
      params.putString("imageLocalUrl", imagePath);
      params.putInt("cflag", 2);
      tencent.shareToQQ(activity, params, shareListener);
    }
  }

  private void shareWebPage(Activity activity, String title, String detail, String imagePath,
      String shareURL, boolean toQZone) {
    tencent = createTencent(activity);

    shareListener = new IUiListener() {
      @Override
      public void onComplete(Object o) {
        Logger2.d("YPW Share", "QQ share complete");
        ShareHelper.completeShare();
        QQShareActivity.this.finish();
      }

      @Override
      public void onCancel() {
        Logger2.d("YPW Share", "QQ share canceled");
        ShareHelper.cancelShare();
        QQShareActivity.this.finish();
      }

      @Override
      public void onError(UiError uiError) {
        ShareResult result =
            new ShareResult(uiError.errorCode, uiError.errorMessage, uiError.errorDetail);
        Logger2.d("YPW Share", "QQ share error (" + result.toString() + ")");
        ShareHelper.reportShareError(result);
        QQShareActivity.this.finish();
      }
    };

    Bundle params = new Bundle();
    // The QZone and QQ branches use the same request type, but QZone takes imageUrl as a string
    // list while QQ takes a single string.
    if (toQZone) {
      params.putInt("req_type", 1);
      params.putString("title", title);
      params.putString("summary", detail);
      params.putString("targetUrl", shareURL);
      ArrayList<String> urls = new ArrayList<String>();
      urls.add(imagePath);
      params.putStringArrayList("imageUrl", urls);
      tencent.shareToQzone(activity, params, shareListener);
    } else {
      params.putInt("req_type", 1);
      params.putString("title", title);
      params.putString("summary", detail);
      params.putString("targetUrl", shareURL);
      params.putString("imageUrl", imagePath);
      params.putInt("cflag", 2);
      tencent.shareToQQ(activity, params, shareListener);
    }
  }

  /** True when QQ is installed in version 4.1 or later. */
  public static boolean isQQInstalled(Context context) {
    // The version check uses only the first two dot-separated numbers. For "4.1.2" it parses 4 and
    // 1, giving true. "4.0" gives false and "5.0" gives true. A missing package leaves pi null, so
    // the result is false.
    PackageManager pm = context.getPackageManager();
    boolean installed = false;
    PackageInfo pi = null;
    try {
      pi = pm.getPackageInfo("com.tencent.mobileqq", 0);
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    if (pi != null) {
      String versionName = pi.versionName;
      // A versionName without a dot, with non-numeric parts or equal to null throws inside this
      // block, and the catch leaves installed false.
      try {
        String[] versionNums = versionName.split("\\.");
        int mainVersion = Integer.parseInt(versionNums[0]);
        int subVersion = Integer.parseInt(versionNums[1]);
        if (mainVersion > 4 || (mainVersion == 4 && subVersion >= 1)) {
          installed = true;
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    return installed;
  }

  public static Tencent createTencent(Context context) {
    // Every call creates the instance through the SDK using the QQ app id from the shared platform
    // config.
    return Tencent.createInstance(ShareHelper.getPlatformConfig().getQqAppId(), context);
  }
}
