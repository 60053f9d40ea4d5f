/*
 * Shows a short, non-touchable banner at the top of an Activity, just below the status bar,
 * colored for a message or an error, and dismisses it after 1.5 s. The static factories build the
 * popup and chain setText, setStyle and setCallback; show then posts the display to the main
 * looper and schedules the dismiss task. A static showing flag makes the show helpers return null
 * while one banner is up. It is set when a banner appears and cleared 500 ms after it dismisses. A
 * static list of weak references lets dismissFor close and drop the banners that belong to one
 * Activity.
 */
package unnamed;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.netease.gamecenter.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class NotificationPopup extends PopupWindow implements View.OnAttachStateChangeListener {
    private WeakReference<Activity> activityRef;
    /**
     * Weak references keep the registry from holding popups or their Activities alive; entries are
     * pruned only in dismissFor.
     */
    private static List<WeakReference<NotificationPopup>> instances = new ArrayList<>();
    /**
     * Shared by all popups: true from a successful showAtLocation until 500 ms after a dismiss, or
     * at once when dismissFor closes a showing banner.
     */
    private static boolean showing = false;

    public static NotificationPopup create(Activity activity) {
        return create(activity, (View) null);
    }

    public static NotificationPopup create(Activity activity, View anchor) {
        final View view = activity.getLayoutInflater().inflate(R.layout.notification_dialog, null);
        NotificationPopup popup = new NotificationPopup(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        popup.setTouchable(false);
        popup.setOutsideTouchable(false);
        // With no anchor, the Activity's content root is used; the anchor gives showAtLocation its
        // window.
        if (anchor == null) {
            popup.anchorView = activity.findViewById(android.R.id.content);
        } else {
            popup.anchorView = anchor;
        }
        // The status bar height becomes the base y so the banner sits just below it.
        popup.topOffset = DensityUtil.getStatusBarHeight(activity);
        popup.textView = (TextView) view.findViewById(R.id.notification_text);
        popup.activityRef = new WeakReference<>(activity);

        popup.rightColor = activity.getResources().getColor(R.color.ColorPopRight);
        popup.wrongColor = activity.getResources().getColor(R.color.ColorPopWrong);

        instances.add(new WeakReference<>(popup));

        return popup;
    }

    public static void dismissFor(Activity activity) {
        Iterator<WeakReference<NotificationPopup>> iterator = instances.iterator();
        while (iterator.hasNext()) {
            WeakReference<NotificationPopup> ref = iterator.next();
            if (ref != null) {
                NotificationPopup popup = ref.get();
                // Matches by identity against the stored Activity and removes the entry whether or
                // not it was showing; entries whose popup was collected are also dropped, while
                // live entries of other Activities stay.
                if (popup != null && popup.activityRef != null && popup.activityRef.get() == activity) {
                    if (popup.isShowing()) {
                        try {
                            popup.dismiss();
                            // Cleared at once here, unlike the delayed reset in dismissTask.
                            showing = false;
                        } catch (Exception e) {
                        }
                    }
                    iterator.remove();
                    continue;
                } else if (popup == null || popup.activityRef == null) {
                    iterator.remove();
                }
            }
        }
    }

    public static NotificationPopup showNotification(Activity activity, String text) {
        return showNotification(activity, text, null);
    }

    public static NotificationPopup showNotification(Activity activity, String text, OnDismissListener callback) {
        // Returns null without showing when the Activity is null or finishing, the text is empty,
        // or another banner is still flagged as showing; style 0 selects the normal color.
        return (activity == null || activity.isFinishing() || TextUtils.isEmpty(text) || showing) ?
                null : create(activity).setText(text).setStyle(0).setCallback(callback).show();
    }

    public static NotificationPopup showError(Activity activity, String error) {
        return showError(activity, error, null);
    }

    public static NotificationPopup showError(Activity activity, String error, OnDismissListener callback) {
        // Style 1 selects the error color.
        return (activity == null || activity.isFinishing() || TextUtils.isEmpty(error) || showing) ?
                null : create(activity).setText(error).setStyle(1).setCallback(callback).show();
    }

    public static void showNetworkError(Activity activity) {
        if (activity != null) {
            showError(activity, activity.getString(R.string.error_network_connect));
        }
    }


    private OnDismissListener callback;
    private TextView textView;
    private int topOffset;
    private View anchorView;
    private Handler handler = new Handler(Looper.getMainLooper());
    private int rightColor;
    private int wrongColor;

    public interface OnDismissListener {
        void onDismiss();
    }

    public NotificationPopup(View contentView, int width, int height, boolean focusable) {
        super(contentView, width, height, focusable);
        contentView.addOnAttachStateChangeListener(this);
    }

    public NotificationPopup setStyle(int type) {
        // Any type other than 1 falls back to the normal color.
        int color = (type == 1) ? wrongColor : rightColor;
        setBackgroundDrawable(new ColorDrawable(color));
        return this;
    }

    public NotificationPopup setText(String text) {
        textView.setText(text);
        return this;
    }

    public NotificationPopup setCallback(OnDismissListener callback) {
        this.callback = callback;
        return this;
    }

    public NotificationPopup show() {
        return showAt(0, 0);
    }

    public NotificationPopup showAt(final int xOffset, final int yOffset) {
        try {
            // yOffset is added to the status bar offset, measured from the top of the anchor's
            // window.
            final int y = topOffset + yOffset;
            setAnimationStyle(R.style.notificationAnimDown);
            // Posted to the main looper so that showAt works from any thread; the Activity is
            // checked again when the post runs, because it may finish in between.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Activity activity = activityRef.get();
                    if (activity != null && !activity.isFinishing()) {
                        try {
                            showAtLocation(anchorView, Gravity.TOP, xOffset, y);
                            showing = true;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            // Removing the pending task first means a repeated show on the same popup restarts the
            // 1.5 s countdown.
            handler.removeCallbacks(dismissTask);
            handler.postDelayed(dismissTask, 1500);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return this;
    }

    @Override
    public void onViewAttachedToWindow(View v) {

    }

    @Override
    public void onViewDetachedFromWindow(View v) {
        // Cancels the pending dismiss once the content leaves the window, so neither dismissTask
        // nor its callback runs for a popup that is already gone.
        handler.removeCallbacks(dismissTask);
    }

    private Runnable dismissTask = new Runnable() {
        @Override
        public void run() {
            try {
                dismiss();
                // The shared flag stays set for 500 ms after dismiss, so no new banner can start
                // during that time.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showing = false;
                    }
                }, 500);
                // The callback runs right after dismiss, before the flag is cleared.
                if (callback != null) {
                    callback.onDismiss();
                }
            } catch (Exception e) {

            }
        }
    };
}
