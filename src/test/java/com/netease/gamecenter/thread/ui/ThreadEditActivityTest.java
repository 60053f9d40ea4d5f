/*
 * Drives the post editor against the stub server in four cases: a new text post with a tag, a new
 * post with two pictures picked through the gallery preview, an edit that must send back its
 * mention and game markers, and a video picked in the post type chooser. New posts start through
 * ThreadEditActivity.launchNewPost with tag ids 1, 3 and 7 offered. The app bar's text button
 * sends. Each test checks the request the server recorded and, for new posts, the detail screen
 * started afterwards. dragDown fakes a finger drag, and pictures collects a rendered post's
 * clickable pictures.
 */
package com.netease.gamecenter.thread.ui;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.netease.gamecenter.R;
import com.netease.gamecenter.activity.TopActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.netease.gamecenter.activity.UploadImageActivityTest.Gallery;
import com.netease.gamecenter.comment.CommentSteps;

import unnamed.AccountManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Writing a post as the post type chooser opens it: text (the body first, then the title, which a drag down on the body brings back), tag, two images picked through the preview (the post's detail shows both), or a video picked in the chooser; the post then shows in the user's posts. Editing a post keeps its @user and game card. */
@RunWith(RobolectricTestRunner.class)
public class ThreadEditActivityTest extends CommentSteps {
    @Test
    public void postIsSentAndShowsInMyPosts() throws Exception {
        TopActivity top = signedIn(server, "13800008888", "潮汐记录员");
        // Tag ids 1, 3 and 7 are handed to the editor, whose tag chip must appear before anything
        // is typed.
        ThreadEditActivity.launchNewPost(top, -1, null, null, new ArrayList<>(Arrays.asList(1, 3, 7)), 0, 1, true);
        Activity edit = next(top);
        View root = edit.getWindow().getDecorView();
        waitFor(() -> find(root, "闲聊") != null);
        tap(edit.findViewById(R.id.html)); // the first tap folds the title away, the second puts the cursor in the body
        // layout1's bottom reaching 0 shows the title area folded away above the body.
        waitFor(() -> edit.findViewById(R.id.layout1).getBottom() == 0);
        tap(edit.findViewById(R.id.html));
        // The link button showing is taken as the sign that the body is being edited.
        waitFor(() -> edit.findViewById(R.id.link).isShown());
        ((EditText) edit.findViewById(R.id.html)).setText("礁石上留下了很多贝壳。");
        dragDown(edit.findViewById(R.id.html)); // a finger dragging the body down brings the title back
        // layout1's top back at 0 shows the title area restored.
        waitFor(() -> edit.findViewById(R.id.layout1).getTop() == 0);
        tap(edit.findViewById(R.id.normal_title));
        ((EditText) edit.findViewById(R.id.normal_title)).setText("退潮后的礁石");
        // Clicking the tag chip selects it; the sent JSON must then carry tag_ids [2].
        find(root, "闲聊").performClick();
        tap(edit.findViewById(R.id.secondary_activity_appbar_textbtn));
        waitFor(() -> server.requests.toString().contains("POST /api/v2/tags/threads"));
        // The whole log is joined into one string, so the assertion only shows that the title and
        // the tag array appear somewhere in it.
        String sent = server.requests.toString();
        assertTrue(sent, sent.contains("退潮后的礁石") && sent.contains("\"tag_ids\":[2]"));

        // After sending, the editor starts the new post's detail, which must show both title and
        // body.
        Activity detail = next(edit);
        waitFor(() -> texts(detail.getWindow().getDecorView()).contains("退潮后的礁石|") && texts(detail.getWindow().getDecorView()).contains("礁石上留下了很多贝壳。"));
        Activity mine = open(detail, "ypwv2://activity/personal_post?_i_uid=" + AccountManager.getCurrentUserId());
        waitFor(() -> texts(mine.getWindow().getDecorView()).contains("退潮后的礁石|"));
    }

    /** Drags view down by 300 px from near its top as a finger does: down, a move each frame, up. */
    static void dragDown(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The drag starts at the view's horizontal middle, 20 px below its top edge.
        float x = at[0] + view.getWidth() / 2f, y = at[1] + 20;
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i <= 11; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Offsets run 0, 30, up to 300 for i 0 to 10, and the UP at i=11 stays at 300 because
            // Math.min caps the step count.
            view.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), action, x, y + Math.min(i, 10) * 30, 0));
            // 16 ms of main-looper time per event, like one frame, gives the events growing times
            // and lets posted work run between them.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    @Test
    public void twoPicturesPickedThroughPreviewShowInPostDetail() throws Exception {
        TopActivity top = signedIn(server, "13800008889", "拾贝人");
        ThreadEditActivity.launchNewPost(top, -1, null, null, new ArrayList<>(Arrays.asList(1, 3, 7)), 0, 1, true);
        Activity edit = next(top);
        waitFor(() -> find(edit.getWindow().getDecorView(), "闲聊") != null);
        ((EditText) edit.findViewById(R.id.normal_title)).setText("海边拾贝");
        find(edit.getWindow().getDecorView(), "闲聊").performClick();
        // Each round adds one picture: the gallery stub is installed again and the request count
        // noted. The picture button opens the picker, whose right button leads to a screen where
        // submit confirms.
        for (int i = 0; i < 2; i++) {
            Gallery.install();
            int before = server.requests.size();
            Thread.sleep(600); // the picture button takes one click in 500 ms (throttleFirst); a second click would open a second picker
            edit.findViewById(R.id.picture).performClick();
            Activity picker = Gallery.pick(edit);
            picker.findViewById(R.id.tv_right).performClick();
            next(picker).findViewById(R.id.submit_btn).performClick();
            // Only requests after the noted count are searched, so the second round needs an
            // upload of its own.
            waitFor(() -> server.requests.subList(before, server.requests.size()).toString().contains("POST /upload"));
        }
        tap(edit.findViewById(R.id.secondary_activity_appbar_textbtn));
        waitFor(() -> server.requests.toString().contains("海边拾贝"));
        // The first request holding the title is the post; it must go to the tags threads endpoint
        // and carry markers for both pictures.
        String sent = server.requests.stream().filter(r -> r.contains("海边拾贝")).findFirst().get();
        assertTrue(sent, sent.startsWith("POST /api/v2/tags/threads") && sent.contains("<!--IMG0-->") && sent.contains("<!--IMG1-->"));

        Activity detail = next(edit);
        waitFor(() -> texts(detail.getWindow().getDecorView()).contains("海边拾贝|"));
        List<View> pictures = new ArrayList<>();
        pictures(detail.getWindow().getDecorView(), pictures);
        assertEquals(2, pictures.size());
        // Clicking the second picture opens the pager at it, which must read 2 of 2.
        pictures.get(1).performClick();
        Activity pager = next(detail);
        waitFor(() -> texts(pager.getWindow().getDecorView()).contains("2 / 2|"));
    }

    @Test
    public void editedPostKeepsItsMentionAndGameCard() throws Exception {
        TopActivity top = signedIn(server, "13800008891", "观潮人");
        int friend = server.put("users", "{\"nickname\":\"听涛\"}");
        // The content holds one user marker and one game marker, matched by index to at_users and
        // at_games; the game icon points at the stub server.
        int tid = server.put("threads", "{\"uid\":" + AccountManager.getCurrentUserId() + ",\"title\":\"潮汐表\",\"content\":\"<p>约<!--USER0-->一起玩<!--GAME0--></p>\",\"at_users\":[{\"id\":" + friend
                + ",\"nickname\":\"听涛\"}],\"at_games\":[{\"id\":3,\"name_cn\":\"小镇花园\",\"icon\":\"" + server.base + "/img/icon3.png\"}],\"created_at\":-60,\"images\":[],\"videos\":[],\"tag_ids\":[2]}");
        Activity detail = open(top, "ypwv2://activity/post_detail?_i_thread_id=" + tid);
        waitFor(() -> texts(detail.getWindow().getDecorView()).contains("潮汐表|"));
        ThreadDetailActivityTest.menu(detail, "编辑");
        Activity edit = next(detail);
        // The editor shows the user marker as an @ mention of the friend in the body.
        waitFor(() -> ((EditText) edit.findViewById(R.id.html)).getText().toString().contains("@听涛"));
        tap(edit.findViewById(R.id.secondary_activity_appbar_textbtn));
        waitFor(() -> server.requests.toString().contains("PATCH /api/v2/thread/" + tid));
        String sent = server.requests.stream().filter(r -> r.startsWith("PATCH /api/v2/thread/" + tid)).findFirst().get();
        // The PATCH must carry both markers back, with the friend's id and the game's name.
        assertTrue(sent, sent.contains("<!--USER0-->") && sent.contains("<!--GAME0-->") && sent.contains("\"id\":" + friend) && sent.contains("小镇花园"));
    }

    /** The pictures of a post's text that open the picture pager, in order. */
    static void pictures(View view, List<View> out) {
        // A view counts only if it has the image id, is shown and has a click listener; a hidden
        // or unclickable image is left out.
        if (view.getId() == R.id.image && view.isShown() && view.hasOnClickListeners()) out.add(view);
        if (view instanceof android.view.ViewGroup) {
            // Children are walked depth-first in child order, so pictures come out in layout-tree
            // order.
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) pictures(((android.view.ViewGroup) view).getChildAt(i), out);
        }
    }

    @Test
    public void videoPickedInChooserGoesIntoPost() throws Exception {
        Gallery.install();
        TopActivity top = signedIn(server, "13800008890", "录潮人");
        Activity choose = org.robolectric.Robolectric.buildActivity(com.netease.gamecenter.activity.PostTypeChooseActivity.class).setup().get();
        // The button is clicked again on each poll until the chooser has started an activity, in
        // case an early click starts nothing.
        waitFor(() -> { choose.findViewById(R.id.btn_choose_video_post).performClick(); return org.robolectric.Shadows.shadowOf(choose).peekNextStartedActivity() != null; });
        Activity picker = next(choose);
        RecyclerView grid = (RecyclerView) picker.findViewById(R.id.xrv_videos);
        waitFor(() -> grid.getChildCount() > 0);
        // The last bound video cell is chosen, then the next button confirms it.
        grid.getChildAt(grid.getChildCount() - 1).performClick();
        picker.findViewById(R.id.tv_video_select_next).performClick();
        // The count is taken before the editor is fetched, so the wait below looks only at uploads
        // from here on.
        int sent = server.requests.size();
        // The editor is taken from the chooser's started activities, not the picker's.
        Activity edit = next(choose);
        waitFor(() -> server.requests.subList(sent, server.requests.size()).toString().contains("POST /upload"));
        // While the upload runs or after it, the editor must be showing its video preview.
        assertTrue(edit.findViewById(R.id.video_preview).isShown());
    }
}
