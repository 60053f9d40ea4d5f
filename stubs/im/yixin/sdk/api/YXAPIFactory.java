// Stand-in for the Yixin share SDK: an API that finds the Yixin app through the package manager and keeps the last request sent.
package im.yixin.sdk.api;

import android.content.Context;
import android.content.pm.PackageManager;

public class YXAPIFactory {
    public static SendMessageToYX.Req lastRequest;

    public static IYXAPI createYXAPI(final Context context, String appId) {
        return new IYXAPI() {
            public boolean registerApp() {
                return true;
            }

            public boolean isYXAppInstalled() {
                try {
                    context.getPackageManager().getPackageInfo("im.yixin", 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }

            public boolean sendRequest(SendMessageToYX.Req request) {
                lastRequest = request;
                return true;
            }
        };
    }
}
