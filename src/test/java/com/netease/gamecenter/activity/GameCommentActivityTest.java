/*
 * Builds the older comment screen directly with a gameid extra, waits for a seeded comment, and
 * clicks its row to pick it as the reply target before posting a reply. It checks that the POST
 * reached the game's comments path and that the list shows the reply prefixed with the name of the
 * comment's author.
 */
package com.netease.gamecenter.activity;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.netease.gamecenter.R;
import com.netease.gamecenter.comment.CommentSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

/** The older comment list CommentFragment opens: hot and latest comments, then a reply posted from it. */
@RunWith(RobolectricTestRunner.class)
public class GameCommentActivityTest extends CommentSteps {

    @Test
    public void listsCommentsAndPostsReply() throws Exception {
        int gid = server.put("games", "{\"name_cn\":\"古城谜案\",\"published_at\":-100}");
        server.put("comments", "{\"uid\":2,\"ctype\":\"game\",\"target\":" + gid + ",\"content\":\"线索设计巧妙。\",\"like\":5,\"parent\":0,\"created_at\":-200}");
        TopActivity top = signedIn(server, "13500030001", "侦探");
        GameCommentActivity a = Robolectric.buildActivity(GameCommentActivity.class,
                new Intent(top, GameCommentActivity.class).putExtra("gameid", gid)).setup().get();
        ListView list = (ListView) a.findViewById(R.id.game_comment_list);
        waitFor(() -> texts(list).contains("线索设计巧妙。"));
        // Header views take the first adapter positions, so the header count is both the position
        // and the child index of the first comment while the list is at its top.
        int row = list.getHeaderViewsCount();
        list.performItemClick(list.getChildAt(row), row, 0);
        EditText edit = (EditText) a.findViewById(R.id.game_comment_edit);
        edit.append("同意，第三章最好。");
        tap(a.findViewById(R.id.game_commemt_post_btn));
        waitFor(() -> shown(list).contains("第三章最好。"));
        assertTrue(server.requests.toString(), server.requests.toString().contains("POST /api/v2/games/" + gid + "/comments"));
        assertTrue(shown(list), shown(list).contains("@林间小鹿: 同意，第三章最好。"));
    }

    /**
     * Inflates every adapter row afresh with no view to reuse, so rows scrolled out of view are
     * included too.
     */
    static String shown(ListView list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            android.view.View row = list.getAdapter().getView(i, null, list);
            sb.append(texts(row));
        }
        return sb.toString();
    }
}
