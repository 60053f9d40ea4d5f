/*
 * Runs a live camera barcode scanner over a 200 dp square drawn at the vertical centre of the
 * display, with an animated sweep line and a flash toggle. Each decoded text is handed to
 * ScanResultActivity. Camera use is gated by runtime permission: the cameraPermissionGranted and
 * scanning flags let onResume and onPause start or stop the camera only when that is allowed and
 * needed. A refusal opens a dialog that leads to the system settings page, and the return from
 * there is recognised by a rising request code and checked again. A gallery pick goes through
 * onActivityResult and cropHandler to a square crop, and the cropped bitmap is then given to the
 * scanner view.
 */
package com.netease.gamecenter.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Html;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.zxing.Result;
import com.netease.gamecenter.R;
import com.netease.ypw.android.barcodescanner.zxing.ZXingScannerView;
import com.netease.ypw.android.business.activity.SecondaryBaseActivity;

import rx.functions.Action1;

import unnamed.DensityUtils;
import unnamed.IconUtils;
import unnamed.ImageHelper;
import unnamed.Logger3;
import unnamed.PermissionRequester;
import unnamed.TipDialogs;

public class ScanActivity extends SecondaryBaseActivity implements ZXingScannerView.ResultHandler {

    private ImageView backButton;

    private ZXingScannerView scannerView;

    private View flashButton;

    /**
     * Built lazily on the first refusal and reused after that, so repeated refusals never stack up
     * dialogs.
     */
    private Dialog permissionDialog;

    // 是否拥有相机权限
    private boolean cameraPermissionGranted = false;

    // 是否在扫描中
    private boolean scanning = false;

    // 闪光灯是否开启
    private boolean flashOn = false;

    // 申请权限界面请求码记数器
    private int permissionSettingsRequestCode = 100;

    @Override
    public String getScreenName() {
        return "qrcode_sacn";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);
        String title = getResources().getString(R.string.scan_title);
        Drawable backIcon = IconUtils.getTintedDrawableById(R.drawable.icon_72_goback, R.color.ColorIconSecondary);
        // The back icon and the right text button are read from base-class fields right after
        // initAppBar. The text button is later wired to open the gallery picker.
        initAppBar(R.id.activity_scan_appbar, backIcon, title, null, null, null, "从相册选择");
        backButton = appBarIcon;
        View rightTextButton = appBarTextButton;

        scannerView = (ZXingScannerView)findViewById(R.id.scanview);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        // Places the scan square at the vertical centre, with top as its upper edge. For example,
        // a 1920 px display and a size of 600 px give top = (1920 - 600) / 2 = 660.
        int height = getWindowManager().getDefaultDisplay().getHeight();
        int size = DensityUtils.dpToPx(200);
        int top = (height - size)/2;

        View intro = findViewById(R.id.intro);
        RelativeLayout.LayoutParams introParams = (RelativeLayout.LayoutParams)intro.getLayoutParams();
        // The hint text sits 24 dp above the square's upper edge.
        introParams.topMargin = top - DensityUtils.dpToPx(24);
        intro.setLayoutParams(introParams);

        flashButton = findViewById(R.id.flash);
        flashButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips the state, applies it to the camera and mirrors it in the button's
                // selected state. startScanning reapplies flashOn, so the choice survives a pause
                // and resume.
                flashOn = !flashOn;
                scannerView.setFlash(flashOn);
                flashButton.setSelected(flashOn);
            }
        });
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)flashButton.getLayoutParams();
        // Puts the flash button 24 dp below the square's lower edge. With top 660, size 600 and 24
        // dp as 72 px, that is 660 + 600 + 72 = 1332.
        params.topMargin = top + size + DensityUtils.dpToPx(24);
        flashButton.setLayoutParams(params);

        rightTextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 1 is matched by case 1 in onActivityResult.
                ImageHelper.pickImage(ScanActivity.this, 1);
            }
        });

        ImageView cursor = (ImageView)findViewById(R.id.line);
        RelativeLayout.LayoutParams cursorParams = (RelativeLayout.LayoutParams)cursor.getLayoutParams();
        // The sweep line starts 20 dp above the square and is as wide as the square.
        cursorParams.topMargin = top -  DensityUtils.dpToPx(20);
        cursorParams.width = size;

        // Moves the line down by size minus 10 dp at a constant speed over 2 s, then jumps back
        // and repeats without end.
        TranslateAnimation up = new TranslateAnimation(0, 0,0, size - DensityUtils.dpToPx(10));
        up.setRepeatCount(Animation.INFINITE);
        up.setRepeatMode(Animation.RESTART);
        up.setInterpolator(new LinearInterpolator());
        up.setDuration(2000);
        cursor.startAnimation(up);
        cursor.setLayoutParams(cursorParams);

        // 开始进行权限申请
        requestCameraPermission();
    }

    private void requestCameraPermission() {
        // Before Android M, permissions are granted at install, so only the flag is set here;
        // onResume, which runs after onCreate, then starts the camera.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Logger3.d("YPW Permission", "Try to get CAMERA permission");
            PermissionRequester pr = new PermissionRequester(this);
            pr.request(Manifest.permission.CAMERA).subscribe(new Action1<Boolean>() {
                @Override
                public void call(Boolean granted) {
                    Logger3.d("YPW Permission", "Get CAMERA permission result: " + granted);
                    // The answer can arrive at any time. If the activity is paused, the set flag
                    // lets the next onResume start scanning instead.
                    if (granted) {
                        cameraPermissionGranted = true;
                        // 如果Activity没有挂起，则触发
                        if (!isPaused()) {
                            startScanning();
                        }
                    } else {
                        showPermissionDialog();
                    }
                }
            });
        } else {
            cameraPermissionGranted = true;
        }
    }

    /**
     * Runs only on return from the settings page. It checks without prompting and starts the
     * camera directly. Because startScanning sets scanning, the onResume that follows does not
     * start the camera a second time.
     */
    private void checkCameraPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 检查权限
            Logger3.d("YPW Permission", "Check CAMERA permission");
            PermissionRequester pr = new PermissionRequester(this);
            boolean granted = pr.isGranted(Manifest.permission.CAMERA);
            if (granted) {
                cameraPermissionGranted = true;
                startScanning();
            } else {
                Logger3.d("YPW Permission", "Permission CAMERA is not granted.");
                showPermissionDialog();
            }
        } else {
            startScanning();
        }
    }

    private void showPermissionDialog() {
        if (permissionDialog == null) {
            CharSequence message = Html.fromHtml("为了保证您能正常使用，请在设置-应用-游品位-权限中开启<font color=\"#00b4b4\">相机</font>权限");
            permissionDialog = TipDialogs.createTipDialog(ScanActivity.this, "权限申请", message , "取消", "去设置", new TipDialogs.TipDialogListener() {
                @Override
                public void onCancel() {
                    // Without the camera the screen has no use, so cancelling closes it.
                    permissionDialog.dismiss();
                    finish();
                }

                @Override
                public void onConfirm() {
                    permissionDialog.dismiss();
                    Uri packageURI = Uri.parse("package:" + getPackageName());
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                    // The code is raised before each trip to settings, and onActivityResult
                    // compares against the latest value. Starting at 100 keeps it clear of the
                    // gallery (1) and crop (2) codes.
                    permissionSettingsRequestCode++;
                    startActivityForResult(intent, permissionSettingsRequestCode);
                }
            });
        }
        permissionDialog.show();
    }

    private void startScanning() {
        // The handler is registered before the camera starts so that early results have a
        // receiver. Flash and autofocus are set once the camera is open.
        scannerView.setResultHandler(this);// Register ourselves as a handler for scan results.
        scannerView.startCamera();         // Start camera
        scannerView.setFlash(flashOn);
        scannerView.setAutoFocus(true);
        scanning = true;
    }

    private void stopScanning() {
        scannerView.stopCamera();          // Stop camera on pause
        scanning = false;
    }

    @Override
    public void onResume() {
        Logger3.d("YPW Permission", "onResume");
        // Starts only when the camera is permitted and not already running, for example after
        // checkCameraPermission has already started it during onActivityResult.
        if (cameraPermissionGranted) {
            if (!scanning) {
                startScanning();
            }
        }

        super.onResume();
    }

    @Override
    public void onPause() {
        Logger3.d("YPW Permission", "onPause");
        // Releases the camera whenever the activity leaves the foreground, including when the
        // result screen covers it.
        if (scanning) {
            stopScanning();
        }
        super.onPause();
    }

    @Override
    public void handleResult(Result rawResult) {

        // The notification sound is best effort. Any exception is swallowed so that the result
        // screen still opens.
        try {
            Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), uri);
            r.play();
        } catch (Exception e) {
        }


        Intent intent = new Intent(this, ScanResultActivity.class);
        // ScanResultActivity reads this text from the "result" extra.
        intent.putExtra("result", rawResult.getText());
        startActivity(intent);
        overridePendingTransition(R.anim.anim_right_in, R.anim.anim_right_out);
    }

    /**
     * Both messages are posted with a 20 ms delay from onActivityResult. Message 1 carries a
     * picked image Uri and launches the crop screen with request code 2. Message 2 carries the
     * cropped Bitmap and gives it to the scanner view.
     */
    private Handler cropHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what)
            {
                case 1:
                    // Asks for a square 1:1 crop scaled to 320 x 320. return-data makes the bitmap
                    // come back inline under "data", which case 2 of onActivityResult reads.
                    Intent cropIntent = new Intent("com.android.camera.action.CROP");
                    cropIntent.setDataAndType((Uri)msg.obj, "image/*");
                    cropIntent.putExtra("crop", "true");
                    // aspectX , aspectY :宽高的比例，这里的值是正方形
                    cropIntent.putExtra("aspectX", 1);
                    cropIntent.putExtra("aspectY", 1);
                    // outputX , outputY : 裁剪图片宽高
                    cropIntent.putExtra("outputX", 320);
                    cropIntent.putExtra("outputY", 320);
                    cropIntent.putExtra("noFaceDetection", true);
                    cropIntent.putExtra("return-data", true);
                    startActivityForResult(cropIntent, 2);
                    break;
                case 2:
                    Bitmap bitmap = (Bitmap)msg.obj;
                    scannerView.setImage(bitmap);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // The settings return is matched before resultCode is checked. A code of 100 or more then
        // matches neither switch case.
        if (requestCode == permissionSettingsRequestCode) {
            // 尝试应用权限
            checkCameraPermission();
        } else if (resultCode != RESULT_OK || data == null) {
            return;
        }
        switch (requestCode) {
            case 1: {
                // 从相册图片返回
                Uri uri = data.getData();
                if (uri != null) {
                    // A pick with no Uri leaves the screen as it is.
                    cropHandler.sendMessageDelayed(cropHandler.obtainMessage(1, uri), 20);
                }
                break;
            }
            case 2: {
                // 从裁剪结果中获取图片
                Bitmap bitmap = data.getParcelableExtra("data");
                cropHandler.sendMessageDelayed(cropHandler.obtainMessage(2, bitmap), 20);
                break;
            }
        }
    }
}
