/*
 * Holds fixed storage paths, all under a gamecenter folder at the root of external storage, and a
 * process-wide cache of online configuration entries. refresh asks the API for the app configs on
 * an io thread. On success it groups the returned entries by confType into a new map, which
 * replaces the old one in a single write; getOnlineConfigs and loadConfigDoc read that map. Until
 * a refresh succeeds the map is empty, so lookups return null. Errors go to NoOpErrorHandler and
 * never touch the map.
 */
package unnamed;

import android.os.Environment;

import com.netease.gamecenter.api.ApiService;
import com.netease.gamecenter.data.OnlineConfig;
import com.netease.ypw.android.business.data.dto.ResponseList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * App folders and server default, plus the online configs fetched after the token, grouped by
 * conf_type.
 */
public class AppConstants {
    public static final String DEFAULT_SERVER = "https://api.example";

    /**
     * Read once when the class loads, so every path below is fixed for the process; e.g. a storage
     * path of /storage/emulated/0 gives ROOT_DIR /storage/emulated/0/gamecenter/.
     */
    public static final String phoneStoragePath = Environment.getExternalStorageDirectory().getPath();
    public static final String ROOT_DIR = phoneStoragePath + "/gamecenter/";
    public static final String CACHE_DIR = ROOT_DIR + "cache/";
    /**
     * cachePath, DEFAULT_DOWNLOAD_PATH, expansionDir and iconDir are second names holding the same
     * strings as the constants they copy.
     */
    public static final String cachePath = CACHE_DIR;
    public static final String DOWNLOAD_DIR = ROOT_DIR + "download/";
    public static final String DEFAULT_DOWNLOAD_PATH = DOWNLOAD_DIR;
    public static final String IMAGE_DIR = ROOT_DIR + "image/";
    public static final String LOG_DIR = ROOT_DIR + "log/";
    public static final String TEMP_DIR = ROOT_DIR + "temp/";
    public static final String EXPANSION_DIR = ROOT_DIR + "expansion/";
    public static final String expansionDir = EXPANSION_DIR;
    public static final String ICON_PATH = ROOT_DIR + "icon/";
    public static final String iconDir = ICON_PATH;
    public static final String portraitDir = ROOT_DIR + "portrait/";
    public static final String RECORD_DOWNLOAD_PATH = ROOT_DIR + "record/";
    public static final String RECORD_FILES_PATH = RECORD_DOWNLOAD_PATH + "files/";
    /**
     * A hidden file (leading dot) directly in ROOT_DIR, not a folder.
     */
    public static final String DEVICE_TOKEN_FILE = ROOT_DIR + ".device";

    private static final AppConstants instance = new AppConstants();
    /**
     * volatile so a reader on another thread sees the map that refresh swaps in; refresh only
     * replaces the reference and never changes a published map.
     */
    private volatile Map<String, List<OnlineConfig>> configs = new HashMap<>();

    public static AppConstants getInstance() {
        return instance;
    }

    public void refresh() {
        ApiService.getInstance().api.getAppConfigs()
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<ResponseList<OnlineConfig>>() {
                    @Override
                    public void call(ResponseList<OnlineConfig> list) {
                        // Filled in a local map and published only when complete, so readers never
                        // see a half-built grouping.
                        Map<String, List<OnlineConfig>> map = new HashMap<>();
                        // A null response or null data publishes an empty map, dropping any
                        // configs fetched before.
                        if (list != null && list.data != null) {
                            for (OnlineConfig config : list.data) {
                                // Entries keep server order within each type; e.g. types A, B, A
                                // give A -> [first, third] and B -> [second]. A null confType
                                // becomes a key as well, since HashMap allows it.
                                if (!map.containsKey(config.confType)) {
                                    map.put(config.confType, new ArrayList<OnlineConfig>());
                                }
                                map.get(config.confType).add(config);
                            }
                        }
                        configs = map;
                    }
                }, new NoOpErrorHandler());
    }

    /**
     * Null until configs of that type have arrived.
     */
    public List<OnlineConfig> getOnlineConfigs(String type) {
        return configs.get(type);
    }

    /**
     * Same lookup as getOnlineConfigs under another name.
     */
    public List<OnlineConfig> loadConfigDoc(String type) {
        return getOnlineConfigs(type);
    }
}
