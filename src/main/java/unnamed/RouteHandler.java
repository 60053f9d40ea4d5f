/*
 * Callback that acts on a matched request and reports whether it was handled.
 */
package unnamed;

import android.content.Context;

public interface RouteHandler<T extends Routable> {
    boolean handle(Context context, int requestCode, T request);
}
