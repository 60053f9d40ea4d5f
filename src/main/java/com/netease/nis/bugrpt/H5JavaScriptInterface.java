/*
 * Receives JavaScript error reports from a WebView page and passes them on as "js" crash reports.
 * getInstance is the only way to create an instance, and it creates one only for a WebView not yet
 * in the map. At creation it records the current thread's stack and the WebView's content
 * description. reportJSException stores the raw JSON and has parseJsErrorInfo turn its fields into
 * a text block. That parse also sets jsStack as a side effect, which reportJSException reads right
 * after it, so the two must run in that order. The report text is the JS stack, then the field
 * block, then the stack saved at creation.
 */
package com.netease.nis.bugrpt;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.netease.gamecenter.kzhotfix.Hotfix;

import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONObject;

import unnamed.CrashHandler;

/**
 * Bridge exposed to WebView JavaScript; each instance is tied to one WebView through the static
 * map, keyed weakly by the WebView with the instance as value, so a dropped WebView leaves the map.
 */
public class H5JavaScriptInterface
{
    private static Map webViewMap = new WeakHashMap();
    /**
     * The last raw report received; a new report with the same text is dropped.
     */
    private  String lastJsError = null;
    private Thread creatorThread = null;
    private String javaStack = null;
    private String webDescription = null;

    /**
     * Set by parseJsErrorInfo and reset at the start of each non-empty parse, so it holds only the
     * stack from the current report.
     */
    private  String jsStack = null;




    private H5JavaScriptInterface()
    {
        if (Boolean.FALSE)
        {
            System.out.println(Hotfix.class);
        }
    }

    private static String describeWebView(WebView webview)
    {
        // Concatenating with "" turns a null content description into the text "null" rather than
        // a null string.
        return "" + webview.getContentDescription();
    }

    @JavascriptInterface
    public void printLog(final String msg)
    {
    }

    /**
     * Returns null for null or empty input. Fields are read in a fixed order, each adding a "[key]
     * = value" line. A name equal to the text "null", or a negative line or column number, makes
     * the whole result null.
     */
    private String parseJsErrorInfo(String lastJsError)
    {
        String jsError = null;
        StringBuffer sb = null;

        if ((lastJsError != null) && (lastJsError.length() > 0))
        {
            sb = new StringBuffer();
            jsStack = null;

            // Any exception, such as a missing key or text that is not JSON, ends the parse. The
            // lines gathered so far are still returned, so text that is not JSON yields an empty
            // string, not null.
            try
            {
                JSONObject error = new JSONObject(lastJsError);
                String projectRoot = error.getString("projectRoot");
                if (projectRoot == null)
                {
                    return null;
                }
                sb.append("[projectRoot] = " + projectRoot + "\n");

                String context = error.getString("context");
                if (context == null)
                {
                    return null;
                }
                sb.append("[context] = " + context + "\n");

                String lastUrl = error.getString("url");
                if (lastUrl == null)
                {
                    return null;
                }
                sb.append("[url] = " + lastUrl + "\n");

                String userAgent = error.getString("userAgent");
                if (userAgent == null)
                {
                    return null;
                }
                sb.append("[userAgent] = " + userAgent + "\n");

                String language = error.getString("language");
                if (language == null)
                {
                    return null;
                }
                sb.append("[language] = " + language + "\n");

                String name = error.getString("name");
                if ((name == null) || (name.equals("null")))
                {
                    return null;
                }
                sb.append("[name] = " + name + "\n");

                String stacktrace = error.getString("stacktrace");
                if (stacktrace == null)
                {
                    return null;
                }
                // The stack trace goes to jsStack instead of the field block, so it comes before
                // the fields in the final report.
                jsStack = stacktrace + "\n";

                String file = error.getString("file");
                if (file == null)
                {
                    return null;
                }
                sb.append("[file] = " + file + "\n");

                long lineNumber = error.getLong("lineNumber");
                if (lineNumber < 0L)
                {
                    return null;
                }
                sb.append("[lineNumber] = " + Long.toString(lineNumber) + "\n");

                long columnNumber = error.getLong("columnNumber");
                if (columnNumber < 0L)
                {
                    return null;
                }
                sb.append("[columnNumber]  = " + Long.toString(columnNumber) + "\n");

            }
            catch (Exception e)
            {
            }
            jsError = sb.toString();
        }
        return jsError;
    }

    /**
     * Returns text that starts with a newline, followed by one frame per line. The first two
     * frames are skipped, and any frame whose text contains "crashreport" is left out.
     */
    private static String formatThreadStack(Thread thread)
    {
        if (thread == null)
        {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        sb.append("\n");
        int count = 2;
        // getStackTrace is called again on each pass, so each frame is read from a fresh snapshot.
        for (int i = count; i < thread.getStackTrace().length; ++i)
        {
            StackTraceElement ste = thread.getStackTrace()[i];
            //过滤掉crashreport的栈
            String steStr = ste.toString();
            if (steStr.contains("crashreport"))
            {
                continue;
            }
            sb.append(ste.toString()).append("\n");
        }
        return sb.toString();
    }

    /**
     * Gives an instance only on the first call for a given WebView; a WebView already in the map
     * yields null. The lookup is by the WebView key.
     */
    public static H5JavaScriptInterface getInstance(WebView mwebview)
    {
        H5JavaScriptInterface mjsi = null;
        // Lookup is by the WebView key, so a second call for the same WebView returns null and
        // leaves the first instance in place.
        if (webViewMap.containsKey(mwebview) == false)
        {
            mjsi = new H5JavaScriptInterface();
            webViewMap.put(mwebview, mjsi);
            // The stack is captured here, at creation, so later JS reports show where the bridge
            // was set up, not where the report arrived.
            mjsi.creatorThread = Thread.currentThread();
            mjsi.javaStack = formatThreadStack(mjsi.creatorThread);
            mjsi.webDescription = describeWebView(mwebview);
            new StringBuilder().append("mjavaStackTrace:").append(mjsi.javaStack);
            new StringBuilder().append("mwebdescription:").append(mjsi.webDescription);
        }
        return mjsi;
    }

    @JavascriptInterface
    public void reportJSException(String errorInfo)
    {
        // Only the single previous report is kept. A repeated A,A is reported once, while A,B,A is
        // reported three times.
        if (errorInfo == null || (this.lastJsError != null && this.lastJsError.equals(errorInfo)))
        {
            return;
        }

        try
        {
            // The report is stored before parsing, so a report that fails to parse still
            // suppresses its own repeat.
            this.lastJsError = errorInfo;
            String jsError = parseJsErrorInfo(this.lastJsError);
            if (jsError != null)
            {
                // For example, jsStack "at f\n" and a field block "[projectRoot] = p\n…" give "at
                // f\n[projectRoot] = p\n…javaStack:\n…".
                jsError = this.jsStack + jsError + "javaStack:" + this.javaStack;
                CrashHandler.getInstance().reportError(jsError, "js");
            }
        }
        catch (Exception e)
        {
        }
    }
}
