/*
 * Interceptor that substitutes a provider-supplied value wherever a placeholder string is the
 * whole scheme, authority, fragment, path segment, query key or query value of the request's
 * current URI. It edits that URI in place before matching, so routes are compared against the
 * substituted URI.
 */
package unnamed;

import java.util.Collections;

public class ParamReplacer implements UriRouter2.Interceptor2 {
    private ValueProvider replacement;
    private String placeholder;

    public ParamReplacer(String placeholder, ValueProvider replacement) {
        this.placeholder = placeholder;
        this.replacement = replacement;
    }

    @Override
    public void intercept(RouteRequest request) {
        if (placeholder != null) {
            RouteUri uri = request.getCurrentUri();
            boolean changed;
            if (placeholder.equals(uri.getScheme())) {
                uri.setScheme(this.replacement.getValue());
            }

            if (placeholder.equals(uri.getAuthority())) {
                // The replacement is parsed into user info, host and port, so a value like
                // "user@host:8080" fills all three.
                uri.parseAuthority(this.replacement.getValue());
            }

            if (placeholder.equals(uri.getFragment())) {
                uri.setFragment(this.replacement.getValue());
            }

            // getSegments returns the live list, so matching segments are replaced in place.
            Collections.replaceAll(uri.getSegments(), placeholder, this.replacement.getValue());

            for (int i = 0; i < uri.getParams().size(); ++i) {
                changed = false;
                RouteParam param = uri.getParams().get(i);
                String key = param.key;
                String value = param.rawValue;
                if (placeholder.equals(param.key)) {
                    key = this.replacement.getValue();
                    changed = true;
                }

                if (placeholder.equals(param.rawValue)) {
                    value = this.replacement.getValue();
                    changed = true;
                }

                // A parameter's key and raw value are final, so a changed one is rebuilt and put
                // back at index i, which keeps the order and re-types it from its new key.
                if (changed) {
                    RouteParam newParam = new RouteParam(key, value);
                    uri.removeParam(param);
                    uri.insertParam(i, newParam);
                }
            }
        }
    }

    public interface ValueProvider {
        String getValue();
    }
}
