/*
 * Holds process-wide static plugin data: an enabled flag per package name and a list of registered
 * containers. isPluginEnabled reads the map, while addListener and removeListener maintain the
 * list. A package counts as enabled only if the map holds a state for it whose enabled flag is
 * true.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Keeps plugin states by package name and the registered {@link PluginContainer}s.
 */
public class PluginRegistry {

    public static final String[] WHITELIST_PACKAGES = {
            "com.netease.gamecenter.plugin.pluginforgood",
            "cnx.ccpat.testapp"
    };

    private static final String[] BLACKLIST_PACKAGES = {
            "com.netease.gamecenter.plugin.obsolete_test"
    };

    /** Plugin state by package name */
    private static HashMap<String, PluginState> pluginStates = new HashMap<>();

    /** Registered plugin containers */
    private static ArrayList<PluginContainer> listeners = new ArrayList<>();

    /**
     * A null name, an unknown name, or a stored state with enabled false all give false.
     */
    public static boolean isPluginEnabled(String packageName) {
        if (packageName != null) {
            PluginState state = pluginStates.get(packageName);
            return state != null && state.enabled;
        }
        return false;
    }

    /**
     * Duplicates are not checked, so a container added twice is held twice.
     */
    public static void addListener(PluginContainer listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public static void removeListener(PluginContainer listener) {
        if (listener != null) {
            Iterator<PluginContainer> iterator = listeners.iterator();
            while (iterator.hasNext()) {
                // Finds the container by identity, removes one occurrence and stops. Breaking at
                // once means the iterator is never advanced after the list has changed.
                if (iterator.next() == listener) {
                    listeners.remove(listener);
                    break;
                }
            }
        }
    }


}
