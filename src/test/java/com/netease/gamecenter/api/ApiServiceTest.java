/*
 * Calls ApiService's Retrofit api against StubServer and checks paging metadata, request headers
 * and signatures, GET retry after an SSL failure, invalid-token reporting and the display of
 * errors. service() makes sure a device token exists by building an activity, get() subscribes on
 * the io scheduler and blocks for the first item, and failure() unwraps the exception that a
 * blocking call throws. with() adds an interceptor to one of the OkHttp client's chains for the
 * length of one call only. The tests wait for background work by idling the main looper in a loop.
 */
package com.netease.gamecenter.api;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.netease.gamecenter.R;
import com.netease.gamecenter.data.Topic;
import com.netease.ypw.android.business.data.dto.Request;
import com.netease.ypw.android.business.data.dto.Response;
import com.netease.ypw.android.business.data.dto.ResponseList;
import com.netease.ypw.android.business.view.LoadingView;
import com.squareup.okhttp.Interceptor;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.net.ssl.SSLException;

import okio.Buffer;
import rx.Observable;
import rx.Subscription;
import rx.schedulers.Schedulers;
import server.StubServer;
import unnamed.AccountManager;
import unnamed.CommentRating;
import unnamed.ErrorDispatcher;
import unnamed.LogoutRequest;
import unnamed.SignUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules every request rests on, through ApiService as the app sets it up against the stand-in
 * server: envelopes and paging, signing and token headers, invalid tokens, GET retry, error dispatch.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiServiceTest {

    @BeforeClass
    public static void startServer() {
        // StubServer.start() also returns the server, which invalidTokenIsReportedAndRenewed calls
        // again to read its request log.
        StubServer.start();
    }

    /**
     * Polls for up to 15 seconds, idling the main looper between checks so that posted callbacks
     * run. It returns on time-out without failing, so callers assert the condition afterwards.
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /** The service once the app has its device token (fetched when the first activity is created). */
    static ApiService service() throws Exception {
        // Building any activity starts the device-token fetch; this is skipped once a token is
        // already held.
        if (!AccountManager.hasDeviceToken()) Robolectric.buildActivity(Activity.class).setup();
        waitFor(AccountManager::hasDeviceToken);
        assertTrue(AccountManager.hasDeviceToken());
        return ApiService.getInstance();
    }

    static <T> T get(Observable<T> call) {
        // toBlocking().first() waits on the test thread for the first emitted item and rethrows an
        // error from the call as a RuntimeException.
        return call.subscribeOn(Schedulers.io()).toBlocking().first();
    }

    static Throwable failure(Observable<?> call) {
        try {
            get(call);
        } catch (RuntimeException e) {
            // Checked errors arrive wrapped, so the cause is returned, or the exception itself
            // when it has no cause.
            return e.getCause() != null ? e.getCause() : e;
        }
        // The call returned a value, which counts as a test failure here; the return only
        // satisfies the compiler.
        fail("request succeeded");
        return null;
    }

    /** Runs the call with an extra interceptor in the given chain of the app's client. */
    static <T> T with(List<Interceptor> chain, Interceptor interceptor, Callable<T> call) throws Exception {
        chain.add(interceptor);
        try {
            return call.call();
        } finally {
            // Removed in finally so that a failing call does not leave the interceptor in the
            // client for later tests.
            chain.remove(interceptor);
        }
    }

    @Test
    public void envelopesAndPaging() throws Exception {
        Api api = service().api;
        // Limit 4 from offset 0 of six topics: four come back, the list is not finished, and the
        // next offset is 4.
        ResponseList<Topic> first = get(api.getTopicList(4, 0, null));
        assertEquals(4, first.data.size());
        assertFalse(first.isFinish());
        assertEquals(6, first.getTotal());
        assertEquals(4, first.meta.next.offset);
        // From offset 4 the remaining two come back with no next link, and the differing first ids
        // show that the offset was applied.
        ResponseList<Topic> last = get(api.getTopicList(4, first.meta.paging.nextOffset, null));
        assertEquals(2, last.data.size());
        assertTrue(last.isFinish());
        assertNull(last.meta.next);
        assertNotEquals(first.data.get(0).id, last.data.get(0).id);

        Request request = new Request();
        request.addProperties("uid", 2);
        Response response = get(api.addFollow(request));
        assertEquals(0, response.retCode);
        assertEquals("ok", response.mMessage);
    }

    @Test
    public void signsBodiesAndSendsTokenHeaders() throws Exception {
        final List<com.squareup.okhttp.Request> sent = new ArrayList<>();
        // A network interceptor sees each request as it finally goes out, with all its headers and
        // its body.
        with(service().httpClient.networkInterceptors(), chain -> {
            sent.add(chain.request());
            return chain.proceed(chain.request());
        }, () -> {
            Request request = new Request();
            request.addProperties("uid", 3);
            return get(service().api.addFollow(request));
        });
        com.squareup.okhttp.Request request = sent.get(0);
        // X-Ypw-Token is a Base64 JSON object whose token field must equal the device token's
        // strToken.
        JsonNode token = ApiService.getInstance().mapper.readTree(android.util.Base64.decode(request.header("X-Ypw-Token"), 0));
        assertEquals(AccountManager.getDeviceToken().strToken, token.get("token").asText());
        assertEquals(AccountManager.getDeviceId(), request.header("UserID"));
        assertEquals(AccountManager.getDeviceIdBase64(), request.header("DevID"));
        assertNotNull(request.header("User-Agent"));
        Buffer body = new Buffer();
        request.body().writeTo(body);
        JsonNode json = ApiService.getInstance().mapper.readTree(body.readUtf8());
        assertEquals(3, json.get("uid").asInt());
        // For this body the signature must equal SignUtils.sign of "uid|" followed by the
        // timestamp that was sent.
        assertEquals(SignUtils.sign("uid|" + json.get("timestamp").asLong()), json.get("signature").asText());
    }

    @Test
    public void retriesGetOnSslFailureOnly() throws Exception {
        final int[] attempts = {0};
        Interceptor flaky = chain -> {
            // Only the first attempt throws, so any retry gets through.
            if (attempts[0]++ == 0) {
                throw new SSLException("handshake");
            }
            return chain.proceed(chain.request());
        };
        // The GET fails once and then succeeds, so attempts ends at 2.
        ResponseList<Topic> page = with(service().httpClient.interceptors(), flaky, () -> get(service().api.getTopicList(2, 0, null)));
        assertEquals(2, page.data.size());
        assertEquals(2, attempts[0]);

        attempts[0] = 0;
        final Request request = new Request();
        request.addProperties("uid", 4);
        // addFollow, which is sent with a body, gets no retry: the SSLException surfaces after a
        // single attempt.
        Throwable error = with(service().httpClient.interceptors(), flaky, () -> failure(service().api.addFollow(request)));
        assertTrue(error instanceof SSLException);
        assertEquals(1, attempts[0]);
    }

    @Test
    public void invalidTokenIsReportedAndRenewed() throws Exception {
        ApiService service = service();
        // The start-up requests of an activity that an earlier test built may still be on their way; once the device is
        // logged out they would be refused and reported too, so the server is first left to go quiet.
        int seen;
        // Repeats until the server's request count stays the same across a 1.5-second sleep.
        do {
            seen = StubServer.start().requests.size();
            Thread.sleep(1500);
        } while (seen != StubServer.start().requests.size());
        final List<Long> reports = new ArrayList<>();
        Subscription subscription = service.invalidTokenSubject.subscribe(reports::add);
        try {
            String revoked = AccountManager.getDeviceToken().getBase64Value();
            get(service.api.logout(LogoutRequest.create(AccountManager.getCurrentUserId())));

            // A request can opt out of the handling; the 401 still reaches it.
            Throwable optedOut = failure(service.api.checkToken(true));
            // Opting out of the handling still surfaces the 401 as a retrofit.HttpException, and
            // no report is made.
            assertEquals(401, ((retrofit.HttpException) optedOut).code());
            assertTrue(reports.isEmpty());

            Throwable error = failure(service.api.getMyUserInfo());
            assertEquals(401, ((retrofit.HttpException) error).code());
            // Without the opt-out the same 401 is reported exactly once.
            assertEquals(1, reports.size());
            // The app drops the token and registers the device again.
            waitFor(() -> AccountManager.hasDeviceToken() && !revoked.equals(AccountManager.getDeviceToken().getBase64Value()));
            // The renewed token must differ from the one that was refused.
            assertNotEquals(revoked, AccountManager.getDeviceToken().getBase64Value());

            // Without a token only registration may go out.
            AccountManager.clearToken();
            // With no token at all the call fails with InvalidTokenException, and this is reported
            // as a second event.
            assertTrue(failure(service.api.getMyUserInfo()) instanceof ApiService.InvalidTokenException);
            assertEquals(2, reports.size());
        } finally {
            subscription.unsubscribe();
        }
    }

    @Test
    public void errorsGoToTheLoadingViewOrTheScreen() throws Exception {
        Api api = service().api;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LoadingView loadingView = new LoadingView(activity);
        // While the loading view is loading, the dispatcher writes errors into its failed text.
        loadingView.startLoading();
        ErrorDispatcher dispatcher = new ErrorDispatcher(activity, loadingView);
        TextView failedText = (TextView) loadingView.findViewById(R.id.loading_failed);

        // The server's message of a refused request is shown as it is.
        dispatcher.call(failure(api.addGameRating(1, new CommentRating("", 0))));
        // A rating of 0 is refused, and the server's message is shown word for word.
        assertEquals("评分应为0.1到10分", failedText.getText().toString());

        dispatcher.call(new ConnectException());
        // A ConnectException is shown as the network message with code -2.
        assertEquals("网络不给力，请点击重试[-2]", failedText.getText().toString());

        loadingView.hideLoading();
        dispatcher.call(new ConnectException());
        shadowOf(Looper.getMainLooper()).idle();
        // Once the loading view is hidden, the failed text keeps its earlier message and the error
        // is shown in a popup window instead.
        assertEquals("网络不给力，请点击重试[-2]", failedText.getText().toString());
        assertNotNull(shadowOf(activity.getApplication()).getLatestPopupWindow());
    }

    @org.junit.After
    public void unregisterNetworkMonitor() {
        // NetworkMonitor is a singleton registered on the app-wide RxBus; unregistering it after
        // each test leaves the bus without this test's registration.
        com.hwangjr.rxbus.RxBus.get().unregister(unnamed.NetworkMonitor.getInstance());
    }
}
