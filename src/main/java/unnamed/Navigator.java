/*
 * Static entry point to one lazily created UriRouter2. The register methods wrap a pattern string
 * in a RouteUri and add a route entry with an Activity, redirect or custom handler. Builder
 * collects a URI, tag, flags and extra objects and sends a fresh RouteRequest through the router.
 * Because routes are inserted newest first, a later registration wins a tie with an earlier,
 * equally specific one.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public class Navigator {

    /**
     * Volatile so the double-checked creation in getRouter hands a fully built router to other
     * threads.
     */
    private static volatile UriRouter2 router;

    private static UriRouter2 getRouter() {
        if (router == null) {
            synchronized (Navigator.class) {
                if (router == null) {
                    router = new UriRouter2();
                }
            }
        }
        return router;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static boolean open(Context context, String uri) {
        return builder().setUriString(uri).start(context);
    }

    public static void registerActivity(String pattern, Class<? extends Activity> activityClass) {
        RouteUri uri = new RouteUri(pattern);
        RouteHandler handler = new ActivityRouteHandler(activityClass);
        getRouter().addRoute(new RouteEntry(uri, handler));
    }

    public static void registerRedirect(String pattern, String redirectedPattern) {
        RouteUri uri = new RouteUri(pattern);
        RouteUri target = new RouteUri(redirectedPattern);
        // The redirect handler holds the same shared router, so redirected requests are matched
        // against every registered route.
        RouteHandler handler = new FallbackRouteHandler(target, getRouter());
        getRouter().addRoute(new RouteEntry(uri, handler));
    }

    public static void registerHandler(String pattern, RouteHandler<RouteRequest> handler) {
        RouteUri uri = new RouteUri(pattern);
        getRouter().addRoute(new RouteEntry(uri, handler));
    }

    public static void addInterceptor(UriRouter2.Interceptor2 interceptor) {
        getRouter().addInterceptor(interceptor);
    }

    public static void clearRoutes() {
        // UriRouter2.clear also drops interceptors, not only routes.
        getRouter().clear();
    }

    public static class Builder {
        int requestCode = -1;
        RouteRequest route;
        int flags = 0;
        String tag;
        /**
         * Until setUriString or setUri is called, the URI is empty, with every part null.
         */
        RouteUri uri = new RouteUri();
        Map<String, Object> params = new HashMap<>();

        private Builder() {
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder setUriString(String uriString) {
            uri = new RouteUri(uriString);
            return this;
        }

        public Builder setUri(Uri uri) {
            this.uri = new RouteUri(uri);
            return this;
        }

        public Builder setFlags(int flags) {
            this.flags = flags;
            return this;
        }

        public boolean start(Context context) {
            // Each start builds a new RouteRequest, so one Builder can be started more than once;
            // the request holds this same params map.
            route = new RouteRequest(uri, params);
            route.setTag(tag);
            route.setFlags(flags);
            return Navigator.getRouter().route(context, requestCode, route);
        }

        public Builder addParam(String name, Object value) {
            this.params.put(name, value);
            return this;
        }
    }
}
