/*
 * Contract between the prepay screen and its presenter. The presenter starts or cancels a prepay.
 * The view shows loading, waiting, errors, cancellation and the order's status.
 */
package unnamed;

import android.app.Activity;

public interface PrepayContract {
    interface Presenter {
        void startPrepay(int type, int method, Activity activity);

        void cancelPrepay();
    }

    interface View {
        void setLoading(boolean loading);

        void showWaiting();

        void hideWaiting();

        void onWaitingTimeout();

        void showError(PayErrorInfo error);

        void onPayCancelled();

        void showOrderStatus(RechargeRecord status);
    }
}
