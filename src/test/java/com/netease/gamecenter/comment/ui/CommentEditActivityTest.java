/*
 * Seeds a game, signs in and opens the older editor with its static start. It waits until the send
 * button reads 发表, types a comment and sends it, then checks the POST to that game's comments, its
 * text and the result code the editor finishes with.
 */
package com.netease.gamecenter.comment.ui;

import android.widget.TextView;

import com.netease.gamecenter.R;
import com.netease.gamecenter.activity.TopActivity;
import com.netease.gamecenter.comment.CommentSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The older comment editor, opened by its start(): the typed comment reaches the game's comments. */
@RunWith(RobolectricTestRunner.class)
public class CommentEditActivityTest extends CommentSteps {

    @Test
    public void typedCommentIsPosted() throws Exception {
        int gid = server.put("games", "{\"name_cn\":\"林间小屋\",\"published_at\":-100}");
        TopActivity top = signedIn(server, "13500030002", "旅人");
        CommentEditActivity.start(top, gid, "game", "写评论", true);
        CommentEditActivity edit = (CommentEditActivity) next(top);
        // The app bar must show the title passed to start.
        assertTrue(texts(edit.appBar), texts(edit.appBar).contains("写评论"));
        // The button label is waited for before clicking, as it may not read 发表 when the activity
        // is first built.
        waitFor(() -> edit.appBarTextBtn.getText().toString().equals("发表"));
        ((TextView) edit.findViewById(R.id.content)).setText("小屋的音乐很治愈。");
        edit.appBarTextBtn.performClick();
        waitFor(() -> edit.isFinishing());
        String sent = server.requests.toString();
        assertTrue(sent, sent.contains("POST /api/v2/games/" + gid + "/comments") && sent.contains("小屋的音乐很治愈。"));
        // The editor sets result code 10 when it finishes after the post.
        assertTrue(shadowOf(edit).getResultCode() == 10);
    }
}
