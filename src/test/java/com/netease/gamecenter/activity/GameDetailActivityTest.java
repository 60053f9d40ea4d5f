/*
 * Each test seeds a game, opens its detail page through openGame and acts on one control. The
 * favourite button posts to the server, the comment icon opens RatingActivity, and a screenshot
 * opens the image pager. The info title opens the facts page, the share button sends the game to
 * four share SDKs, a third-party download shows its page in a dialog WebView without a JavaScript
 * bridge, and a coming game is reserved.
 */
package com.netease.gamecenter.activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.netease.gamecenter.R;
import com.netease.gamecenter.comment.CommentSteps;
import com.netease.ypw.android.business.activity.ImagePagerActivity;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.tauth.Tencent;
import im.yixin.sdk.api.YXAPIFactory;
import im.yixin.sdk.api.YXMessage;
import im.yixin.sdk.api.YXWebPageMessageData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Game detail: the game route shows the game; favourite, screenshots, the facts page and reserving a coming game work from it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // Fresco decodes into pooled bitmaps, which only the native graphics honour
public class GameDetailActivityTest extends CommentSteps {
    /** Opens the game route from the main screen, signed in as a new player. */
    static GameDetailActivity openGame(int id) throws Exception {
        // The wait is for the fixed name putGame uses, so openGame only suits games put under that
        // name; the third-party game below is put under the same one.
        GameDetailActivity detail = (GameDetailActivity) open(signedIn(server, "13600006666", "收藏家"), "ypwv2://activity/game?_i_game_id=" + id);
        waitFor(() -> "雾港谜案".contentEquals(((TextView) detail.findViewById(R.id.textView1)).getText()));
        return detail;
    }

    static int putGame() throws Exception {
        // The pack size, 52428800, is 50 × 1024 × 1024 bytes, that is 50 MiB.
        return server.put("games", "{\"name_cn\":\"雾港谜案\",\"developer\":\"灯塔工作室\",\"tags\":[\"解谜\"],\"intro\":\"在雾中的港口寻找真相。\",\"score\":8.1,\"published_at\":-100,"
                + "\"packs\":[{\"id\":9101,\"package_name\":\"com.example.foghaven\",\"version_name\":\"2.3.0\",\"version\":23,\"size\":52428800}]}");
    }

    @Test
    public void favouriteReachesTheServer() throws Exception {
        GameDetailActivity detail = openGame(putGame());
        tap(detail.findViewById(R.id.collect));
        waitFor(() -> server.requests.toString().contains("POST /api/v2/users/mine/favorites"));
    }

    @Test
    public void commentIconOpensTheRatingPage() throws Exception {
        GameDetailActivity detail = openGame(putGame());
        tap(detail.findViewById(R.id.comment));
        assertTrue(next(detail) instanceof RatingActivity);
    }

    @Test
    public void screenshotOpensTheImagePager() throws Exception {
        GameDetailActivity detail = openGame(putGame());
        ViewPager pager = (ViewPager) detail.findViewById(R.id.image_pager);
        // The pager starts with no pages, so the first page is awaited before it is clicked.
        waitFor(() -> pager.getChildCount() > 0);
        pager.getChildAt(0).performClick();
        ImagePagerActivity images = (ImagePagerActivity) next(detail);
        // The indicator reading 1 of 2 shows the pager opened on the first of two images, the one
        // tapped.
        waitFor(() -> "1 / 2".contentEquals(((TextView) images.findViewById(R.id.indicator)).getText()));
    }

    @Test
    public void gameInfoShowsDeveloperAndVersion() throws Exception {
        GameDetailActivity detail = openGame(putGame());
        detail.findViewById(R.id.game_info_title).performClick();
        GameDetailInfoActivity info = (GameDetailInfoActivity) next(detail);
        // All text of the info screen is gathered at once, so the developer and version are found
        // wherever they sit.
        String shown = texts(info.getWindow().getDecorView());
        assertTrue(shown, shown.contains("灯塔工作室|") && shown.contains("2.3.0"));
        assertEquals("雾港谜案", ((TextView) info.findViewById(R.id.textView1)).getText().toString());
    }

    @Test
    public void shareReachesQqWechatWeiboAndYixinWithTitleTextLinkAndThumbnail() throws Exception {
        int id = putGame();
        GameDetailActivity detail = openGame(id);
        tap(detail.findViewById(R.id.share));
        // The share button first opens a popup of targets.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        // shareToEach taps each target through the share view and returns the intent meant for
        // WeChat; the other three targets are checked through the last-request fields their SDK
        // classes hold.
        Intent wechat = AboutUsActivityTest.shareToEach(detail, detail.findViewById(R.id.share));
        String url = server.base + "/share/game/" + id, text = "在雾中的港口寻找真相。";
        // Only the start of the title is fixed, the name followed by a full-width opening
        // parenthesis; the rest is not checked.
        assertTrue(Tencent.lastShare.getString("title").startsWith("雾港谜案（"));
        assertEquals(text, Tencent.lastShare.getString("summary"));
        assertEquals(url, Tencent.lastShare.getString("targetUrl"));
        // The Tencent request's image is a local file path whose file must hold data.
        assertTrue(new File(Tencent.lastShare.getString("imageUrl")).length() > 0);
        assertTrue(wechat.getStringExtra("_wxobject_title").startsWith("雾港谜案（"));
        assertEquals(text, wechat.getStringExtra("_wxobject_description"));
        assertEquals(url, wechat.getStringExtra("_wxwebpageobject_webpageUrl"));
        assertTrue(wechat.getByteArrayExtra("_wxobject_thumbdata").length > 0);
        WebpageObject weibo = WeiboShareSDK.lastRequest.multiMessage.mediaObject;
        // The Weibo description ends with a space and the intro, so other text comes before the
        // intro in it.
        assertTrue(weibo.title.startsWith("雾港谜案（") && weibo.description.endsWith(" " + text));
        assertEquals(url, weibo.actionUrl);
        assertTrue(weibo.thumbImage != null && WeiboShareSDK.lastRequest.multiMessage.imageObject.image.getWidth() == 1280); // the game poster, landscape as the screenshot
        YXMessage yixin = YXAPIFactory.lastRequest.message;
        assertTrue(yixin.title.startsWith("雾港谜案（"));
        assertEquals(text, yixin.description);
        assertEquals(url, ((YXWebPageMessageData) yixin.messageData).webPageUrl);
        assertTrue(yixin.thumbData.length > 0);
    }

    @Test
    public void thirdPartyDownloadPageGetsNoBridge() throws Exception {
        String page = server.base.replace("127.0.0.1", "localhost") + "/web/help";
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        GameDetailActivity detail = openGame(server.put("games", "{\"name_cn\":\"雾港谜案\",\"published_at\":-100,\"download_type\":1,\"tp_dl_url\":\"" + page + "\","
                + "\"packs\":[{\"id\":9102,\"package_name\":\"com.example.foghaven\",\"version_name\":\"2.3.0\",\"version\":23,\"size\":16384}]}"));
        tap(detail.findViewById(R.id.download_state_view));
        // The tap opens a dialog holding a WebView, which then loads the page with the game id
        // appended as a query.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.webview) != null);
        WebView web = (WebView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.webview);
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(page + "?game_id="));
        // The page is on another host, and the assertion requires that no Kzweb interface is added
        // to its WebView.
        assertNull(shadowOf(web).getJavascriptInterface("Kzweb"));
    }

    @Test
    public void comingGameIsReserved() throws Exception {
        // Game 11 is not put by this test; it relies on the server already holding it as a game
        // whose button offers a reservation.
        GameDetailActivity detail = (GameDetailActivity) open(signedIn(server, "13600006667", "预约玩家"), "ypwv2://activity/game?_i_game_id=11");
        View button = detail.findViewById(R.id.download_state_view);
        waitFor(() -> texts(button).contains("预约|"));
        button.performClick();
        waitFor(() -> server.requests.toString().contains("POST /api/v2/users/mine/reservations"));
        waitFor(() -> texts(button).contains("已预约|"));
    }
}
