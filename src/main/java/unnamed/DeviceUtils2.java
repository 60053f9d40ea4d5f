/*
 * Reads device, build and GL facts as display strings, with orUnknown turning empty values into
 * "Unknown". Most getters read a Build field directly. getMaxTextureSize caches its GL query in a
 * static field. getProcessName polls the activity manager until it finds the calling process.
 * getAndroidVersionName maps an API level to a release name through a fixed table.
 */
package unnamed;

import android.app.ActivityManager;
import android.content.Context;
import android.opengl.GLES10;
import android.os.Build;
import android.text.TextUtils;

import java.util.List;

public class DeviceUtils2 {

    /**
     * Zero means no query has been cached yet. A nonzero result is kept for the life of the
     * process, while a zero result makes the next call query GL again.
     */
    private static int maxTextureSize = 0;

    /**
     * TextUtils.isEmpty treats null and "" alike, so both become the literal Unknown.
     */
    private static String orUnknown(String s) {
        return (TextUtils.isEmpty(s)) ? "Unknown" : s;
    }

    public static int getMaxTextureSize() {
        if (maxTextureSize == 0) {
            // GL queries read state from the GL context that is current on the calling thread; the
            // one-element array receives the value at offset 0.
            int glIntParams[] = new int[1];
            GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, glIntParams, 0);
            maxTextureSize = glIntParams[0];
        }
        return maxTextureSize;
    }
    public static String getMaxTextureSizeString() {
        // Integer.toString never gives an empty string, so this returns the number, even 0, and
        // never Unknown.
        return orUnknown(Integer.toString(getMaxTextureSize()));
    }

    ///////////////////////////////////////////////
    /// Android build info
    ///////////////////////////////////////////////

    public static String getAndroidVersionName(int v) {
        // Any level without a case below, such as 0 or 28, returns this 1.0 default.
        String ret = "1.0";
        switch (v) {
            case 1:
                ret = "1.0";
                break;
            case 2:
                ret = "1.1";
                break;
            case 3:
                ret = "1.5";
                break;
            case 4:
                ret = "1.6";
                break;
            case 5:
                ret = "2.0";
                break;
            case 6:
                ret = "2.0.1";
                break;
            case 7:
                ret = "2.1";
                break;
            case 8:
                ret = "2.2";
                break;
            case 9:
                ret = "2.3";
                break;
            case 10:
                ret = "2.3.3";
                break;
            // honeycomb
            case 11:
                ret = "3.0";
                break;
            case 12:
                ret = "3.1";
                break;
            case 13:
                ret = "3.2";
                break;
            // ICS
            case 14:
                ret = "4.0";
                break;
            case 15:
                ret = "4.0.3";
                break;
            // JellyBean
            case 16:
                ret = "4.1";
                break;
            case 17:
                ret = "4.2";
                break;
            case 18:
                ret = "4.3";
                break;
            case 19:
                ret = "4.4";
                break;
            case 20:
                ret = "4.4W";
                break;
            case 21:
                ret = "5.0";
                break;
            case 22:
                ret = "5.1";
                break;
            case 23:
                ret = "6.0";
                break;
            case 24:
                ret = "7.0";
                break;
            case 25:
                ret = "7.1.1";
                break;
            case 26:
                ret = "8.0";
                break;
            case 27:
                ret = "8.1";
                break;
        }
        return ret;
    }

    public static String getBoard() {
        return orUnknown(Build.BOARD);
    }

    public static String getCpuAbi() {
        return orUnknown(Build.CPU_ABI);
    }

    public static String getCpuAbi2() {
        return orUnknown(Build.CPU_ABI2);
    }

    public static String getSupportedAbis() {
        // Builds a comma-separated list, with no trailing comma. On API 21 and later it comes from
        // SUPPORTED_ABIS. On older levels it is the two legacy ABI fields joined together.
        String ret = "";
        try {
            // On API 21 and later the list comes from SUPPORTED_ABIS, which lists every ABI the
            // device supports.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                String abiList[] = android.os.Build.SUPPORTED_ABIS;
                if (abiList != null) {
                    for (int i = 0; i < abiList.length; i++) {
                        ret += abiList[i];
                        // The separator goes only between entries, so a two-entry array gives
                        // "a,b", not "a,b,".
                        if (i < abiList.length - 1) {
                            ret += ",";
                        }
                    }
                }
            } else {
                // Both getters already substitute Unknown for empty fields, so this branch always
                // yields two non-empty parts.
                ret = getCpuAbi() + "," + getCpuAbi2();
            }
        } catch (Exception e) {
        }
        // An exception leaves ret as it was, possibly partly built; an empty result, such as one
        // from an empty SUPPORTED_ABIS array, becomes Unknown.
        return orUnknown(ret);
    }

    public static String getManufacturer() {
        return orUnknown(Build.MANUFACTURER);
    }

    public static String getModel() {
        return orUnknown(Build.MODEL);
    }

    public static String getProduct() {
        return orUnknown(Build.PRODUCT);
    }

    public static String getSerial() {
        return orUnknown(Build.SERIAL);
    }

    public static String getSdkVersion() {
        // As with the texture size, the number is never empty, so Unknown never appears here.
        return orUnknown(Integer.toString(Build.VERSION.SDK_INT));
    }

    public static String getDevice() {
        return orUnknown(Build.DEVICE);
    }

    public static String getDisplay() {
        return orUnknown(Build.DISPLAY);
    }

    public static String getFingerprint() {
        return orUnknown(Build.FINGERPRINT);
    }

    public static String getHardware() {
        return orUnknown(Build.HARDWARE);
    }

    public static String getBuildId() {
        return orUnknown(Build.ID);
    }

    /**
     * Finds this process's name by matching its pid among the running app processes. The loop
     * retries every 100 ms until it finds a non-empty name and blocks the calling thread while it
     * waits; it returns null only when the manager gives no list at all.
     */
    public static String getProcessName(Context context) {
        String processName = null;
        int pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        while (true) {
            List<ActivityManager.RunningAppProcessInfo> runningApps = activityManager.getRunningAppProcesses();
            if (runningApps == null) {
                return null;
            }
            // The whole list is scanned with no early exit, so if several entries carry the pid,
            // the last one wins.
            for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
                if (procInfo.pid == pid) {
                    processName = procInfo.processName;
                }
            }
            // An empty or null name, such as no entry matching yet, leads to another round after
            // the sleep.
            if (!TextUtils.isEmpty(processName)) {
                break;
            }
            // An interrupt is only printed and the loop carries on, so interrupting the thread
            // does not end the wait.
            try {
                Thread.sleep(100);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
        }
        return processName;
    }
}
