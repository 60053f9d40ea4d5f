/*
 * Turns a matched route request into an Android Intent for a fixed Activity class and starts it.
 * Query parameters from the request's current URI become typed extras, and the origin URL, final
 * URL, optional tag and flags are added before launch.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.Map;

public class ActivityRouteHandler implements RouteHandler<RouteRequest> {
    Class<? extends Activity> activityClass;

    public ActivityRouteHandler(Class<? extends Activity> activityClass) {
        this.activityClass = activityClass;
    }

    @Override
    public boolean handle(Context context, int requestCode, RouteRequest request) {
        Intent intent = new Intent(context, activityClass);
        // Keys are the prefix-stripped names, so a query "_i_id=42" arrives here as "id" with an
        // Integer value; where a name repeats, only the first parameter is kept.
        Map<String, RouteParam> params = RouteUtils.toParamMap(request.getCurrentUri());
        for (String name : params.keySet()) {
            // The type tag set by RouteParam picks the putExtra overload; untyped parameters fall
            // through to the String branch.
            if ("_i_".equals(params.get(name).type)) {
                intent.putExtra(name, ((Integer) params.get(name).value).intValue());
            } else if ("_l_".equals(params.get(name).type)) {
                intent.putExtra(name, ((Long) params.get(name).value).longValue());
            } else if ("_f_".equals(params.get(name).type)) {
                intent.putExtra(name, ((Float) params.get(name).value).floatValue());
            } else if ("_b_".equals(params.get(name).type)) {
                intent.putExtra(name, ((Boolean) params.get(name).value).booleanValue());
            } else {
                intent.putExtra(name, (String) params.get(name).value);
            }
        }

        if (request.getTag() != null) {
            intent.putExtra("_from", request.getTag());
        }
        intent.putExtra("_origin_query_url", request.getOriginUri().buildUrl());
        intent.putExtra("_final_query_url", request.getCurrentUri().buildUrl());
        if (request.getFlags() != 0) {
            intent.setFlags(request.getFlags());
        }

        // Only an Activity can receive a result, so requestCode is used only on this path.
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            context.startActivity(intent);
        }
        return true;
    }
}
