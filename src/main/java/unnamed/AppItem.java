/*
 * Describes an app package with a key, version, timestamp and display fields, plus a status value.
 * getIcon resolves the icon from the installed package through PackageManager, and isOlderThan
 * compares two items by version and key.
 */
package unnamed;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.netease.gamecenter.AppContext;

public class AppItem extends BaseItem implements Selectable {

    /**
     * Values for status, which every new item starts at STATUS_IDLE. They are static fields that
     * can be reassigned.
     */
    public static int STATUS_IDLE = 0;
    public static int STATUS_ACTIVE = 1;
    public static int STATUS_DONE = 2;

    public String key;
    public String packageName;
    public String iconUrl;
    public String description;
    public String label;
    public boolean enabled;
    public Long timestamp;
    public int version;


    public boolean initialized;
    public int status;

    /**
     * A subclass that implements Initializable has initialize() called from here, before that
     * subclass's own field initializers and constructor body run, so initialize cannot rely on
     * them.
     */
    public AppItem() {
        if (this instanceof Initializable) {
            ((Initializable) this).initialize();
        }
        initialized = true;
        this.status = STATUS_IDLE;
    }

    /**
     * Returns null when the package is not installed or the lookup fails; otherwise it loads the
     * icon from the package's application info.
     */
    public Drawable getIcon() {
        PackageInfo packageInfo = queryPackageInfo(getPackageName());
        if (packageInfo == null) {
            return null;
        }
        return packageInfo.applicationInfo.loadIcon(AppContext.getInstance().getPackageManager());
    }

    /**
     * Any exception, including the one thrown for a package that is not installed, is swallowed
     * and gives null.
     */
    private PackageInfo queryPackageInfo(String packageName) {
        try {
            return AppContext.getInstance().getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
        } catch (Exception e) {

        }
        return null;

    }

    /**
     * True when this version is lower or when the keys differ at all, so a different key always
     * counts as older whatever the versions. Example: version 3 with key "a" against version 2
     * with key "b" gives true. This item's key must be non-null.
     */
    public boolean isOlderThan(AppItem appItem) {
        return this.getVersion() < appItem.getVersion() || !this.getKey().equals(appItem.getKey());
    }

    @Override
    public void setVersion(int version) {
        this.version = version;
    }

    @Override
    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public void setKey(String key) {
        this.key = key;
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public Long getTimestamp() {
        return timestamp;
    }

    @Override
    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    @Override
    public int getVersion() {
        return version;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public String getIconUrl() {
        return iconUrl;
    }

    @Override
    public String getPackageName() {
        return packageName;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public String getDescription() {
        return description;
    }
}
