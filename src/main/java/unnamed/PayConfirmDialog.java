/*
 * Shows a pay-password view, and cancelling the dialog reports a cancelled verification to
 * PaymentManager. Each entered password goes to getPayToken on an io thread. On the main thread,
 * the response's pay_token is passed to PaymentManager as a successful token result. Errors go to
 * ActivityErrorHandler, and once it has finished, the input is cleared so the user can type again.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;

import com.netease.gamecenter.api.ApiService;
import com.netease.gamecenter.view.PayPswdView;
import com.netease.ypw.android.business.data.dto.Response;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/** Asks for the pay password and hands the pay token it buys to PaymentManager. */
public class PayConfirmDialog extends Dialog {

    public PayConfirmDialog(final Activity activity) {
        super(activity);
        final PayPswdView pswdView = new PayPswdView(activity);
        setContentView(pswdView);
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                PaymentManager.getInstance().onVerifyCanceled();
            }
        });
        pswdView.setInputListener(new PayPswdView.InputListener() {
            @Override
            public void onPswdInput(String pswd) {
                ApiService.getInstance().api.getPayToken(PayPasswordRequest.create(pswd)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Response>() {
                    @Override
                    public void call(Response response) {
                        PaymentManager.getInstance().onTokenResult(true, (String) response.getAdditionalProperties("pay_token"));
                    }
                }, new ActivityErrorHandler(activity) {
                    @Override
                    public void onErrorFinished(int retCode) {
                        // The dialog stays open after an error; only the typed password is
                        // cleared.
                        pswdView.clearInput();
                    }
                });
            }
        });
    }
}
