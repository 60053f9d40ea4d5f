/*
 * Keeps device facts in static fields that init fills from AppContext. Until init runs, strings
 * are empty and numbers are 0. collectGlInfo fills the GL version string separately and needs a
 * GL10 from a live GL context. The getters only read the stored values, apart from getDeviceName
 * and the System property getters.
 */
package unnamed;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.FeatureInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.netease.gamecenter.AppContext;

import javax.microedition.khronos.opengles.GL10;

/**
 * Device identity, screen, memory and GL facts, read once by init (GL strings by collectGlInfo on
 * the GL thread). Build facts come from DeviceUtils2.
 */
public class DeviceInfo extends DeviceUtils2 {
    private static final DeviceInfo instance = new DeviceInfo();
    /**
     * Empty until init runs; safeString keeps these non-null afterwards too.
     */
    private static String androidId = "";
    private static String imei = "";
    private static String imsi = "";
    /**
     * A blank DisplayMetrics with zero sizes, so screen getters called before init report 0.
     */
    private static DisplayMetrics metrics = new DisplayMetrics();
    private static int screenLayout;
    private static int glVersion;
    private static String openGlEsVersion = "";
    private static long totalRam;
    private static String systemFeatures = "";

    public static DeviceInfo getInstance() {
        return instance;
    }

    public void init() {
        Context context = AppContext.getInstance();
        androidId = safeString(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        try {
            TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            imei = safeString(telephony.getDeviceId());
            imsi = safeString(telephony.getSubscriberId());
        } catch (RuntimeException e) {
            // Without READ_PHONE_STATE (or on releases that keep these ids from apps) they stay empty.
        }
        metrics = context.getResources().getDisplayMetrics();
        // Keeps only the size bits, so the value is one of the Configuration.SCREENLAYOUT_SIZE_*
        // constants.
        screenLayout = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // High 16 bits are the major and low 16 bits the minor version, so 0x30001 means 3.1.
        glVersion = activityManager.getDeviceConfigurationInfo().reqGlEsVersion;
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memory);
        // Total memory in bytes.
        totalRam = memory.totalMem;
        StringBuilder features = new StringBuilder();
        FeatureInfo[] available = context.getPackageManager().getSystemAvailableFeatures();
        // A null feature array is treated as empty, and systemFeatures is then "".
        for (FeatureInfo feature : available == null ? new FeatureInfo[0] : available) {
            // The entry whose name is null is the one describing the GL ES version, and it is
            // skipped.
            if (feature.name != null) {
                // A comma goes only before each later name, so two features give "a,b" with no
                // leading comma.
                features.append(features.length() == 0 ? "" : ",").append(feature.name);
            }
        }
        systemFeatures = features.toString();
    }

    public static void collectGlInfo(GL10 gl) {
        // Stays empty until called, and glGetString only answers with a context current on the
        // calling thread.
        openGlEsVersion = safeString(gl.glGetString(GL10.GL_VERSION));
    }

    public static String safeString(String s) {
        return s == null ? "" : s;
    }

    public static String getAndroidId() {
        return androidId;
    }

    public static String getImei() {
        return imei;
    }

    public static String getImsi() {
        return imsi;
    }

    public static String getDeviceName() {
        // Manufacturer and model joined by one space.
        return getManufacturer() + " " + getModel();
    }

    public static Point getScreenSize() {
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }

    public static String getScreenResolution() {
        // A 1080×1920 screen gives "1080x1920".
        return metrics.widthPixels + "x" + metrics.heightPixels;
    }

    public static float getScreenDensity() {
        return metrics.density;
    }

    public static int getScreenDpi() {
        return metrics.densityDpi;
    }

    public static int getScreenLayout() {
        return screenLayout;
    }

    /**
     * The GL ES version the device supports, as 0xMMMMmmmm (0x20000 for 2.0).
     */
    public static int getGlVersion() {
        return glVersion;
    }

    public static int getOpenglVersion() {
        return glVersion;
    }

    public static String getOpenGlEsVersion() {
        return openGlEsVersion;
    }

    public static long getTotalRam() {
        return totalRam;
    }

    public static String getKernelArchitecture() {
        // Reads the JVM property at each call; a missing property gives "".
        return safeString(System.getProperty("os.arch"));
    }

    public static String getJavaVmName() {
        return safeString(System.getProperty("java.vm.name"));
    }

    public static String getSystemFeatures() {
        return systemFeatures;
    }
}
