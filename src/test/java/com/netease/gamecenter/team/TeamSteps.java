package com.netease.gamecenter.team;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;

import com.netease.gamecenter.R;

import java.io.File;
import java.io.FileOutputStream;

import static com.netease.gamecenter.comment.CommentSteps.next;
import static com.netease.gamecenter.comment.CommentSteps.waitFor;
import static org.robolectric.Shadows.shadowOf;

/** Steps the team tests share: hand a finished screen's result back, pick the device's photo and crop it. */
final class TeamSteps {
    /** Whether the server got a request that starts with prefix and holds all the parts. */
    static boolean got(server.StubServer server, String prefix, String... parts) {
        synchronized (server.requests) {
            next: for (String r : server.requests) {
                if (!r.startsWith(prefix)) continue;
                for (String p : parts) if (!r.contains(p)) continue next;
                return true;
            }
        }
        return false;
    }

    static void returnTo(Activity caller, Activity callee) {
        shadowOf(caller).receiveResult(callee.getIntent(), shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
    }

    /** In the picker that caller opened, takes the one photo; then plays the crop app: writes the cropped file and returns OK. */
    static void pickAndCrop(Activity caller) throws Exception {
        Activity picker = next(caller);
        RecyclerView grid = (RecyclerView) picker.findViewById(R.id.recyclerview);
        waitFor(() -> grid.getChildCount() == 1);
        grid.getChildAt(0).performClick();
        picker.findViewById(R.id.submit_btn).performClick();
        waitFor(() -> shadowOf(caller).peekNextStartedActivityForResult() != null);
        Intent crop = shadowOf(caller).getNextStartedActivityForResult().intent;
        File out = new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        out.getParentFile().mkdirs();
        try (FileOutputStream o = new FileOutputStream(out)) {
            Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o);
        }
        shadowOf(caller).receiveResult(crop, Activity.RESULT_OK, null);
    }
}
