/*
 * Seeds a game, a comment on it by uid 2 and a reply by uid 3, then starts the older detail screen
 * through its static launch with an author User built in the test. The test waits for the reply in
 * related_comments_list and checks the header count. It then types into the bottom edit box and
 * taps post, expecting the new reply on screen and a replies POST to that comment carrying to_uid
 * 2.
 */
package com.netease.gamecenter.comment.ui;

import android.view.View;
import android.widget.TextView;

import com.netease.gamecenter.R;
import com.netease.gamecenter.activity.TopActivity;
import com.netease.gamecenter.comment.CommentSteps;
import com.netease.gamecenter.data.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertTrue;

/** The older one-comment screen, opened the way CommentViewDivision opens it: the comment, its reply, and a reply sent. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h900dp")
public class CommentDetailActivityTest extends CommentSteps {

    @Test
    public void commentAndRepliesShownAndReplySent() throws Exception {
        TopActivity top = signedIn(server, "13500031001", "旧版读者");
        int gid = server.put("games", "{\"name_cn\":\"雾岛\",\"published_at\":-100}");
        int id = server.put("comments", "{\"uid\":2,\"ctype\":\"game\",\"target\":" + gid + ",\"content\":\"雾岛的海很安静。\",\"parent\":0,\"created_at\":-900}");
        server.put("comments", "{\"uid\":3,\"ctype\":\"game\",\"target\":" + gid + ",\"content\":\"夜里还有萤火虫。\",\"parent\":" + id + ",\"created_at\":-600}");
        // The author's id 2 matches the comment's uid and reappears as to_uid in the sent reply.
        User author = new User();
        author.id = 2;
        author.nickname = "岛民";
        CommentDetailActivity.launch(top, "雾岛", "game", gid, id, author);
        // launch starts the activity from top; next builds it from that intent.
        CommentDetailActivity detail = (CommentDetailActivity) next(top);
        View list = detail.findViewById(R.id.related_comments_list);
        waitFor(() -> texts(list).contains("夜里还有萤火虫。"));
        // The comment's text must precede the header with its count of 1 reply.
        assertTrue(texts(list), texts(list).indexOf("雾岛的海很安静。") < texts(list).indexOf("相关回复|1条|"));

        ((TextView) detail.findViewById(R.id.game_comment_bottom_edit)).setText("想去看萤火虫。");
        tap(detail.findViewById(R.id.game_commemt_post_btn));
        waitFor(() -> texts(list).contains("想去看萤火虫。"));
        String sent = server.requests.toString();
        // The request log is included in the failure message, so a missing path or to_uid shows
        // what was sent instead.
        assertTrue(sent, sent.contains("POST /api/v2/comments/" + id + "/replies") && sent.contains("\"to_uid\":2"));
    }
}
