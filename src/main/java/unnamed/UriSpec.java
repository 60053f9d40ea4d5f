/*
 * Read-only view of the URI parts the router compares: scheme, authority, fragment, path segments
 * and query parameters.
 */
package unnamed;

import java.util.List;

public interface UriSpec {
    List<RouteParam> getParams();

    String getScheme();

    String getFragment();

    String getAuthority();

    List<String> getPathSegments();
}
