// Stand-in for the NetEase network diagnosis: a background task that logs the app, the device's network state and local addresses, line by line, then finishes.
package com.netease.LDNetDiagnoService;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

public class LDNetDiagnoService extends AsyncTask<String, String, String> {
    private final Context context;
    private final String[] info;
    private final LDNetDiagnoListener listener;
    private final StringBuilder log = new StringBuilder();

    public LDNetDiagnoService(Context context, String appCode, String appName, String appVersion, String uid, String deviceId,
            String domain, String carrierName, String isoCountryCode, String mobileCountryCode, String mobileNetCode,
            LDNetDiagnoListener listener) {
        this.context = context;
        this.info = new String[] {"应用code:\t" + appCode, "应用名称:\t" + appName, "应用版本:\t" + appVersion,
                "用户id:\t" + uid, "机器ID:\t" + deviceId, "诊断域名:\t" + domain};
        this.listener = listener;
    }

    @Override
    protected String doInBackground(String... params) {
        // In this stub, the domain is only written to the log and the carrier and country
        // arguments are ignored. The real service goes on to probe the domain over the network,
        // which this never does.
        for (String line : info) record(line);
        NetworkInfo net = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        record("当前是否联网:\t" + (net != null && net.isConnected() ? "已联网" : "未联网"));
        record("当前联网类型:\t" + (net == null ? "" : net.getTypeName()));
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (!isCancelled()) record("本地IP(" + nif.getName() + "):\t" + address.getHostAddress());
                }
            }
        } catch (Exception e) {
            record("本地IP:\t" + e);
        }
        return log.toString();
    }

    private void record(String line) {
        log.append(line).append('\n');
        publishProgress(line + "\n");
    }

    @Override
    protected void onProgressUpdate(String... lines) {
        listener.OnNetDiagnoUpdated(lines[0]);
    }

    @Override
    protected void onPostExecute(String result) {
        listener.OnNetDiagnoFinished(result);
    }
}
