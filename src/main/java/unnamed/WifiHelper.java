/*
 * Wraps the system WifiManager for both the hotspot side and the joining side. reset records
 * whether Wi-Fi is on and forgets the hotspot settings and added networks. createWifiAp must store
 * a configuration before enableAp or closeWifiAp act. connect records each network it adds so
 * removeNetworks can delete it, and restoreWifiState turns Wi-Fi back to the recorded state.
 */
package unnamed;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Wi-Fi for the share: the hotspot (through the platform's hidden hotspot calls, false where they are
 * missing), scanning, joining a hotspot, and putting Wi-Fi back as it was.
 */
public class WifiHelper {
    private final WifiManager wifiManager;
    /**
     * Holds the ids that connect got from addNetwork; removeNetworks deletes exactly these.
     */
    private final List<Integer> addedNetworks = new ArrayList<>();
    private WifiConfiguration apConfig;
    /**
     * Taken in reset, so restoreWifiState returns Wi-Fi to its state at construction or at the
     * last reset.
     */
    private boolean wifiWasEnabled;

    public WifiHelper(Context context) {
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        reset();
    }

    public void reset() {
        wifiWasEnabled = wifiManager.isWifiEnabled();
        apConfig = null;
        addedNetworks.clear();
    }

    /**
     * Builds a WPA-PSK configuration from the strings as given. connect wraps SSID and password in
     * double quotes, while createWifiAp passes them bare.
     */
    private static WifiConfiguration config(String ssid, String password) {
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = ssid;
        config.preSharedKey = password;
        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        return config;
    }

    /**
     * Looks up the hidden setWifiApEnabled by reflection and calls it with the stored apConfig.
     * Any exception, from a missing method to a failed call, turns into false.
     */
    private boolean setAp(boolean enabled) {
        try {
            return (Boolean) WifiManager.class.getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class)
                    .invoke(wifiManager, apConfig, enabled);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Wi-Fi goes off first, as a hotspot can't run beside it. The channel is the platform's choice.
     */
    public boolean createWifiAp(String ssid, String password, int channel) {
        wifiManager.setWifiEnabled(false);
        // Stored before the reflective call, so it stays set even when that call fails and
        // enableAp can still try it.
        apConfig = config(ssid, password);
        try {
            return (Boolean) WifiManager.class.getMethod("setWifiApConfiguration", WifiConfiguration.class)
                    .invoke(wifiManager, apConfig);
        } catch (Exception e) {
            return false;
        }
    }

    public boolean enableAp() {
        // Without an earlier createWifiAp, apConfig is null and this returns false without calling
        // the system.
        return apConfig != null && setAp(true);
    }

    public void closeWifiAp() {
        if (apConfig != null) {
            setAp(false);
        }
    }

    public void openWifi() {
        wifiManager.setWifiEnabled(true);
    }

    public boolean startScan() {
        return wifiManager.startScan();
    }

    public List<ScanResult> getScanResults() {
        List<ScanResult> results = wifiManager.getScanResults();
        // A null result becomes an empty list, so callers can iterate without a null check.
        return results == null ? new ArrayList<ScanResult>() : results;
    }

    public WifiInfo getConnectionInfo() {
        return wifiManager.getConnectionInfo();
    }

    /**
     * Joins the hotspot; its channel is found by the scan.
     */
    public boolean connect(String ssid, String password, int channel) {
        // addNetwork returns -1 when it refuses the configuration. The quotes mark SSID and key as
        // literal strings, as WifiConfiguration expects.
        int id = wifiManager.addNetwork(config("\"" + ssid + "\"", "\"" + password + "\""));
        if (id == -1) {
            return false;
        }
        // Recorded before enabling, so removeNetworks still deletes the network if enableNetwork
        // returns false.
        addedNetworks.add(id);
        return wifiManager.enableNetwork(id, true);
    }

    public void disconnect() {
        wifiManager.disconnect();
    }

    public void removeNetworks() {
        for (int id : addedNetworks) {
            wifiManager.removeNetwork(id);
        }
        // Cleared after removal, so a second call does not remove the same ids again.
        addedNetworks.clear();
    }

    public void restoreWifiState() {
        wifiManager.setWifiEnabled(wifiWasEnabled);
    }
}
