package unnamed;

import android.content.Context;

import com.netease.gamecenter.AppContext;

/**
 * Holds the application context from attachBaseContext on, before the Application's onCreate.
 */
public class ContextHelper {
    static Context context;

    public static void attach(AppContext app) {
        context = app;
    }
}
