package unnamed;

import android.app.Activity;

public class ToastHelper {

    public interface OnDismissListener extends NotificationPopup.OnDismissListener {
    }

    public interface Callback extends NotificationPopup.OnDismissListener {
    }

    public static ToastBuilder with(Activity activity) {
        return ToastBuilder.with(activity);
    }

    public static void showNotification(Activity activity, String text) {
        NotificationPopup.showNotification(activity, text);
    }

    public static void showNotification(Activity activity, String text, OnDismissListener listener) {
        NotificationPopup.showNotification(activity, text, listener);
    }

    public static void showError(Activity activity, String error) {
        NotificationPopup.showError(activity, error);
    }

    public static void showError(Activity activity, String error, OnDismissListener listener) {
        NotificationPopup.showError(activity, error, listener);
    }

    public static void showErrorWithCallback(Activity activity, String error, Callback callback) {
        NotificationPopup.showError(activity, error, callback);
    }

    public static void showNetworkError(Activity activity) {
        NotificationPopup.showNetworkError(activity);
    }
}
