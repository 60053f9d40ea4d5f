package unnamed;

import android.app.Activity;

public class ToastUtils {

    public interface OnDismissListener extends NotificationPopup.OnDismissListener {
    }

    public interface OnCloseListener {
        void onClose();
    }

    /** Runs onAction and onDone when the toast goes away; callers override the one they need. */
    public static abstract class Callback implements NotificationPopup.OnDismissListener {
        public void onAction() {
        }

        public void onDone() {
        }

        @Override
        public void onDismiss() {
            onAction();
            onDone();
        }
    }

    public static void show(Activity activity, String text) {
        NotificationPopup.showNotification(activity, text);
    }

    public static void show(Activity activity, String text, OnDismissListener listener) {
        NotificationPopup.showNotification(activity, text, listener);
    }

    public static void showToast(Activity activity, String text) {
        NotificationPopup.showNotification(activity, text);
    }

    public static void showToast(Activity activity, String text, Callback callback) {
        NotificationPopup.showNotification(activity, text, callback);
    }

    public static void showSuccess(Activity activity, String text) {
        NotificationPopup.showNotification(activity, text);
    }

    public static void showSuccess(Activity activity, String text, Callback callback) {
        NotificationPopup.showNotification(activity, text, callback);
    }

    public static void showError(Activity activity, String error) {
        NotificationPopup.showError(activity, error);
    }

    public static void showError(Activity activity, String error, Callback callback) {
        NotificationPopup.showError(activity, error, callback);
    }

    public static void showErrorMessage(Activity activity, String error) {
        NotificationPopup.showError(activity, error);
    }

    public static void showDialog(Activity activity, String error) {
        NotificationPopup.showError(activity, error);
    }

    public static void showDialog(Activity activity, String error, Callback callback) {
        NotificationPopup.showError(activity, error, callback);
    }

    public static void showAlert(Activity activity, String error, final OnCloseListener listener) {
        NotificationPopup.showError(activity, error, new NotificationPopup.OnDismissListener() {
            @Override
            public void onDismiss() {
                listener.onClose();
            }
        });
    }

    public static void showNoNetwork(Activity activity) {
        NotificationPopup.showNetworkError(activity);
    }

    public static void dismissAll(Activity activity) {
        NotificationPopup.dismissFor(activity);
    }
}
