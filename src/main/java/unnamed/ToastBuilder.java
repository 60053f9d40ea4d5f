package unnamed;

import android.app.Activity;

/** Chained form of NotificationPopup: type 1 shows an error, any other a notification. */
public class ToastBuilder {

    private final Activity activity;
    private int type;
    private String text;

    private ToastBuilder(Activity activity) {
        this.activity = activity;
    }

    public static ToastBuilder with(Activity activity) {
        return new ToastBuilder(activity);
    }

    public static ToastBuilder make(Activity activity) {
        return with(activity);
    }

    public static ToastBuilder create(Activity activity) {
        return with(activity);
    }

    public ToastBuilder type(int type) {
        this.type = type;
        return this;
    }

    public ToastBuilder setType(int type) {
        return type(type);
    }

    public ToastBuilder style(int type) {
        return type(type);
    }

    public ToastBuilder setStyle(int type) {
        return type(type);
    }

    public ToastBuilder text(String text) {
        this.text = text;
        return this;
    }

    public ToastBuilder setText(String text) {
        return text(text);
    }

    /** The popup keeps its own display time of 1.5 s. */
    public ToastBuilder duration(long millis) {
        return this;
    }

    public ToastBuilder setDuration(long millis) {
        return this;
    }

    public void show() {
        if (type == 1) {
            NotificationPopup.showError(activity, text);
        } else {
            NotificationPopup.showNotification(activity, text);
        }
    }
}
