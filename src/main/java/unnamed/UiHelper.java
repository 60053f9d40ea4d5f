package unnamed;

import android.app.Activity;
import android.view.View;

/**
 * A confirm dialog and a one-button tip.
 */
public class UiHelper {

    public static void showConfirm(String message, Activity activity, View.OnClickListener confirmListener) {
        DialogUtils.showTwoButtonDialog(activity, message, null, confirmListener, null, null, true);
    }

    public static void showTip(String message, Activity activity) {
        DialogUtils.showMessage(message, activity);
    }
}
