/*
 * Non-cancelable alert whose two buttons pass the user's choice to PaymentManager: recharge the
 * exact shortfall, or cancel the payment.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/** Shown when the balance is short of price * multiplier: recharge the shortfall or give up the purchase. */
public class PayOptionsDialog extends AlertDialog {

    public PayOptionsDialog(Activity activity, final int price, final int multiplier, FlashSaleResponse payInfo, final int balance) {
        super(activity);
        setMessage("需支付" + price * multiplier + "，余额" + balance + "，余额不足");
        setCancelable(false);
        setButton(BUTTON_POSITIVE, "充值", new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Shortfall example: price 300, multiplier 2 and balance 450 give 600 - 450 = 150
                // to recharge.
                PaymentManager.getInstance().retryRecharge(price * multiplier - balance, 0);
            }
        });
        setButton(BUTTON_NEGATIVE, "取消", new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                PaymentManager.getInstance().onPayCancel();
            }
        });
    }
}
