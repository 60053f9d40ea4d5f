/*
 * Mutable parsed URI, used both as a route pattern and as a request's working address. Query
 * parameters live in an ordered list and in a by-key index that every add, insert and remove
 * updates together, so the two views stay in step. Parsing goes through android.net.Uri, and
 * buildUrl writes the parts back out through UrlEncoder.
 */
package unnamed;

import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RouteUri implements UriSpec {

    /**
     * Keeps query order and duplicates; order matters because lookups by name take the first
     * entry.
     */
    private List<RouteParam> params = new ArrayList<>();
    /**
     * A key's list can be left empty after removals rather than dropped, so callers must check for
     * empty as well as null.
     */
    private Map<String, List<RouteParam>> paramsByName = new HashMap<>();
    private ArrayList<String> pathSegments = new ArrayList<>();
    private String scheme;
    private String fragment;
    private String userInfo;
    private String host;
    private String port;

    public RouteUri() {
    }

    public RouteUri(String uri) {
        this();
        parseUri(Uri.parse(uri));
    }

    public RouteUri(Uri uri) {
        this();
        parseUri(uri);
    }

    /**
     * The new URI gets its own lists and index but holds the same RouteParam objects.
     */
    public RouteUri copy() {
        RouteUri uri = new RouteUri();
        uri.userInfo = userInfo;
        uri.host = host;
        uri.port = port;
        uri.addParams(this.params);
        uri.pathSegments.addAll(this.pathSegments);
        uri.scheme = scheme;
        uri.fragment = fragment;

        return uri;
    }

    @Override
    public List getPathSegments() {
        return getSegments();
    }

    public String buildUrl() {
        StringBuilder result = new StringBuilder();
        result.append(UrlEncoder.encodeScheme(scheme)).append("://").append(UrlEncoder.encodeAuthority(userInfo, host, port));

        for (String pathSegment : pathSegments) {
            result.append("/").append(UrlEncoder.encodePathSegment(pathSegment));
        }
        // Keys are written with their type prefixes and raw values, so "_i_id=42" is written back
        // as "_i_id=42", not "id=42".
        if (this.params.size() != 0) {
            result.append("?");
            int i = 0;

            for (RouteParam param : this.params) {
                if (i != 0) {
                    result.append("&");
                }

                result.append(UrlEncoder.encodeQueryParam(param.key, param.rawValue));
                ++i;
            }
        }

        if (!TextUtils.isEmpty(fragment)) {
            result.append("#").append(UrlEncoder.encodeFragment(fragment));
        }

        return result.toString();
    }

    @Override
    public String toString() {
        return buildUrl();
    }

    public void insertParam(int i, RouteParam param) {
        if (param != null) {
            params.add(i, param);
            indexParam(param);
        }
    }

    public void insertParams(int i, List<RouteParam> params) {
        // The position is in the params list; UriRouter2 passes 0 so that captured placeholder
        // values come before the original query parameters.
        this.params.addAll(i, params);
        for (RouteParam param : params) {
            indexParam(param);
        }
    }

    public void addParams(List<RouteParam> params) {
        this.params.addAll(params);
        for (RouteParam param : params) {
            indexParam(param);
        }
    }

    public void removeParam(RouteParam param) {
        // List.remove uses RouteParam.equals, so it removes the first parameter with the same key
        // and raw value, which need not be the same object.
        this.params.remove(param);
        this.unindexParam(param);
    }

    public RouteUri setScheme(String scheme) {
        this.scheme = scheme;
        return this;
    }

    /**
     * Splits user@host:port. For "user@host:8080", atIndex is 4, the colon search starts there and
     * finds 9, which gives user "user", host "host" and port "8080". Without "@", atIndex is -1
     * and both searches start from the beginning of the string.
     */
    public RouteUri parseAuthority(String authority) {
        int atIndex = authority.indexOf("@");
        this.userInfo = atIndex == -1 ? null : authority.substring(0, atIndex);
        int portIndex = authority.indexOf(":", atIndex);
        this.host = portIndex == -1 ? authority.substring(atIndex + 1) : authority.substring(atIndex + 1, portIndex);
        this.port = portIndex != -1 ? authority.substring(portIndex + 1) : null;

        return this;
    }

    public RouteUri setFragment(String fragment) {
        this.fragment = fragment;
        return this;
    }

    @Override
    public List<RouteParam> getParams() {
        // Returns a copy, so callers must use insertParam and removeParam to change parameters and
        // keep the index in sync.
        return new ArrayList<>(params);
    }

    public ArrayList<String> getSegments() {
        // Returns the live list, which ParamReplacer edits directly.
        return pathSegments;
    }

    public String getHost() {
        return host;
    }

    @Override
    public String getScheme() {
        return this.scheme;
    }

    @Override
    public String getFragment() {
        return this.fragment;
    }

    @Override
    public String getAuthority() {
        // Rebuilt on each call from the stored parts; matching compares pattern and request
        // authorities in this form.
        StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty(userInfo)) {
            builder.append(userInfo).append("@");
        }
        builder.append(host);
        if (!TextUtils.isEmpty(port)) {
            builder.append(":").append(port);
        }
        return builder.toString();
    }

    private void parseUri(Uri uri) {
        scheme = Uri.decode(uri.getScheme());
        userInfo = uri.getUserInfo();
        host = uri.getHost();
        // Uri reports -1 when no port was given, and that is stored as null.
        port = uri.getPort() == -1 ? null : String.valueOf(uri.getPort());
        pathSegments.addAll(uri.getPathSegments());
        fragment = uri.getFragment();

        // An opaque url (tel:, mailto:) has no query to read.
        for (String key : uri.isOpaque() ? java.util.Collections.<String>emptySet() : uri.getQueryParameterNames()) {
            for (String value : uri.getQueryParameters(key)) {
                RouteParam param = new RouteParam(key, value);
                params.add(param);
                indexParam(param);
            }
        }
    }

    public Map<String, List<RouteParam>> getParamsByName() {
        return paramsByName;
    }

    private void indexParam(RouteParam param) {
        // The first parameter with a given key creates that key's list.
        List<RouteParam> valueList = paramsByName.get(param.key);
        if (valueList == null) {
            valueList = new ArrayList<>();
        }
        valueList.add(param);
        paramsByName.put(param.key, valueList);
    }

    private void unindexParam(RouteParam param) {
        if (param != null) {
            List<RouteParam> valueList = paramsByName.get(param.key);
            if (valueList != null) {
                valueList.remove(param);
            }
        }
    }
}
