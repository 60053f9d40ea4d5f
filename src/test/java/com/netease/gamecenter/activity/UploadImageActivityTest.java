/*
 * Tests image picking and upload against a fake media store. Gallery is a ContentProvider
 * registered under the MediaStore authority; it answers every non-thumbnail query with one row
 * describing a generated 64x64 PNG. install must run before a picker opens so the picker finds the
 * photo. The test opens UploadImageActivity with picking and upload enabled, picks the photo and
 * submits it. It then checks that the activity finishes with RESULT_OK and an image URL under the
 * fake server's base, after a POST /upload.
 */
package com.netease.gamecenter.activity;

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

import com.netease.gamecenter.R;
import com.netease.gamecenter.comment.CommentSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Picking and uploading a picture: the album picker lists the device's photo, the picked one is uploaded and its URL returned to the caller. */
@RunWith(RobolectricTestRunner.class)
public class UploadImageActivityTest extends CommentSteps {
    /** The device's media store, holding one photo. */
    public static class Gallery extends ContentProvider {
        /**
         * The temp file that the single media row points at, set by install and read by query. It
         * is static because Robolectric creates the provider instance itself.
         */
        public static File photo;

        /** Puts a 64x64 photo on the device and registers this store. */
        public static void install() throws Exception {
            // A new temp file, so each install writes a fresh photo.
            photo = File.createTempFile("shore", ".png");
            try (FileOutputStream out = new FileOutputStream(photo)) {
                Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            // Registers the provider under the media store authority, so the picker's queries
            // there reach this class.
            Robolectric.buildContentProvider(Gallery.class).create(MediaStore.AUTHORITY);
        }

        /** In the picker that caller opened, picks the one photo; returns the picker. */
        public static Activity pick(Activity caller) throws Exception {
            Activity picker = next(caller);
            RecyclerView grid = (RecyclerView) picker.findViewById(R.id.recyclerview);
            // Exactly one grid cell is expected, matching the single row query returns.
            waitFor(() -> grid.getChildCount() == 1);
            grid.getChildAt(0).performClick();
            return picker;
        }

        /** Picks the photo and submits it; then plays the crop app: writes the cropped file and returns OK. */
        public static void pickAndCrop(Activity caller) throws Exception {
            pick(caller).findViewById(R.id.submit_btn).performClick();
            // Submitting is expected to start a crop activity for result, and the wait ends once
            // that request is recorded.
            waitFor(() -> shadowOf(caller).peekNextStartedActivityForResult() != null);
            Intent crop = shadowOf(caller).getNextStartedActivityForResult().intent;
            // The crop intent names its output file in EXTRA_OUTPUT. The test writes a 32x32 JPEG
            // there itself, creating the parent directories first.
            File out = new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
            out.getParentFile().mkdirs();
            try (FileOutputStream o = new FileOutputStream(out)) {
                Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o);
            }
            // Delivers RESULT_OK with no data to the caller for the crop intent.
            shadowOf(caller).receiveResult(crop, Activity.RESULT_OK, null);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Columns follow whatever projection the caller asks for.
            MatrixCursor c = new MatrixCursor(projection);
            // Thumbnail queries get an empty cursor, so only the main image query returns the
            // photo.
            if (uri.getPath().contains("/thumbnails")) return c;
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                String col = projection[i];
                // Each column gets a matching value: path, MIME type, bucket name, title and
                // display name, file size, and 64 for width and height. Any other column, such as
                // an id, gets 1.
                row[i] = col.equals("_data") ? photo.getPath() : col.equals("mime_type") ? "image/png" : col.equals("bucket_display_name") ? "相机"
                        : col.equals("title") || col.equals("_display_name") ? "shore.png" : col.equals("_size") ? photo.length() : col.equals("width") || col.equals("height") ? 64 : 1;
            }
            c.addRow(row);
            return c;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return "image/png"; }
        /**
         * The store is read-only: insert, delete and update change nothing.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void pickedPhotoIsUploadedAndReturned() throws Exception {
        Gallery.install();
        TopActivity top = signedIn(server, "13500005555", "拾贝人");
        // The two enable flags turn on picking and upload, and choose_pic_type is passed as 1.
        Intent intent = new Intent(top, UploadImageActivity.class).putExtra("choose_pic_type", 1)
                .putExtra("enable_choose_pic", true).putExtra("enable_upload", true);
        Activity upload = Robolectric.buildActivity(UploadImageActivity.class, intent).setup().get();
        // Here the picker's submit leads on to the upload with no crop step, unlike pickAndCrop.
        Gallery.pick(upload).findViewById(R.id.submit_btn).performClick();
        waitFor(upload::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(upload).getResultCode());
        String url = shadowOf(upload).getResultIntent().getStringExtra(UploadImageActivity.EXTRA_UPLOAD_IMAGE_URL);
        // The returned URL must lie under the fake server's /img/ path.
        assertTrue(url, url != null && url.startsWith(server.base + "/img/"));
        assertTrue(server.requests.toString().contains("POST /upload"));
    }
}
