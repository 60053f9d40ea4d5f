/*
 * Shows error messages as a popup over an activity that is held only through a weak reference, so
 * the handler never keeps the activity alive. Nothing is shown when the activity is gone,
 * finishing or destroyed, or when the message is empty. When shouldGoBack accepts the code,
 * dismissing the popup triggers a back press.
 */
package unnamed;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;

import java.lang.ref.WeakReference;

public class ActivityErrorHandler extends BaseErrorHandler {

    private WeakReference<Activity> activityRef = null;

    public ActivityErrorHandler(Activity activity) {
        this(activity, false);
    }

    public ActivityErrorHandler(Activity activity, boolean endActivity) {
        if (activity != null) {
            this.activityRef = new WeakReference<>(activity);
        }
    }

    @Override
    public void showError(int code, int msgId) {
        showErrorMessage(code, getErrorMessage(msgId));
    }

    @Override
    public void showErrorMessage(int code, String msg) {
        if (this.activityRef != null && this.activityRef.get() != null && !TextUtils.isEmpty(msg)) {
            boolean isFinishing = this.activityRef.get().isFinishing();
            // isDestroyed exists only from API 17 (JELLY_BEAN_MR1), so older devices rely on
            // isFinishing alone.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                isFinishing |= this.activityRef.get().isDestroyed();
            }
            if (!isFinishing) {
                if (shouldGoBack(code)) {
                    NotificationPopup.showError(this.activityRef.get(), msg, new NotificationPopup.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            // The activity may have been collected between showing and dismissing
                            // the popup, so the reference is checked again.
                            if (activityRef != null && activityRef.get() != null) {
                                activityRef.get().onBackPressed();
                            }
                        }
                    });
                } else {
                    NotificationPopup.showError(this.activityRef.get(), msg);
                }
            }
        }
    }

    /**
     * Always false here, so the popup closes without navigating unless a subclass overrides this.
     */
    public boolean shouldGoBack(int code) {
        return false;
    }
}
