/*
 * Skeleton router that keeps routes newest first. route() runs the beforeRoute hook, asks the
 * subclass to pick a matching entry, then hands the request to that entry's handler, returning
 * false when nothing matches.
 */
package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class BaseRouter<T extends Routable> {
    protected List<RouteEntry> routes = Collections.synchronizedList(new ArrayList());

    public BaseRouter() {
    }

    public synchronized void addRoute(RouteEntry route) {
        // Inserting at the front puts later registrations ahead of earlier ones when matching.
        this.routes.add(0, route);
    }

    public boolean route(Context context, int requestCode, T request) {
        this.beforeRoute(context, requestCode, request);
        RouteEntry route = this.match(request);
        return route != null && route.getHandler().handle(context, requestCode, request);
    }

    public synchronized void clear() {
        this.routes.clear();
    }

    protected abstract RouteEntry match(T request);

    public abstract void beforeRoute(Context context, int requestCode, T request);
}
