/*
 * Opens links of each kind through Navigator.open from a started TopActivity. Each result is
 * checked in one of three ways: the boolean open returns, the next activity intent Robolectric
 * recorded, or an event on RxBus. The test object subscribes itself to the third_party tag so that
 * the download result link can be observed. It is registered on the bus only around that single
 * link.
 */
package unnamed;

import android.content.Intent;
import android.os.Looper;

import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.netease.gamecenter.activity.GameDetailActivity;
import com.netease.gamecenter.activity.TestActivity;
import com.netease.gamecenter.activity.TopActivity;
import com.netease.gamecenter.activity.WebActivity;
import com.netease.gamecenter.comment.CommentSteps;
import com.netease.gamecenter.otheruser.OtherUserActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app's links: ypwv2 actions, http(s) links (portal pages redirect in-app, others go out) and the legacy ypw:// links. */
@RunWith(RobolectricTestRunner.class)
public class UrlRoutesTest extends CommentSteps {
    /**
     * Set by onThirdParty when the bus delivers a result. It stays null if no event arrives, and
     * the field reads after idling would then throw.
     */
    GameDownloadController.ThirdPartyResult result;

    @Subscribe(tags = @Tag("third_party"))
    public void onThirdParty(GameDownloadController.ThirdPartyResult r) {
        result = r;
    }

    /**
     * Fails with the link as the message if open returns false, otherwise returns the intent it
     * started. getNextStartedActivity also removes that intent from Robolectric's queue, so each
     * call sees only its own start.
     */
    Intent next(TopActivity top, String link) {
        assertTrue(link, Navigator.open(top, link));
        return shadowOf(top).getNextStartedActivity();
    }

    @Test
    public void actionHttpAndLegacyLinksReachTheirTargets() throws Exception {
        TopActivity top = started();
        RxBus.get().register(this);
        // This link starts no activity; instead its uuid and result query values are expected back
        // on the bus as a ThirdPartyResult.
        assertTrue(Navigator.open(top, "http://download.example/dlresource?uuid=u7&result=false"));
        // Runs what was posted to the main looper, so the bus event arrives before the test
        // unregisters and reads result.
        shadowOf(Looper.getMainLooper()).idle();
        RxBus.get().unregister(this);
        assertEquals("u7", result.uuid);
        assertFalse(result.success);

        // Portal links open in-app screens: /games/2 opens the game detail with game_id 2, and
        // other paths open the in-app web page with the full URL. A link under server.base instead
        // leaves the app as an ACTION_VIEW intent carrying the same URL.
        Intent game = next(top, "https://portal.example/games/2");
        assertEquals(GameDetailActivity.class.getName(), game.getComponent().getClassName());
        assertEquals(2, game.getIntExtra("game_id", 0));
        Intent page = next(top, "https://portal.example/help");
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://portal.example/help", page.getStringExtra("url"));
        Intent outside = next(top, server.base + "/web/help");
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals(server.base + "/web/help", outside.getDataString());

        Intent user = next(top, "ypw://event_user/3");
        assertEquals(OtherUserActivity.class.getName(), user.getComponent().getClassName());
        assertEquals(3, user.getIntExtra("uid", 0));
        // The legacy event link carries its target URL as URL-safe Base64 without line wrapping,
        // and the opened page must receive the original URL back.
        String encoded = android.util.Base64.encodeToString("https://portal.example/help".getBytes(), android.util.Base64.URL_SAFE | android.util.Base64.NO_WRAP);
        assertEquals("https://portal.example/help", next(top, "ypw://event/" + encoded + "?finish_activity=false").getStringExtra("url"));
        // An unknown legacy event name makes open return false instead of starting anything.
        assertFalse(Navigator.open(top, "ypw://no_such_event/1"));
    }

    @Test
    public void legacyLinkWithABrokenIdOrUrlIsRefused() throws Exception {
        TopActivity top = started();
        // A non-numeric user id and a payload that is not valid Base64 are both refused with
        // false.
        assertFalse(Navigator.open(top, "ypw://event_user/abc"));
        assertFalse(Navigator.open(top, "ypw://event/a"));
    }

    @Test
    public void testRouteOpensTestScreen() throws Exception {
        TopActivity top = started();
        Intent intent = next(top, "ypwv2://activity/_test");
        assertEquals(TestActivity.class.getName(), intent.getComponent().getClassName());
        // Builds the test screen from the very intent the route started. It must report the
        // route's last path segment, _test, as its screen name.
        TestActivity test = Robolectric.buildActivity(TestActivity.class, intent).setup().get();
        assertEquals("_test", test.getScreenName());
    }
}
