/*
 * Runs one toggle that starts or stops a VPN proxy in ShadowsocksVpnService, reached through the
 * IVpnService binder interface. onCreate registers for request results, refreshes the VPN config
 * and binds the service on a worker thread. The toggle stays disabled with a notice until the
 * config is available and the binding has set vpnService. Service callbacks arrive on a binder
 * thread and are posted to the handler. There, message 1 drives progress dialogs and toasts from
 * the result code, and message 2 re-reads the service state to sync the toggle. Starting first
 * asks the system for VPN permission and continues in onActivityResult.
 */
package com.netease.gamecenter.activity;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.VpnService;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.gamecenter.R;
import com.netease.gamecenter.service.ShadowsocksVpnService;
import com.netease.gamecenter.view.KzTextView;

import unnamed.IVpnCallback;
import unnamed.IVpnService;
import unnamed.Logger2;
import unnamed.Analytics;
import unnamed.RequestManager;
import unnamed.ToastBuilder;
import unnamed.UiHelper;
import unnamed.VpnConfigManager;
import unnamed.VpnProfile;

public class VpnActivity extends SecondaryBaseActivity implements RequestManager.Listener {
    public String getPageName() {
        return  "Vpn";
    }

    ImageView backImage;
    ProgressDialog progressDialog;
    private KzTextView vpnToggle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Analytics.getInstance().trackPage(getPageName());
        setContentView(R.layout.activity_vpn);
        initAppBar(R.id.activity_vpn_appbar, R.drawable.icon_goback_grey_72, getResources().getString(R.string.vpn_title), -1, -1, -1, null);
        backImage = appBarIcon;
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        vpnToggle = (KzTextView)findViewById(R.id.setting_vpn);
        vpnToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The selected flag stands for "on". It is flipped right away, before the service
                // reports anything, and later corrected by the message-2 state sync.
                boolean switchOn = !view.isSelected();
                if (switchOn) {
                    startVpn();
                } else {
                    stopProxy();
                }
                view.setSelected(switchOn);

                if (switchOn) {
                    ((TextView)view).setText("关闭");
                } else {
                    ((TextView)view).setText("开启");
                }
            }
        });
        // vpnService is still null here, so the first refresh always disables the toggle.
        refreshState();

        // The result of the config refresh comes back through onSuccess, which re-runs
        // refreshState.
        RequestManager.getInstance().registerListener(22, this);
        VpnConfigManager.getInstance().refresh();

        // bindService returns at once; onServiceConnected is delivered later on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                bindVpnService();
            }
        }).start();
    }

    @Override
    public void onSuccess(int code, Object data, Bundle params) {
        refreshState();
    }

    /**
     * A failure leaves the toggle as the last refreshState set it.
     */
    @Override
    public void onFailure(int code, int errorCode, Bundle params) {
    }

    /**
     * setEnabled(true) must come before updateToggle, which does nothing while the view is
     * disabled. The real on or off state is applied afterwards by message 2.
     */
    private void refreshState() {
        if (VpnConfigManager.getInstance().isUnavailable() || vpnService == null) {
            vpnToggle.setEnabled(false);
            vpnToggle.setText("该服务目前暂不可用");
        } else {
            vpnToggle.setEnabled(true);
            updateToggle(false);
        }
    }

    @Override
    public void onDestroy() {
        // Unbinding also unregisters the service callback. Dismissing the dialog before
        // super.onDestroy keeps the dialog window from outliving the activity.
        RequestManager.getInstance().unregisterListener(this);
        unbindVpnService();
        dismissProgress();

        super.onDestroy();
    }

    /**
     * A Handler built with no Looper binds to the creating thread, the main thread, so all UI
     * updates from service callbacks run there.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                // For what 1, arg1 holds the service result code and obj may hold error text.
                case 1: {
                    switch (msg.arg1) {
                        case 1: {
                            if (progressDialog == null) {
                                // The dialog is only shown if none is open, so repeated codes do
                                // not stack dialogs.
                                showProgress("正在连接...", true);
                            }
                            break;
                        }
                        case 2:
                            dismissProgress();
                            ToastBuilder.with(VpnActivity.this).setStyle(0).
                                    setText("网络优化 功能启用成功").setDuration(2000).show();
                            break;
                        case 3: {
                            dismissProgress();
                            // dismissProgress has just set the field to null, so this check always
                            // passes and the open dialog is replaced by a new cancelable one.
                            if (progressDialog == null) {
                                showProgress("正在关闭...", true);
                            }
                            break;
                        }
                        case 4: {
                            // This queues a state sync with what 2 rather than arg1 2. With error
                            // text, the user is offered a log upload; otherwise a toast is shown.
                            handler.sendEmptyMessage(2);
                            if (msg.obj != null) {
                                showConnectError((String)msg.obj);
                            } else {
                                ToastBuilder.with(VpnActivity.this).setStyle(0).
                                        setText("网络优化 功能已关闭").setDuration(2000).show();
                                dismissProgress();
                            }
                            break;
                        }
                    }
                    break;
                }
                case 2: {
                    // refreshState runs first so updateToggle below acts on an enabled toggle
                    // whenever the service is bound.
                    refreshState();
                    if (vpnService == null) {
                        return;
                    }
                    try {
                        // This is a remote call and throws RemoteException if the service has
                        // died.
                        int state = vpnService.getState();
                        // States 1 and 2 show the toggle on, and states 0, 3 and 4 show it off; 1
                        // and 3 also ensure a progress dialog. Any other value keeps the off state
                        // refreshState just set.
                        switch (state) {
                            case 1:
                                if (progressDialog == null) {
                                    showProgress("正在连接...", true);
                                }
                                updateToggle(true);
                                break;
                            case 2:
                                updateToggle(true);
                                break;
                            case 3:
                                if (progressDialog == null) {
                                    showProgress("正在关闭...", true);
                                }
                                updateToggle(false);
                                break;
                            case 0:
                            case 4:
                                updateToggle(false);
                                break;
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    break;
                }
            }
        }
    };
    ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // The callback is registered so state changes are pushed here. Message 2 then syncs
            // the UI at once with the current state.
            vpnService = IVpnService.Stub.asInterface(iBinder);
            try {
                vpnService.registerCallback(callback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            handler.sendEmptyMessage(2);
        }
        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            try {
                if (vpnService != null) {
                    // The binder may already be dead at this point, so a RemoteException is
                    // printed and ignored before the reference is cleared.
                    vpnService.unregisterCallback(callback);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            vpnService = null;
        }
    };
    IVpnService vpnService = null;
    /**
     * volatile because bindVpnService writes it on a worker thread while unbindVpnService reads it
     * on the main thread.
     */
    volatile boolean serviceBound = false;
    VpnProfile serverInfo = null;

    IVpnCallback callback = new IVpnCallback.Stub() {
        @Override
        public void onStateChanged(int resultCode, String msg) throws RemoteException {
            // obtainMessage sets what 1 and puts resultCode in both arg1 and arg2 with the text as
            // obj. The handler is FIFO, so feedback for a change is handled before its state sync.
            handler.sendMessage(handler.obtainMessage(1, resultCode, resultCode, msg));
            handler.sendEmptyMessage(2);
        }
    };

    void bindVpnService() {
        // Skips binding when a service interface is already held.
        if (vpnService == null) {
            Intent intent = new Intent(VpnActivity.this, ShadowsocksVpnService.class);
            intent.setAction("com.netease.gamecenter.SERVICE");
            serviceBound = bindService(intent, serviceConnection, BIND_AUTO_CREATE);
            // startService makes the service a started service, so it keeps running after this
            // activity unbinds.
            startService(new Intent(VpnActivity.this, ShadowsocksVpnService.class));
        }
    }

    void unbindVpnService() {
        if (vpnService != null) {
            try {
                vpnService.unregisterCallback(callback);
            } catch (Exception ignore) {
            }
            vpnService = null;
        }
        // Unbinds only if bindService reported success, since unbinding a connection that was
        // never bound throws.
        if (serviceBound) {
            serviceBound = false;
            unbindService(serviceConnection);
        }
    }

    boolean vpnStarted = false;
    @Override
    protected void onActivityResult(int request, int response, Intent data) {
        // Only the response code is checked. Anything but RESULT_OK, such as declining the system
        // VPN dialog, closes the progress dialog and shows the toggle as off.
        switch (response) {
            case  RESULT_OK:
                vpnStarted = true;
                startProxy();
                break;
            default:
                dismissProgress();
                updateToggle(false);
                Logger2.error("Shadowsocks", "onActivityResult :Failed to start VpnService" + response);
                break;
        }
    }

    private void startVpn() {
        // A non-cancelable dialog covers the permission step. It is closed by the handler, by a
        // failed start or by a declined permission.
        showProgress("正在连接...", false);
        // prepare returns null when permission is already granted, so the OK path is entered
        // directly with request code 1.
        Intent intent = VpnService.prepare(this);

        if (intent != null) {
            startActivityForResult(intent, 1);
        } else {
            onActivityResult(1, RESULT_OK, null);
        }
    }

    private void updateToggle(boolean isSelected) {
        // Ignored while disabled, so the unavailable notice set by refreshState is not
        // overwritten.
        if (vpnToggle.isEnabled()) {
            vpnToggle.setText(isSelected ? "关闭" : "开启");
            vpnToggle.setSelected(isSelected);
        }
    }

    private void startProxy() {
        try {
            if (vpnService != null) {
                // The profile is kept in serverInfo so an error report can include its id.
                serverInfo = VpnConfigManager.getInstance().getProfile();
                vpnService.start(serverInfo);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            // On a remote failure the dialog is closed, and message 2 resyncs the toggle from the
            // service's actual state.
            dismissProgress();
            handler.sendEmptyMessage(2);
        }
    }
    private void stopProxy() {
        try {
            if (vpnService != null) {
                vpnService.stop();
                // Cleared only after stop returns without throwing.
                serverInfo = null;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    private void showConnectError(final String error_msg) {
        dismissProgress();
        UiHelper.showConfirm("游戏加速启动失败，是否把信息提交服务器",
                VpnActivity.this, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // For a profile id of 7 and error "timeout" this gives "cid=7,timeout".
                        // Without a profile it gives "cid=,timeout".
                        String log = "cid="+(serverInfo != null ? serverInfo.id : "")+","+error_msg;
                        RequestManager.getInstance().uploadLog("vpn", log);
                    }
                });
    }
    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * The dialog is indeterminate and is stored so dismissProgress can close it later.
     */
    private void showProgress(String msg, boolean cancelable) {
        progressDialog = ProgressDialog.show(VpnActivity.this, "",
                msg, true, cancelable);
    }

}
