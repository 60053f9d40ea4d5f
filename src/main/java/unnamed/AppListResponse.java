/*
 * Lists installed apps for JSON with one entry per AppItem. Each entry carries its label, package,
 * version code and name, a start status, and whether the package manager flags the package as a
 * system app.
 */
package unnamed;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.netease.gamecenter.AppContext;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AppListResponse {

    @JsonProperty("apps")
    public List<AppInfo> apps = new ArrayList<AppInfo>();

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class AppInfo {

        @JsonProperty("name")
        public String name;

        @JsonProperty("package_name")
        public String packageName;

        @JsonProperty("system")
        public boolean system;

        @JsonProperty("version_code")
        public int versionCode;

        @JsonProperty("version_name")
        public String versionName;

        @JsonProperty("status")
        public int status = 1; // 默认启动

        public static AppInfo fromApp(AppItem app) {
            AppInfo info = new AppInfo();
            info.name = app.label;
            info.packageName = app.getPackageName();
            try {
                // The package manager is queried at conversion time. If the package is gone, the
                // exception is swallowed and system keeps its default of false.
                info.system = (AppContext.getInstance().getPackageManager().getApplicationInfo(info.packageName, 0).flags & ApplicationInfo.FLAG_SYSTEM) != 0;
            } catch (PackageManager.NameNotFoundException e) {
                // Removed since the last scan.
            }
            info.versionCode = app.getVersion();
            // The version name sent is the item's description text.
            info.versionName = app.getDescription();
            // Overrides the field default: an initialized item gives 1 and any other gives 0.
            info.status = app.initialized ? 1 : 0;
            return info;
        }

    }

}
