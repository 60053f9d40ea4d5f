/*
 * Tests WebActivity against pages served by StubServer, through a WebView shadow that fetches the
 * page over HTTP and calls the view's clients with start, title and finish. The shadow keeps the
 * X-Ypw-Token header of its latest load in a static field, which each test reads after idling the
 * main looper. One test opens a page through the inside_web route and closes it from the Kzweb
 * bridge. The other loads a page from the same server under the name localhost and checks that
 * neither the header nor the bridge carries a token.
 */
package com.netease.gamecenter.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.netease.gamecenter.R;
import com.netease.gamecenter.comment.CommentSteps;
import com.netease.gamecenter.web.KzWebJs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.Navigator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The in-app web page: a route opens WebActivity, which loads a page of the stand-in server and answers its JS bridge; a page of another host gets no device token. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebActivityTest.HttpWebView.class)
public class WebActivityTest extends CommentSteps {
    /** Robolectric has no web engine: this WebView fetches http pages and reports start, title and finish to its clients. */
    @Implements(WebView.class)
    public static class HttpWebView extends ShadowWebView {
        @RealObject WebView view;
        /**
         * The X-Ypw-Token header of the latest http load, or null when that load carried none;
         * each load overwrites it.
         */
        static String token;

        @Implementation
        protected void loadUrl(String url, Map<String, String> headers) {
            // The ShadowWebView load runs first so the base shadow still records it; only http and
            // https urls are then fetched, and any other url stops here.
            super.loadUrl(url, headers);
            if (!url.startsWith("http")) return;
            try {
                HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
                // The caller's headers go out with the request, so the server sees whatever
                // headers the activity chose to send.
                for (Map.Entry<String, String> h : headers.entrySet()) c.setRequestProperty(h.getKey(), h.getValue());
                token = headers.get("X-Ypw-Token");
                // The \A delimiter makes the Scanner read the whole body as one token, and the
                // page title is then taken from its <title> element.
                Matcher m = Pattern.compile("<title>(.*)</title>").matcher(new java.util.Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next());
                // The clients are called only after the body has been read, in the order started,
                // title, finished, so the title is already set when finish arrives.
                getWebViewClient().onPageStarted(view, url, null);
                if (m.find()) getWebChromeClient().onReceivedTitle(view, m.group(1));
                getWebViewClient().onPageFinished(view, url);
            } catch (java.io.IOException e) {
                // A failed fetch fails the test rather than leaving the page half loaded.
                throw new AssertionError(e);
            }
        }
    }

    @Test
    public void insideWebRouteLoadsServerPageAndClosesFromBridge() throws Exception {
        // Seeds a page at path notice, which the server serves at /web/notice with this title and
        // body.
        server.put("pages", "{\"path\":\"notice\",\"title\":\"停服公告\",\"body\":\"今晚维护两小时\"}");
        TopActivity top = started();
        String url = server.base + "/web/notice";
        // The page url is URL-encoded into the route's url parameter. open returns true when it
        // handles the route, and the activity it started is then read back from the shadow.
        assertTrue(Navigator.open(top, "ypwv2://activity/inside_web?url=" + URLEncoder.encode(url, "UTF-8")));
        Intent intent = shadowOf(top).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
        // Robolectric records a started activity without launching it, so the recorded intent is
        // used to build the WebActivity here.
        WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        // Idling the main looper runs the work the activity posted during setup, including the
        // page load.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(server.requests.toString(), server.requests.contains("GET /web/notice"));
        assertTrue(HttpWebView.token != null && !HttpWebView.token.isEmpty());
        // The app bar title comes from the page's <title>, passed on through onReceivedTitle.
        assertEquals("停服公告", ((android.widget.TextView) web.findViewById(R.id.secondary_activity_appbar_title)).getText().toString());

        WebView view = (WebView) web.findViewById(R.id.activity_web_webview);
        assertNotNull(((KzWebJs) shadowOf(view).getJavascriptInterface("Kzweb")).getYpwToken());
        ((KzWebJs) shadowOf(view).getJavascriptInterface("Kzweb")).onClose("{\"done\":1}");
        assertTrue(web.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(web).getResultCode());
        assertEquals("{\"done\":1}", shadowOf(web).getResultIntent().getStringExtra("ret_info"));
    }

    @Test
    public void pageOfAnotherHostGetsNoDeviceToken() throws Exception {
        // Same server and port under the name localhost, so the page is still served while its
        // host differs from 127.0.0.1.
        String url = server.base.replace("127.0.0.1", "localhost") + "/web/help";
        WebActivity web = Robolectric.buildActivity(WebActivity.class, new Intent(started(), WebActivity.class).putExtra("url", url)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("帮助中心", ((android.widget.TextView) web.findViewById(R.id.secondary_activity_appbar_title)).getText().toString());
        // A null token means the load sent no X-Ypw-Token header at all.
        assertNull(HttpWebView.token);
        assertNull(((KzWebJs) shadowOf((WebView) web.findViewById(R.id.activity_web_webview)).getJavascriptInterface("Kzweb")).getYpwToken());
    }
}
