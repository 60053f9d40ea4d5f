/*
 * Callback pair that receives the response or the failure of an unbind-role request.
 */
package unnamed;

import com.netease.ypw.android.business.data.dto.Response;

public interface UnbindRoleContract {
    interface UnbindRoleCallback {
        void onUnbindRoleResponse(Response response);
        void onUnbindRoleError(Throwable e);
    }
}
