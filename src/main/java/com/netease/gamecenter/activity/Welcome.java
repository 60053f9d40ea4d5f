/*
 * Runs the launch screen, which obtains storage and phone-state permissions, shows a remote splash
 * image with a skip countdown and then opens the main or update-prompt screen. Permission checks
 * gate startLaunch: any permission still denied brings up a settings dialog, and the return from
 * settings runs the check again. startLaunch merges three streams (the skip button, the image tap
 * and the countdown reaching zero), and the first URL among them goes to openTarget. The static
 * isFirst flag lasts across instances in the same process, so later view intents can be routed
 * straight to Navigator without the splash.
 */
package com.netease.gamecenter.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jakewharton.rxbinding.view.RxView;
import com.netease.gamecenter.R;
import com.netease.gamecenter.api.ApiService;
import com.netease.ypw.android.business.activity.BaseActivity;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import unnamed.AppConstants;
import unnamed.PageTraceZones;
import unnamed.SplashInfo;
import unnamed.TipDialogs;
import unnamed.TraceManager;
import unnamed.NestedZone;
import unnamed.UpdateManager;
import unnamed.TraceZoneProvider;
import unnamed.ImageUtils;
import unnamed.Navigator;
import unnamed.FileUtils2;
import unnamed.LogManager;
import unnamed.Logger2;
import unnamed.PermissionResult;
import unnamed.PermissionRequester;

public class Welcome extends BaseActivity {
    /**
     * Static, so it keeps its value across activity instances in the process; openTarget clears it
     * after the first successful hand-off.
     */
    private static boolean isFirst = true;
    /**
     * Time of the last back press that showed the exit toast, in System.currentTimeMillis()
     * milliseconds; zero until the first press.
     */
    long lastBackPressTime;
    private SimpleDraweeView welcomeImage;
    private TextView countdownView;
    private Subscription subscription;
    /**
     * Jump target from the splash response, set inside startLaunch; a tap on the image is ignored
     * while it is null or empty.
     */
    private String clickUrl;
    /**
     * URI of a VIEW intent, kept as a string and passed to the next screen when the countdown ends
     * or skip is pressed; it stays null for other launches.
     */
    private String dataUrl;
    /**
     * Raised before each settings launch, so onActivityResult reacts only to the most recent
     * request.
     */
    private int requestCode = 100;
    private Dialog permissionDialog;
    /**
     * Which dialog variant is built: 1 means storage is missing, 2 means phone state is missing, 3
     * means both are missing, and 0 means none has been shown yet.
     */
    private int permissionState = 0;

    @Override
    public String getScreenName() {
        return "launch";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        LogManager.logPlain("isFirst : " + isFirst);

        // A view intent that arrives after the first launch, and that Navigator can handle, skips
        // the splash entirely, and the layout is never set. finishOnPause then closes this
        // activity once the new screen covers it.
        if (isViewIntent()) {
            Uri uri = getIntent().getData();
            if (!isFirst && uri != null && Navigator.builder().setUri(uri).start(this)) {
                finishOnPause = true;
                return;
            }

            if (uri != null) {
                dataUrl = uri.toString();
            }
        }


        setContentView(R.layout.activity_welcome);
        welcomeImage = (SimpleDraweeView) findViewById(R.id.welcome_image);
        countdownView = (TextView) findViewById(R.id.countdown);
        countdownView.setVisibility(View.GONE);

        // The splash flow starts only after the permission flow; on API levels below M it starts
        // at once.
        requestPermissions();
    }

    private void requestPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Logger2.d("YPW Permission", "Try to get READ_EXTERNAL_STORAGE and READ_PHONE_STATE permission");

            PermissionRequester rxPermission = new PermissionRequester(this);
            rxPermission.requestEach(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE)
                    .subscribe(new Observer<PermissionResult>() {

                        // Counts results, because requestEach reports each of the two permissions
                        // separately and the decision needs both. With storage denied and phone
                        // granted, the second result leads to showPermissionDialog(1).
                        private int count = 0;
                        private boolean readStorageGranted = false;
                        private boolean phoneStateGranted = false;

                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                        }

                        @Override
                        public void onNext(PermissionResult permission) {
                            handleResult(permission);
                        }

                        public void handleResult(PermissionResult permission) {
                            Logger2.d("YPW Permission", "Get permission result: " + permission.granted);

                            count++;
                            if (permission.permission.equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                                readStorageGranted = permission.granted;
                            } else if (permission.permission.equals(Manifest.permission.READ_PHONE_STATE)) {
                                phoneStateGranted = permission.granted;
                            }

                            if (count == 2) {
                                if (readStorageGranted && phoneStateGranted) {
                                    startLaunch();
                                } else if (phoneStateGranted) {
                                    showPermissionDialog(1);
                                } else if (readStorageGranted) {
                                    showPermissionDialog(2);
                                } else {
                                    showPermissionDialog(3);
                                }
                            }
                        }
                    });
        } else {
            startLaunch();
        }
    }

    /**
     * Reads the current grant state without prompting again. It is called after the user returns
     * from the settings screen and maps the state to the same dialog types as requestPermissions.
     */
    private void checkPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Logger2.d("YPW Permission", "Check READ_EXTERNAL_STORAGE and READ_PHONE_STATE permission");

            PermissionRequester rxPermission = new PermissionRequester(this);
            boolean readStorageGranted = rxPermission.isGranted(Manifest.permission.READ_EXTERNAL_STORAGE);
            boolean phoneStateGranted = rxPermission.isGranted(Manifest.permission.READ_PHONE_STATE);

            if (readStorageGranted && phoneStateGranted) {
                startLaunch();
            } else if (phoneStateGranted) {
                Logger2.d("YPW Permission", "Permission READ_EXTERNAL_STORAGE is not granted.");

                showPermissionDialog(1);
            } else if (readStorageGranted) {
                Logger2.d("YPW Permission", "Permission READ_PHONE_STATE is not granted.");

                showPermissionDialog(2);
            } else {
                Logger2.d("YPW Permission", "Permission READ_EXTERNAL_STORAGE and READ_PHONE_STATE is not granted.");

                showPermissionDialog(3);
            }
        } else {
            startLaunch();
        }
    }

    private void showPermissionDialog(int type) {

        // A dialog of the same type is shown again rather than rebuilt; a new type replaces the
        // stored dialog.
        if (permissionDialog != null && type == permissionState) {
            permissionDialog.show();
            return;
        }

        // permissionState is updated before the type is checked, so an unknown type still
        // overwrites it and then returns with no dialog.
        permissionState = type;

        Spanned text;

        if (type == 1) {
            text = Html.fromHtml("为了保证您能正常使用，请在设置-应用-游品位-权限中开启<font color=\"#00b4b4\">读写手机存储</font>权限");
        } else if (type == 2) {
            text = Html.fromHtml("为了保证您能正常使用，请在设置-应用-游品位-权限中开启<font color=\"#00b4b4\">获取手机信息</font>权限");
        } else if (type == 3) {
            text = Html.fromHtml("为了保证您能正常使用，请在设置-应用-游品位-权限中开启<font color=\"#00b4b4\">读写手机存储和获取手机信息</font>权限");
        } else {
            return;
        }

        permissionDialog = TipDialogs.createTipDialog(this, "权限申请", text, "取消", "去设置", new TipDialogs.TipDialogListener() {
            @Override
            public void onCancel() {
                // Cancelling closes the launch screen, so the app cannot continue without the
                // permissions.
                permissionDialog.dismiss();
                finish();
            }

            @Override
            public void onConfirm() {
                permissionDialog.dismiss();

                // Opens this app's details page in system settings, where the user can grant the
                // permissions by hand.
                Uri packageURI = Uri.parse("package:" + getPackageName());
                // 创建Intent意图
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                requestCode = requestCode + 1;
                startActivityForResult(intent, requestCode);

            }
        });

        permissionDialog.show();
    }

    private void startLaunch() {

        // No subscribeOn is applied here, so the directory creation runs on the thread that
        // subscribes, which is the thread calling startLaunch.
        Observable<Long> openAdvert = Observable.create(new Observable.OnSubscribe<Object>() {

            @Override
            public void call(Subscriber<? super Object> subscriber) {

                FileUtils2.createDirectory(AppConstants.ROOT_DIR);
                FileUtils2.createDirectory(AppConstants.CACHE_DIR);
                FileUtils2.createDirectory(AppConstants.IMAGE_DIR);
                FileUtils2.createDirectory(AppConstants.DOWNLOAD_DIR);
                FileUtils2.createDirectory(AppConstants.LOG_DIR);
                FileUtils2.createDirectory(AppConstants.TEMP_DIR);

                subscriber.onStart();
                subscriber.onNext(1);
                subscriber.onCompleted();
            }
        }).flatMap(new Func1<Object, Observable<SplashInfo>>() {
            @Override
            public Observable<SplashInfo> call(Object object) {
                // Only the network request runs on the io scheduler; its result is moved back to
                // the main thread for the image load.
                return ApiService.getInstance().api.getStartPage()
                        .subscribeOn(Schedulers.io())
                        .unsubscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread());
            }
        }).onErrorReturn(new Func1<Throwable, SplashInfo>() {
            // Any upstream failure becomes an empty SplashInfo, so the countdown still runs instead
            // of stalling.
            @Override
            public SplashInfo call(Throwable throwable) {
                return new SplashInfo();
            }
        }).doOnNext(new Action1<SplashInfo>() {
            @Override
            public void call(SplashInfo startPage) {
                ImageUtils.loadImage(welcomeImage, startPage.url);
            }
        }).flatMap(new Func1<SplashInfo, Observable<Long>>() {
            @Override
            public Observable<Long> call(SplashInfo startPage) {
                // Splits the duration so the countdown ends on a whole second. For 3500 ms the
                // delay is 500 and the seconds are 3, so at 500, 1500, 2500 and 3500 ms the ticks
                // 0 to 3 map to 3, 2, 1 and 0. A duration of 0 emits 0 right away.
                final long duration = startPage == null ? 3000L : startPage.duration;
                final long delay = (duration % 1000);
                final long seconds = (duration / 1000);

                clickUrl = startPage == null ? null : startPage.jumpUrl;
                return Observable.interval(delay, 1000, TimeUnit.MILLISECONDS)
                        .map(new Func1<Long, Long>() {
                            @Override
                            public Long call(Long count) {
                                return (seconds - count);
                            }
                        });
            }
        });

        // The skip button always leads to dataUrl, even when there is a splash jump URL.
        Observable<String> countdownClickAction = RxView.clicks(countdownView)
                .map(new Func1<Void, String>() {
                    @Override
                    public String call(Void aVoid) {
                        return dataUrl;
                    }
                });

        Observable<String> welcomeClickAction = RxView.clicks(welcomeImage)
                .filter(new Func1<Void, Boolean>() {
                    @Override
                    public Boolean call(Void aVoid) {
                        return !TextUtils.isEmpty(clickUrl);
                    }
                })
                .map(new Func1<Void, String>() {
                    @Override
                    public String call(Void aVoid) {
                        // Records the launch page as the source zone before returning the splash
                        // jump URL, so the next screen can attribute the navigation.
                        TraceZoneProvider zone = new NestedZone(PageTraceZones.createTraceZone("launch", getZone()));
                        TraceManager.getInstance().setPendingFromZone(zone.getZone());
                        return clickUrl;
                    }
                });

        Observable<String> openDataAction = openAdvert.observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Action1<Long>() {
                    @Override
                    public void call(Long second) {
                        // Only values that are zero or above are shown; the label stays hidden
                        // until the first tick.
                        if (second >= 0) {
                            countdownView.setVisibility(View.VISIBLE);
                            countdownView.setText(String.format("跳过 %ds", second));
                        }

                    }
                })
                .filter(new Func1<Long, Boolean>() {
                    @Override
                    public Boolean call(Long second) {
                        // Navigation happens only when the countdown reaches exactly zero.
                        return (second == 0);
                    }
                })
                .map(new Func1<Long, String>() {
                    @Override
                    public String call(Long second) {
                        return dataUrl;
                    }
                });

        // first() takes whichever of skip, image tap or countdown end comes first. Unsubscribing
        // then stops the interval timer and the click listeners.
        subscription = Observable.merge(countdownClickAction, welcomeClickAction, openDataAction)
                .first()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String url) {
                        openTarget(url);
                        subscription.unsubscribe();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // On any error in the merged stream, the app still moves on, using
                        // dataUrl.
                        openTarget(dataUrl);
                        subscription.unsubscribe();
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results from any other request code do not trigger a recheck.
        if (requestCode == this.requestCode) {
            checkPermissions();
        }
    }

    private boolean finishOnPause = false;

    @Override
    protected void onPause() {
        super.onPause();
        if (finishOnPause) {
            finish();
        }
        // The transition animation is applied on every pause, not only when finishing.
        overridePendingTransition(R.anim.anim_right_in, R.anim.anim_right_out);
    }

    private void openTarget(String url) {
        // Skipped once the activity is finishing, so a late event cannot start a second screen.
        if (!isFinishing()) {

            // When an update should be announced, the version is recorded with saveDisturbVersion
            // before the prompt opens, and the target URL is passed along. Otherwise the main
            // screen receives the URL directly; in either case the URL may be null.
            if (UpdateManager.getInstance().hasUpdate() && UpdateManager.getInstance().shouldRemind()) {
                UpdateManager.getInstance().saveDisturbVersion();
                Intent intent = new Intent(this, PopupActivity.class);
                intent.putExtra("type", 4);
                intent.putExtra("redirect_url", url);
                startActivity(intent);
                overridePendingTransition(-1, -1);
            } else {
                Intent intent = new Intent(this, TopActivity.class);
                intent.putExtra("redirect_url", url);
                startActivity(intent);
            }

            isFirst = false;
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Two back presses within 2000 ms exit. Presses at 0 and 1500 ms finish the activity,
            // while presses at 0 and 2500 ms show the toast twice.
            if ((System.currentTimeMillis() - lastBackPressTime) > 2000) {
                lastBackPressTime = System.currentTimeMillis();
                Toast.makeText(this, "再按一次退出应用", Toast.LENGTH_SHORT).show();
            } else {
                finish();
            }
        }

        // Returns false for every key, including back, so the event is reported as unhandled.
        return false;
    }

    private boolean isViewIntent() {
        // A null intent counts as not being a view intent.
        return getIntent() != null && Intent.ACTION_VIEW.equals(getIntent().getAction());
    }
}
