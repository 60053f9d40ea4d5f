/*
 * Keeps the application object given to init and a weak reference to the foreground activity in
 * static fields shared across the app. get and getApplication return null until init runs, while
 * getContext and getAppContext read ContextHelper.context rather than the stored app.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.netease.gamecenter.AppContext;

import java.lang.ref.WeakReference;

/**
 * Static access to the application, its game data and the activity in the foreground.
 */
public class AppContext2 {
    private static AppContext app;
    /**
     * Weak, so holding it does not keep a finished activity alive; callers must check both the
     * reference and its get() for null.
     */
    private static WeakReference<Activity> currentActivity;

    public static void init(AppContext context) {
        app = context;
    }

    public static AppContext get() {
        return app;
    }

    public static Application getApplication() {
        return app;
    }

    public static Context getContext() {
        return ContextHelper.context;
    }

    public static Context getAppContext() {
        return ContextHelper.context;
    }

    public static GameDataManager getInstance() {
        return GameDataManager.getInstance();
    }

    public static WeakReference<Activity> getCurrentActivity() {
        return currentActivity;
    }

    public static void setCurrentActivity(Activity activity) {
        // Passing null clears the field rather than wrapping null.
        currentActivity = activity == null ? null : new WeakReference<>(activity);
    }
}
