/*
 * Runs a VPN that sends device traffic through a local Shadowsocks proxy. Bound clients drive it
 * through the IVpnService binder. start resolves the profile's host, builds the tun interface, and
 * starts the ss-local daemon on port 1080 and tun2socks reading the tun descriptor. stop closes
 * the tun and kills both daemons through their pid files. Each state change is pushed to every
 * registered callback, with the failure text when a connect fails.
 */
package com.netease.gamecenter.service;

import android.content.Intent;
import android.net.VpnService;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import unnamed.IVpnCallback;
import unnamed.IVpnService;
import unnamed.VpnProfile;

/**
 * The VPN: a tun interface whose traffic tun2socks forwards to the Shadowsocks daemon started with
 * the profile's server. States: 0 idle, 1 connecting, 2 on, 3 closing, 4 off (with the reason when it failed).
 */
public class ShadowsocksVpnService extends VpnService {
    /**
     * The daemon binaries and their pid files sit directly in this directory.
     */
    private static final String DATA_DIR = "/data/data/com.netease.gamecenter/";
    /**
     * Guarded by its own lock, because binder calls arrive on binder threads.
     */
    private final List<IVpnCallback> callbacks = new ArrayList<>();
    private ParcelFileDescriptor tun;
    private int state;

    private final IVpnService.Stub binder = new IVpnService.Stub() {
        @Override
        public int getState() {
            return state;
        }

        @Override
        public void registerCallback(IVpnCallback callback) {
            synchronized (callbacks) {
                callbacks.add(callback);
            }
        }

        @Override
        public void unregisterCallback(IVpnCallback callback) {
            synchronized (callbacks) {
                callbacks.remove(callback);
            }
        }

        @Override
        public void start(VpnProfile profile) {
            connect(profile);
        }

        @Override
        public void stop() {
            // Closing (3) is announced before teardown and off (4) after it, both with no message.
            setState(3, null);
            closeTun();
            killDaemon();
            setState(4, null);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // Only binds with this action get the control binder; other binds get VpnService's own
        // result.
        return "com.netease.gamecenter.SERVICE".equals(intent.getAction()) ? binder : super.onBind(intent);
    }

    private void setState(int state, String message) {
        this.state = state;
        synchronized (callbacks) {
            // A callback that throws RemoteException is skipped for this change but stays
            // registered.
            for (IVpnCallback callback : callbacks) {
                try {
                    callback.onStateChanged(state, message);
                } catch (RemoteException ignored) {
                }
            }
        }
    }

    private void connect(VpnProfile profile) {
        setState(1, null);
        try {
            // No profile, or a null result from resolveAddress, ends in state 4 with "no server".
            String host = profile == null ? null : Shadowsocks.resolveAddress(profile.host, false);
            if (host == null) {
                throw new IOException("no server");
            }
            // The app's own uid, which ss-local runs under, stays outside the tun, so the daemon's
            // link to the server does not loop back into it.
            tun = new Builder().setSession("gamecenter").addAddress("26.26.26.1", 24).addRoute("0.0.0.0", 0)
                    .addDisallowedApplication(getPackageName()).establish();
            // ss-local relays UDP as well (-u), listens on 1080, and writes its pid to the file
            // killDaemon reads.
            Shadowsocks.exec(DATA_DIR + "ss-local -s " + host + " -p " + profile.port + " -k " + profile.password
                    + " -m " + profile.method + " -l 1080 -u -f " + DATA_DIR + "ss-local-vpn.pid");
            Shadowsocks.exec(DATA_DIR + "tun2socks --netif-ipaddr 26.26.26.2 --netif-netmask 255.255.255.0"
                    + " --socks-server-addr 127.0.0.1:1080 --tunfd " + tun.getFd() + " --tunmtu 1500 --loglevel 3"
                    + " --enable-udprelay --pid " + DATA_DIR + "tun2socks-vpn.pid");
            setState(2, null);
        } catch (Throwable e) {
            // Any failure, including one while starting a daemon, closes the tun and reports state
            // 4 with the exception text.
            closeTun();
            setState(4, e.toString());
        }
    }

    private void killDaemon() {
        // For each daemon the pid file is read, the process killed and the file deleted. A
        // missing, empty or malformed file is skipped, but the delete still runs.
        for (String name : new String[] {"ss-local", "tun2socks"}) {
            File pidFile = new File(DATA_DIR + name + "-vpn.pid");
            try (BufferedReader reader = new BufferedReader(new FileReader(pidFile))) {
                android.os.Process.killProcess(Integer.parseInt(reader.readLine().trim()));
            } catch (IOException | RuntimeException ignored) {
            }
            pidFile.delete();
        }
    }

    private void closeTun() {
        try {
            if (tun != null) {
                tun.close();
            }
        } catch (IOException ignored) {
        }
        // Cleared even when close fails, so a second call does nothing.
        tun = null;
    }
}
