/*
 * Puts one player with a single game comment, signs in as another user, and opens that player's
 * comment list by its route. It checks that the comment text appears and that the first page was
 * asked for with offset 0 and limit 20.
 */
package com.netease.gamecenter.usercomments;

import android.app.Activity;
import android.view.View;

import com.netease.gamecenter.R;
import com.netease.gamecenter.activity.TopActivity;
import com.netease.gamecenter.me.MeSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

/** The personal_comment route lists one player's comments, 20 a page. */
@RunWith(RobolectricTestRunner.class)
public class UserCommentActivityTest extends MeSteps {
    @Test
    public void personalCommentListsThePlayersComments() throws Exception {
        int uid = server.put("users", "{\"nickname\":\"评论家\",\"login_type\":7}");
        server.put("comments", "{\"uid\":" + uid + ",\"ctype\":\"game\",\"target\":1,\"parent\":0,\"content\":\"星系探索让人停不下来\",\"created_at\":-60}");
        TopActivity top = signedIn(server, "13700009999", "读者");
        Activity comments = open(top, "ypwv2://activity/personal_comment?_i_uid=" + uid);
        // Only the container's texts are searched, so the comment must be rendered inside the
        // list.
        View list = comments.findViewById(R.id.container);
        waitFor(() -> texts(list).contains("星系探索让人停不下来|"));
        // The exact query string is required, offset before limit.
        assertTrue(server.requests.toString().contains("GET /api/v2/users/" + uid + "/comments?offset=0&limit=20"));
    }
}
