/*
 * Router that matches a request's current URI against registered URI patterns. Interceptors first
 * rewrite the request, then every route is tried. A pattern part of "*" matches any non-empty
 * value, and a part written "{name}" captures the value under that name. Among matching routes,
 * the most specific one wins. Its captured values are inserted at the front of the request's
 * parameters before its handler runs.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UriRouter2 extends BaseRouter<RouteRequest> {
    private List<Interceptor2> interceptors = new ArrayList<>();

    /**
     * Matches a whole pattern part wrapped in braces, such as "{id}", and captures the text
     * inside.
     */
    private Pattern placeholderPattern = Pattern.compile("^\\{(.+)\\}$");

    @Override
    public void beforeRoute(Context context, int requestCode, final RouteRequest request) {
        // Interceptors run in the order they were added and may change the current URI before
        // match reads it.
        Iterator iterator = this.interceptors.iterator();

        while (iterator.hasNext()) {
            Interceptor2 interceptor = (Interceptor2) iterator.next();
            interceptor.intercept(request);
        }
    }

    @Override
    public synchronized void clear() {
        super.clear();
        interceptors.clear();
    }

    public void addInterceptor(Interceptor2 interceptor) {
        this.interceptors.add(interceptor);
    }

    @Override
    protected RouteEntry match(RouteRequest request) {
        RouteMatch topMatch = null;
        for (RouteEntry route : this.routes) {
            RouteMatch match = matchRoute(request, route);
            // A non-matching route keeps the previous best. On a tie (compareMatches returns 0)
            // the route seen first stays, and since routes are stored newest first, the most
            // recently added of equal matches wins.
            if (match == null || topMatch != null && compareMatches(topMatch, match) >= 0) {
                match = topMatch;
            }

            topMatch = match;
        }

        if (topMatch == null) {
            return null;
        } else {
            // Placing captured values first means RouteUtils.toParamMap picks them over query
            // parameters with the same name.
            request.getCurrentUri().insertParams(0, topMatch.params);
            return topMatch.route;
        }
    }

    private RouteMatch matchRoute(RouteRequest request, RouteEntry route) {
        // routeUri holds the request's current URI and requestSpec the registered pattern.
        RouteUri routeUri = request.getCurrentUri();
        UriSpec requestSpec = route.getUri();
        ArrayList schemeParams = new ArrayList();
        ArrayList authorityParams = new ArrayList();
        ArrayList segmentParams = new ArrayList();
        ArrayList queryParams = new ArrayList();
        ArrayList fragmentParams = new ArrayList();
        int i;
        RouteParam requestParam;
        List paraValues;
        Iterator toggle;
        RouteParam toggleParam;
        if (!this.matchPart(routeUri.getScheme(), requestSpec.getScheme(), schemeParams)) {
            return null;
        } else if (!this.matchPart(routeUri.getAuthority(), requestSpec.getAuthority(), authorityParams)) {
            return null;
        } else if (!this.matchPart(routeUri.getFragment(), requestSpec.getFragment(), fragmentParams)) {
            return null;
        } else {
            // Only the pattern's segments are checked, so extra trailing request segments are
            // allowed: "a/b/c" matches the pattern "a/{x}" with x = "b".
            for (i = 0; i < requestSpec.getPathSegments().size(); ++i) {
                String requestParam1 = i < routeUri.getSegments().size() ? routeUri.getSegments().get(i) : null;
                if (!this.matchPart(requestParam1, requestSpec.getPathSegments().get(i), segmentParams)) {
                    return null;
                }
            }

            boolean match;
            // Each pattern query parameter needs some request parameter with the same key whose
            // value matches it. Extra request parameters are ignored, and a missing key fails the
            // route.
            for (Iterator requestParam2 = requestSpec.getParams().iterator(); requestParam2.hasNext(); ) {
                requestParam = (RouteParam) requestParam2.next();
                paraValues = (List) routeUri.getParamsByName().get(requestParam.key);
                if (paraValues == null) {
                    return null;
                }

                match = false;
                toggle = paraValues.iterator();

                while (toggle.hasNext()) {
                    toggleParam = (RouteParam) toggle.next();
                    if (toggleParam.key.equals(requestParam.key) && this.matchPart(toggleParam.rawValue, requestParam.rawValue, queryParams)) {
                        match = true;
                        break;
                    }
                }

                if (!match) {
                    return null;
                }
            }
            RouteMatch requestParam3 = new RouteMatch(request, route);
            // Captured parameters are ordered fragment, query, segments, authority, scheme.
            requestParam3.params.addAll(fragmentParams);
            requestParam3.params.addAll(queryParams);
            requestParam3.params.addAll(segmentParams);
            requestParam3.params.addAll(authorityParams);
            requestParam3.params.addAll(schemeParams);
            return requestParam3;
        }
    }

    /**
     * A null pattern part matches anything. Otherwise "*" matches any non-empty request part,
     * "{name}" matches a non-empty part and records it, and any other pattern must equal the
     * request part, with empty matching empty. For example, the pattern "*" fails against an empty
     * request part, while an empty pattern passes against an empty or null part.
     */
    private boolean matchPart(String requestPart, String specPart, List<RouteParam> paramList) {
        boolean result = true;
        if (specPart != null) {
            if (TextUtils.isEmpty(requestPart) || !"*".equals(specPart)) {
                Matcher matcher = this.placeholderPattern.matcher(specPart);
                if (specPart != null && !TextUtils.isEmpty(requestPart) && matcher.matches()) {
                    if (paramList != null) {
                        paramList.add(new RouteParam(matcher.group(1), requestPart));
                    }
                } else if ((TextUtils.isEmpty(requestPart) || !requestPart.equals(specPart)) && (!TextUtils.isEmpty(requestPart) || !TextUtils.isEmpty(specPart))) {
                    result = false;
                }
            }
        }
        return result;
    }

    /**
     * Orders matches by the pattern's query parameter count, then its path segment count, then
     * whether it has a fragment. A pattern with two query parameters beats one with a single
     * parameter regardless of segments. Returns 1, -1 or 0.
     */
    private int compareMatches(RouteMatch left, RouteMatch right) {
        int lParamCount = left.route.getUri().getParams().size();
        int rParamCount = right.route.getUri().getParams().size();
        if (lParamCount != rParamCount) {
            return lParamCount - rParamCount > 0 ? 1 : -1;
        } else {
            lParamCount = left.route.getUri().getPathSegments().size();
            rParamCount = right.route.getUri().getPathSegments().size();
            if (lParamCount != rParamCount) {
                return lParamCount - rParamCount > 0 ? 1 : -1;
            } else {
                boolean lFragmentEmpty = TextUtils.isEmpty(left.route.getUri().getFragment());
                boolean rFragmentEmpty = TextUtils.isEmpty(right.route.getUri().getFragment());
                return lFragmentEmpty != rFragmentEmpty ? (lFragmentEmpty ? -1 : 1) : 0;
            }
        }
    }

    public interface Interceptor2 {
        void intercept(RouteRequest request);
    }

    /**
     * Result of one successful pattern match: the route and the parameters captured from the
     * request.
     */
    static class RouteMatch {
        public RouteRequest request;
        public List<RouteParam> params;
        public RouteEntry route;

        public RouteMatch(RouteRequest request, RouteEntry route) {
            this.params = new ArrayList();
            this.request = request;
            this.route = route;
        }
    }
}
