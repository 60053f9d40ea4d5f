/*
 * Redirects a request to a fixed target URI and routes it again through the given router,
 * optionally carrying over the current query parameters.
 */
package unnamed;

import android.content.Context;

public class FallbackRouteHandler implements RouteHandler<RouteRequest> {
    RouteUri target;
    UriRouter2 router;

    public FallbackRouteHandler(RouteUri target, UriRouter2 router) {
        this.target = target;
        this.router = router;
    }

    @Override
    public boolean handle(Context context, int requestCode, RouteRequest request) {
        // Working on a copy leaves the registered target unchanged across requests.
        RouteUri newRoute = target.copy();
        RouteParam shouldKeepRouteParam = null;
        // The "_b_" prefix makes this a boolean parameter; it is removed from the copy so it is
        // not forwarded, and when it is absent the parameters are kept.
        if (!RouteUtils.isNullOrEmpty(newRoute.getParamsByName().get("_b__keep_param"))) {
            shouldKeepRouteParam = newRoute.getParamsByName().get("_b__keep_param").get(0);
            newRoute.removeParam(shouldKeepRouteParam);
        }
        boolean shouldKeep = shouldKeepRouteParam == null ? true : (Boolean) shouldKeepRouteParam.value;

        if (shouldKeep) {
            // The current parameters already include values captured by the match, so a "{id}" in
            // the source pattern reaches the target as a query parameter.
            newRoute.addParams(request.getCurrentUri().getParams());
        }

        request.redirect(newRoute);
        // redirect has already raised the count, so the first five redirects are routed again,
        // with interceptors rerun, and a sixth in the same request returns false.
        return router != null && request.getRedirectCount() <= 5 ? router.route(context, requestCode, request) : false;
    }
}
