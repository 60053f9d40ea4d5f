package com.netease.gamecenter.usergames;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.netease.gamecenter.R;
import com.netease.gamecenter.activity.TopActivity;
import com.netease.gamecenter.api.ApiService;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

import server.StubServer;
import unnamed.GameCardList;

import static com.netease.gamecenter.me.MeSteps.next;
import static com.netease.gamecenter.me.MeSteps.signedIn;
import static com.netease.gamecenter.me.MeSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Adding a game card: name, story and a picked, cropped and uploaded cover are saved and the server lists the card. */
@RunWith(RobolectricTestRunner.class)
public class EditGameCardActivityTest {
    static StubServer server;
    static File photo;

    /** The device's media store, holding one photo. */
    public static class Gallery extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(projection);
            if (uri.getPath().contains("/thumbnails")) return c;
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                String col = projection[i];
                row[i] = col.equals("_data") ? photo.getPath() : col.equals("mime_type") ? "image/png" : col.equals("bucket_display_name") ? "相机"
                        : col.equals("title") || col.equals("_display_name") ? "cover.png" : col.equals("_size") ? photo.length() : col.equals("width") || col.equals("height") ? 64 : 1;
            }
            c.addRow(row);
            return c;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return "image/png"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    static File png(File f) throws Exception {
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(64, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    @BeforeClass
    public static void startServer() {
        server = StubServer.start();
    }

    @Test
    public void newCardIsSavedWithItsCover() throws Exception {
        photo = png(File.createTempFile("cover", ".png"));
        Robolectric.buildContentProvider(Gallery.class).create(MediaStore.AUTHORITY);
        TopActivity top = signedIn(server, "13700008888", "舰长");
        EditGameCardActivity edit = Robolectric.buildActivity(EditGameCardActivity.class, new Intent(top, EditGameCardActivity.class)).setup().get();
        ((EditText) edit.findViewById(R.id.et_game_name)).setText("星海远航");
        ((EditText) edit.findViewById(R.id.et_game_dec)).setText("舰长三十级");
        edit.findViewById(R.id.rl_upload_game_card).performClick();
        Activity picker = next(edit);
        RecyclerView grid = (RecyclerView) picker.findViewById(R.id.recyclerview);
        waitFor(() -> grid.getChildCount() == 1);
        grid.getChildAt(0).performClick();
        picker.findViewById(R.id.submit_btn).performClick();
        waitFor(() -> shadowOf(edit).peekNextStartedActivityForResult() != null);
        Intent crop = shadowOf(edit).getNextStartedActivityForResult().intent;
        png(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(edit).receiveResult(crop, Activity.RESULT_OK, new Intent());
        waitFor(() -> edit.findViewById(R.id.secondary_activity_appbar_textbtn).isEnabled());
        edit.findViewById(R.id.secondary_activity_appbar_textbtn).performClick();
        waitFor(() -> server.requests.toString().contains("POST /api/v2/users/mine/game_cards {"));
        GameCardList.GameCard card = ApiService.getInstance().api.getGameCardList().toBlocking().first().cards.get(0);
        assertEquals("舰长三十级", card.data.copywriter);
        assertEquals(server.base + "/img/", card.data.background.substring(0, server.base.length() + 5));
    }

    @org.junit.After
    public void unregisterNetworkMonitor() {
        com.hwangjr.rxbus.RxBus.get().unregister(unnamed.NetworkMonitor.getInstance());
    }
}
