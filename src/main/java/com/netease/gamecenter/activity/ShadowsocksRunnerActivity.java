/*
 * Starts the VPN through ShadowsocksVpnService and then closes itself. If the keyguard is locked,
 * it waits for ACTION_USER_PRESENT before binding, and otherwise it binds at once. About one
 * second after the service connects, it asks for VPN consent through VpnService.prepare. On
 * approval it starts the service with the current profile, and every result ends in finish.
 * onDestroy unbinds the service and unregisters the receiver.
 */
package com.netease.gamecenter.activity;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.VpnService;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;

import com.netease.gamecenter.service.ShadowsocksVpnService;

import unnamed.IVpnService;
import unnamed.VpnConfigManager;

public class ShadowsocksRunnerActivity extends Activity {

    IVpnService vpnService = null;
    boolean bindRequested = false;
    Handler handler = new Handler();
    ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            vpnService = IVpnService.Stub.asInterface(service);
            // The start is delayed by 1000 ms and skipped if the service disconnects in the
            // meantime.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (vpnService != null) {
                        startVpn();
                    }
                }
            }, 1000);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            vpnService = null;
        }
    };

    BroadcastReceiver receiver;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK starts the VPN, and the request code is not checked. A refused consent
        // dialog just finishes the activity.
        switch (resultCode) {
            case RESULT_OK:
                if (vpnService != null) {
                    try {
                        vpnService.start(VpnConfigManager.getInstance().getProfile());
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                break;
            default:
                break;
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbindVpnService();
        // receiver is non-null only when it was registered in the locked branch of onCreate.
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean isLocked = ((KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE)).inKeyguardRestrictedInputMode();
        if (isLocked) {
            IntentFilter filter = new IntentFilter(Intent.ACTION_USER_PRESENT);
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent i) {
                    if (Intent.ACTION_USER_PRESENT.equals(i.getAction())) {
                        bindVpnService();
                    }
                }
            };
            registerReceiver(receiver, filter);
        } else {
            bindVpnService();
        }
    }

    void startVpn() {
        Intent i = VpnService.prepare(ShadowsocksRunnerActivity.this);
        // prepare returns null when consent was already given. The result path is then called
        // directly with RESULT_OK, which starts the VPN and finishes.
        if (i != null) {
            startActivityForResult(i, 1);
        } else {
            onActivityResult(1, RESULT_OK, null);
        }
    }

    void bindVpnService() {
        if (vpnService == null) {
            Intent i = new Intent(this, ShadowsocksVpnService.class);
            i.setAction("com.netease.gamecenter.SERVICE");
            bindService(i, connection, BIND_AUTO_CREATE);
            bindRequested = true;
            // The service is also started, so it keeps running after this activity unbinds.
            startService(new Intent(this, ShadowsocksVpnService.class));
        }
    }

    void unbindVpnService() {
        // The unbind is guarded because unbindService throws IllegalArgumentException for a
        // connection that was never bound.
        if (bindRequested) {
            unbindService(connection);
            bindRequested = false;
            vpnService = null;
        }
    }
}
