// Stand-in for the payment channel (the third-party payment SDK that pays a recharge order from the app's screen):
// no payment can be made here, so it answers unpaid (code 1) to every order. Only code among the tests may make it
// answer paid (a shadow of this class among the tests).
package unnamed;

import android.app.Activity;

public final class PayChannel {
    /** Pays the order that payInfo describes from activity; PayResult's code tells the outcome, here always 1: not paid. */
    public static PayResult pay(String payInfo, Activity activity) {
        return new PayResult(1, null);
    }
}
