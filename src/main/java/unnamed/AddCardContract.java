/*
 * Callback pair that receives the response or the failure of an add-card request.
 */
package unnamed;

import com.netease.ypw.android.business.data.dto.Response;

public interface AddCardContract {
    interface AddCardCallback {
        void onAddCardResponse(Response response);
        void onAddCardError(Throwable e);
    }
}
