/*
 * Callback pair that receives the response or the failure of a set-main-role request.
 */
package unnamed;

import com.netease.ypw.android.business.data.dto.Response;

public interface SetMainRoleContract {
    interface SetMainRoleCallback {
        void onResponse(Response response);
        void onError(Throwable e);
    }
}
