/*
 * Carries a navigation through routing: the URI as first given, each redirect target, and a
 * working copy that interceptors and matching may change, plus the caller's tag, flags and object
 * parameters.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RouteRequest implements Routable<RouteUri> {

    private List<RouteUri> history = new ArrayList<>();
    private Map<String, Object> params;
    private RouteUri currentUri;
    private int redirectCount = 0;
    private String tag;
    private int flags = 0;

    public RouteRequest(RouteUri uri, Map<String, Object> params) {
        // The working URI is a copy, so edits to it leave the history entry returned by
        // getOriginUri untouched.
        currentUri = uri.copy();
        history.add(uri);
        this.params = params;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public int getRedirectCount() {
        return redirectCount;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public int getFlags() {
        return flags;
    }

    public Object getParam(String name) {
        return params.get(name);
    }

    public String getTag() {
        return tag;
    }

    public RouteUri getOriginUri() {
        return history.size() > 0 ? history.get(0) : null;
    }

    public RouteUri getCurrentUri() {
        return currentUri;
    }

    public void redirect(RouteUri uri) {
        history.add(uri);
        currentUri = uri.copy();
        // Counted so FallbackRouteHandler can stop redirect chains.
        redirectCount++;
    }
}
