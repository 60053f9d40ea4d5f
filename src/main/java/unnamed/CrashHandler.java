/*
 * Installs itself as the default handler for uncaught exceptions and turns each crash's stack
 * traces into a text report for TraceManager. init must be called first, because it stores the
 * application context and the handler it replaces. A crash whose cause chain holds an
 * HttpHostConnectException is dropped. Any other crash is reported and then passed to the replaced
 * handler. If there is no replaced handler, the app goes to the home screen and the process is
 * killed.
 */
package unnamed;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Process;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.conn.HttpHostConnectException;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static CrashHandler instance;
    private Context context;
    private Thread.UncaughtExceptionHandler defaultHandler;

    public static CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    public void init(final Context context) {
        this.context = context.getApplicationContext();
        // Kept before being replaced, so that a crash can still reach the handler that was
        // installed earlier.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    /**
     * Walks the cause chain recursively, so a connect failure wrapped inside other exceptions
     * still counts.
     */
    private boolean isNetworkError(Throwable e) {
        if (e instanceof HttpHostConnectException) {
            return true;
        } else if (e.getCause() != null) {
            return isNetworkError(e.getCause());
        }
        return false;
    }

    /** A report of another kind (e.g. "js" from a web page) goes the way of a crash. */
    public void reportError(String info, String kind) {
        Map<String, Object> arg = new HashMap<>();
        arg.put("crashInfo", info);
        arg.put("kind", kind);
        TraceManager.getInstance().traceCrash(arg);
    }

    /** Sends a crash log kept on disk; true once handed on. */
    public boolean sendPostReq(String report) {
        // Tagged "log", while a live crash report from uncaughtException carries no kind entry at
        // all.
        reportError(report, "log");
        return true;
    }

    @Override
    public void uncaughtException(final Thread thread, final Throwable ex) {

        // Such crashes are neither reported nor passed on, so the previous handler never sees
        // them.
        if (isNetworkError(ex))
            return;

        if (ex != null) {
            StringWriter stringWriter = new StringWriter();
            PrintWriter printWriter = new PrintWriter(stringWriter);

            ex.printStackTrace(printWriter);
            Throwable cause = ex.getCause();
            while (cause != null) {
                cause.printStackTrace(printWriter);
                cause = cause.getCause();
            }

            printWriter.close();
            String crashInfo = stringWriter.toString();
            Map<String, Object> arg = new HashMap<>();
            arg.put("crashInfo", crashInfo);
            TraceManager.getInstance().traceCrash(arg);

        }

        // The branch without a previous handler relies on the context stored by init.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        } else {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            context.startActivity(intent);
            Process.killProcess(Process.myPid());
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            am.killBackgroundProcesses(context.getPackageName());
        }

    }
}
