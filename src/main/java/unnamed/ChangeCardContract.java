/*
 * Callback pair that receives the response or the failure of a change-card request.
 */
package unnamed;

import com.netease.ypw.android.business.data.dto.Response;

public interface ChangeCardContract {
    interface ChangeCardCallback {
        void onChangeCardResponse(Response response);
        void onChangeCardError(Throwable e);
    }
}
