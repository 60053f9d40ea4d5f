package unnamed;

/**
 * The server the VPN runs through. None of the app's APIs hands one out, so the service stays
 * unavailable until one is set; refresh tells the VPN screens (request code 22) what there is.
 */
public class VpnConfigManager {
    private static VpnConfigManager instance;
    private VpnProfile profile;

    public static synchronized VpnConfigManager getInstance() {
        if (instance == null) {
            instance = new VpnConfigManager();
        }
        return instance;
    }

    public void refresh() {
        RequestManager.getInstance().notify(22, profile, -1);
    }

    public boolean isUnavailable() {
        return profile == null;
    }

    public VpnProfile getProfile() {
        return profile;
    }
}
