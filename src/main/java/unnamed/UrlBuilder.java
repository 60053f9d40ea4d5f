/*
 * Builds a URL string from parts that are either parsed from an existing URL or set one by one. It
 * uses the same query key prefixes that RouteParam reads, so typed values survive routing. build
 * writes the parts in the same order and through the same UrlEncoder calls as RouteUri.buildUrl.
 */
package unnamed;

import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class UrlBuilder {
    private String scheme;
    private ArrayList<String> pathSegments = new ArrayList<>();
    private List<RouteParam> queryParams = new ArrayList<>();
    private String fragment;
    private String userInfo;
    private String host;
    private String port;

    public UrlBuilder parse(String url) {
        Uri uri = Uri.parse(url);
        // Unlike RouteUri, the scheme is kept as given and the authority and fragment are taken in
        // encoded form; segments and query values come from Uri's decoded getters.
        setScheme(uri.getScheme());
        String authority = uri.getEncodedAuthority();
        // A URL without an authority gives an empty string, which setAuthority turns into an empty
        // host with no user or port.
        setAuthority(authority != null ? authority : "");
        setFragment(uri.getEncodedFragment());

        // Clearing first means parse replaces earlier segments and parameters instead of appending
        // to them.
        pathSegments.clear();
        pathSegments.addAll(uri.getPathSegments());

        queryParams.clear();
        // An opaque url (tel:, mailto:) has no authority and no query to read.
        for (String key : uri.isOpaque() ? java.util.Collections.<String>emptySet() : uri.getQueryParameterNames()) {
            for (String value : uri.getQueryParameters(key)) {
                RouteParam param = new RouteParam(key, value);
                queryParams.add(param);
            }
        }

        return this;
    }

    public UrlBuilder setScheme(String scheme) {
        this.scheme = scheme;
        return this;
    }

    public UrlBuilder setAuthority(String authority) {
        // Same split as RouteUri.parseAuthority: "host:80" has no "@", so atIndex is -1 and the
        // colon is found at 4, which gives host "host" and port "80".
        int atIndex = authority.indexOf("@");
        this.userInfo = atIndex == -1 ? null : authority.substring(0, atIndex);
        int portIndex = authority.indexOf(":", atIndex);
        this.host = portIndex == -1 ? authority.substring(atIndex + 1) : authority.substring(atIndex + 1, portIndex);
        this.port = portIndex != -1 ? authority.substring(portIndex + 1) : null;

        return this;
    }

    public UrlBuilder addPathSegment(String pathSegment) {
        pathSegments.add(pathSegment);
        return this;
    }

    public UrlBuilder setFragment(String fragment) {
        this.fragment = fragment;
        return this;
    }

    public UrlBuilder addIntParam(String key, int value) {
        // The "_i_" prefix makes RouteParam read the value as an Integer, so addIntParam("id", 7)
        // adds "_i_id=7", and ActivityRouteHandler delivers an int extra "id".
        queryParams.add(new RouteParam("_i_" + key, String.valueOf(value)));
        return this;
    }

    public UrlBuilder addBoolParam(String key, boolean value) {
        queryParams.add(new RouteParam("_b_" + key, String.valueOf(value)));
        return this;
    }

    public UrlBuilder addParam(String key, String value) {
        // No prefix is added, so the value stays a String unless the key already carries one.
        queryParams.add(new RouteParam(key, value));
        return this;
    }

    public String build() {
        StringBuilder builder = new StringBuilder();
        builder.append(UrlEncoder.encodeScheme(scheme)).append("://").append(UrlEncoder.encodeAuthority(userInfo, host, port));

        for (String pathSegment : pathSegments) {
            builder.append("/").append(UrlEncoder.encodePathSegment(pathSegment));
        }
        if (queryParams.size() != 0) {
            builder.append("?");
            int i = 0;
            for (RouteParam param : queryParams) {
                if (i != 0) {
                    builder.append("&");
                }
                builder.append(UrlEncoder.encodeQueryParam(param.key, param.rawValue));
                i++;
            }
        }

        if (!TextUtils.isEmpty(fragment)) {
            builder.append("#").append(UrlEncoder.encodeFragment(fragment));
        }

        return builder.toString();
    }
}
