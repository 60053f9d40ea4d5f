/*
 * Opens the share card route for game 3 as a signed-in user and reads back what the card draws.
 * The card text, the star bar and the QR image are checked; the QR is read by decoding its pixels
 * with ZXing. A second test leaves out the comment parameter to check the empty case.
 */
package com.netease.gamecenter.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.netease.gamecenter.R;
import com.netease.gamecenter.api.ApiService;
import com.netease.gamecenter.comment.CommentSteps;
import com.netease.gamecenter.view.StarRatingBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Share card: the game, the user's score and comment, and a QR code of the game's share link. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xxhdpi")
public class ShareToFriendsActivityTest extends CommentSteps {
    @Test
    public void cardShowsScoreCommentAndShareLink() throws Exception {
        TopActivity top = signedIn(server, "13500007777", "分享玩家");
        // Game 3's detail is fetched to completion before the screen opens, since the card is read
        // right after open without any wait.
        ApiService.getInstance().api.acquireGameDetail(3, "m", "x").toBlocking().first();
        Activity share = open(top, "ypwv2://activity/game_share?_i_gameId=3&_f_gameScore=8&gameContent=下班就想种花。");
        String shown = texts(share.findViewById(R.id.xgame_desc_user_recommend));
        assertTrue(shown, shown.contains("小镇花园|"));
        assertTrue(shown, shown.contains("分享玩家|"));
        assertTrue(shown, shown.contains("下班就想种花。"));
        // The score 8 passed in the route reaches the star bar unchanged.
        assertEquals(8f, ((StarRatingBar) share.findViewById(R.id.game_comments_ratingbar)).getScore(), 0f);

        Bitmap qr = ((BitmapDrawable) ((ImageView) share.findViewById(R.id.qr_code)).getDrawable()).getBitmap();
        int[] px = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(px, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        // The drawn bitmap's pixels become a luminance source. PURE_BARCODE tells the reader that
        // the image holds only the code, so it skips searching for it.
        String link = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), px))),
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
        assertEquals(server.base + "/share/game/3", link);
    }

    @Test
    public void cardWithoutCommentShowsNoNull() throws Exception {
        TopActivity top = signedIn(server, "13500007778", "无言玩家");
        ApiService.getInstance().api.acquireGameDetail(3, "m", "x").toBlocking().first();
        Activity share = open(top, "ypwv2://activity/game_share?_i_gameId=3&_f_gameScore=6");
        String comment = ((android.widget.TextView) share.findViewById(R.id.game_comment_content)).getText().toString();
        // Without a gameContent parameter, the comment view must show nothing but whitespace, not
        // the text null.
        assertEquals("", comment.trim());
    }
}
