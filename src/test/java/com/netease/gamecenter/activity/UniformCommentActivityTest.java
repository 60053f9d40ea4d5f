package com.netease.gamecenter.activity;

import android.app.Activity;
import android.view.View;

import com.netease.gamecenter.R;
import com.netease.gamecenter.comment.CommentSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

/** Reading comments: a game's comment list, opened by its link, shows the newest first with their replies. */
@RunWith(RobolectricTestRunner.class)
public class UniformCommentActivityTest extends CommentSteps {
    @Test
    public void gameCommentsShowNewestFirstWithReplies() throws Exception {
        TopActivity top = signedIn(server, "13500004444", "读评玩家");
        int first = server.put("comments", "{\"uid\":2,\"ctype\":\"game\",\"target\":10,\"content\":\"守城的节奏把握得很好。\",\"like\":2,\"parent\":0,\"created_at\":-600}");
        server.put("comments", "{\"uid\":3,\"ctype\":\"game\",\"target\":10,\"content\":\"第十关太难了。\",\"parent\":" + first + ",\"created_at\":-300}");
        server.put("comments", "{\"uid\":5,\"ctype\":\"game\",\"target\":10,\"content\":\"兵种搭配很有讲究。\",\"parent\":0,\"created_at\":-100}");
        Activity list = open(top, "ypwv2://activity/common_comment?_i_type=4&_i_id=10&title=王国守卫");
        View rows = list.findViewById(R.id.chunk_list);
        waitFor(() -> texts(rows).contains("守城的节奏把握得很好。"));
        String shown = texts(rows);
        assertTrue(shown, shown.contains("评论|2条|"));
        assertTrue(shown, shown.indexOf("兵种搭配很有讲究。") < shown.indexOf("守城的节奏把握得很好。"));
        assertTrue(shown, shown.indexOf("守城的节奏把握得很好。") < shown.indexOf("第十关太难了。"));
        assertTrue(shown, shown.contains("策略大师|"));
    }
}
