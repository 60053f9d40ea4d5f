package unnamed;

import com.netease.gamecenter.api.ApiService;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The server the VPN runs through: the first one the API hands out. The service stays
 * unavailable until one has arrived; refresh asks for it and tells the VPN screens (request
 * code 22) what there is.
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
        ApiService.getInstance().api.getVpnServers()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    if (result.data != null && !result.data.isEmpty()) {
                        profile = result.data.get(0);
                    }
                    RequestManager.getInstance().notify(22, profile, -1);
                }, error -> RequestManager.getInstance().notify(22, profile, -1));
    }

    public boolean isUnavailable() {
        return profile == null;
    }

    public VpnProfile getProfile() {
        return profile;
    }
}
