/*
 * Covers the album path of the QR scanner without a camera. The test answers the pick and crop
 * requests that ScanActivity makes with fake results, the second holding a bitmap encoded here.
 * The decoded link must then start ScanResultActivity, which looks the link up on a stub server
 * that the test starts itself, since this class does not extend CommentSteps.
 */
package com.netease.gamecenter.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.netease.gamecenter.R;
import com.netease.gamecenter.comment.CommentSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import server.StubServer;
import unnamed.Navigator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The scanner: a QR code picked from the album is decoded and its link opens the result screen,
 * which shows the game the server knows for it.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanActivityTest {

    /**
     * Renders text as a 240 by 240 QR code, drawing each set module opaque black and every other
     * pixel opaque white so the app's decoder gets a plain two-tone image.
     */
    static Bitmap qr(String text) throws Exception {
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        Bitmap b = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 240; y++) {
            for (int x = 0; x < 240; x++) {
                b.setPixel(x, y, m.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
            }
        }
        return b;
    }

    /**
     * Runs main-looper work due within the next 100 ms, giving the scanner time to react to a
     * delivered result.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void albumCodeOpensResultWithGame() throws Exception {
        StubServer server = StubServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // Camera permission is granted up front so the scanner starts with it already held.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        TopActivity top = CommentSteps.started();
        assertTrue(Navigator.open(top, "ypwv2://activity/qrcode_sacn"));
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class, shadowOf(top).getNextStartedActivity()).setup().get();

        scan.findViewById(R.id.secondary_activity_appbar_textbtn).performClick();
        Intent pick = shadowOf(scan).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The pick is answered with only a media content URI, and the app's next step is a crop
        // request whose returned data extra carries the bitmap.
        shadowOf(scan).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        idle();
        Intent crop = shadowOf(scan).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        String link = server.base + "/share/game/1";
        shadowOf(scan).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", qr(link)));
        idle();

        Intent result = shadowOf(scan).getNextStartedActivity();
        assertEquals(ScanResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(link, result.getStringExtra("result"));
        ScanResultActivity screen = Robolectric.buildActivity(ScanResultActivity.class, result).setup().get();
        TextView name = (TextView) screen.findViewById(R.id.game_name);
        CommentSteps.waitFor(() -> name.getText().length() > 0);
        assertEquals(link, ((TextView) screen.findViewById(R.id.result)).getText().toString());
        // The result screen shows the raw link and makes its second section visible once the game
        // behind /share/game/1 has loaded.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.result2).getVisibility());
        assertEquals("星辰远征", name.getText().toString());
    }

    @org.junit.After
    public void unregisterNetworkMonitor() {
        com.hwangjr.rxbus.RxBus.get().unregister(unnamed.NetworkMonitor.getInstance());
    }
}
