/*
 * Robolectric tests for the comment editor. They start their own StubServer and unregister the
 * NetworkMonitor themselves rather than extending CommentSteps, whose static steps they import.
 * One test types a comment, backs out, reopens the same link to find the draft, sends it and then
 * reads the game's comment list. The other sends a reply that fails and checks that the send
 * button sends again, counting the POSTs in the server's request log.
 */
package com.netease.gamecenter.comment.edit;

import android.app.Activity;
import android.view.View;

import com.netease.gamecenter.R;
import com.netease.gamecenter.activity.TopActivity;
import com.netease.gamecenter.richwidget.RichEditor;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StubServer;

import static com.netease.gamecenter.comment.CommentSteps.open;
import static com.netease.gamecenter.comment.CommentSteps.signedIn;
import static com.netease.gamecenter.comment.CommentSteps.texts;
import static com.netease.gamecenter.comment.CommentSteps.waitFor;
import static org.junit.Assert.assertTrue;

/** Writing: the comment editor keeps an unsent draft, then posts the comment, which the game's list shows. */
@RunWith(RobolectricTestRunner.class)
public class CommentEditActivityTest {
    /**
     * Started once per class by startServer; signedIn is handed it explicitly.
     */
    static StubServer server;

    @BeforeClass
    public static void startServer() {
        server = StubServer.start();
    }

    @Test
    public void draftIsKeptThenCommentIsPosted() throws Exception {
        TopActivity top = signedIn(server, "13500006666", "写评玩家");
        // The same link opens the editor both times, so the second open shows what the first one
        // left unsent.
        String link = "ypwv2://activity/comment_edit?commented_object_type=game&_i_commented_object_id=12&title=清理大师";
        Activity edit = open(top, link);
        ((RichEditor) edit.findViewById(R.id.content)).insertText("清理得很干净。");
        // Leaving with the back button sends nothing; the draft must still be there on the next
        // open.
        edit.onBackPressed();

        edit = open(top, link);
        RichEditor editor = (RichEditor) edit.findViewById(R.id.content);
        assertTrue(editor.getText().toString(), editor.getText().toString().contains("清理得很干净。"));
        // The app bar's text button sends; the request and its body are then checked in the
        // server's log.
        edit.findViewById(R.id.secondary_activity_appbar_textbtn).performClick();
        waitFor(() -> server.requests.toString().contains("POST /api/v2/games/12/comments"));
        assertTrue(server.requests.toString().contains("清理得很干净。"));

        Activity list = open(top, "ypwv2://activity/common_comment?_i_type=4&_i_id=12&title=清理大师");
        waitFor(() -> texts(list.findViewById(R.id.chunk_list)).contains("清理得很干净。"));
        // The author's nickname is a TextView of its own in the row, hence the trailing "|".
        assertTrue(texts(list.findViewById(R.id.chunk_list)).contains("写评玩家|"));
    }

    @Test
    public void aFailedReplyCanBeSentAgain() throws Exception {
        TopActivity top = signedIn(server, "13500006667", "回复玩家");
        // The comment was deleted meanwhile: the server answers 404, and the send button must work again.
        Activity edit = open(top, "ypwv2://activity/comment_edit?commented_object_type=game&_i_commented_object_id=1&_i_comment_id=9999&_i_reply_user_id=3");
        ((RichEditor) edit.findViewById(R.id.content)).insertText("同意。");
        View send = edit.findViewById(R.id.secondary_activity_appbar_textbtn);
        send.performClick();
        // The first POST to the replies path is logged once the send has reached the server.
        waitFor(() -> replies() == 1);
        // Tapped again until the failure has come back, as a user retries.
        waitFor(() -> send.performClick() && replies() >= 2);
    }

    static int replies() {
        // Counts how often the replies path appears in the log. Splitting with limit -1 keeps
        // trailing empty pieces, so a log that ends with the path still yields one piece more than
        // the number of hits. For example, two hits give three pieces, and the method returns 2.
        return server.requests.toString().split("POST /api/v2/comments/9999/replies", -1).length - 1;
    }

    @org.junit.After
    public void unregisterNetworkMonitor() {
        // Needed here because this class does not extend CommentSteps, which does the same after
        // each of its tests.
        com.hwangjr.rxbus.RxBus.get().unregister(unnamed.NetworkMonitor.getInstance());
    }
}
