/*
 * Small routing helpers: a null-or-empty list check, and a map from parameter name to the first
 * parameter that carries it.
 */
package unnamed;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RouteUtils {
    public static boolean isNullOrEmpty(List list) {
        return list == null || list.isEmpty();
    }

    public static Map<String, RouteParam> toParamMap(RouteUri uri) {
        if (uri == null) {
            return null;
        }

        Map<String, RouteParam> result = new HashMap<>();
        for (RouteParam param : uri.getParams()) {
            // Names have their prefixes stripped, so "_i_id" and "id" collide and whichever comes
            // first in the list wins.
            if (!result.containsKey(param.name)) {
                result.put(param.name, param);
            }
        }

        return result;
    }
}
