/*
 * Callback pair that receives the response or the failure of a delete-card request.
 */
package unnamed;

import com.netease.ypw.android.business.data.dto.Response;

public interface DeleteCardContract {
    interface DeleteCardCallback {
        void onDeleteCardResponse(Response response);
        void onDeleteCardError(Throwable e);
    }
}
