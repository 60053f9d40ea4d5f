/*
 * Seeds one user with a heavily liked recent comment but a total_like of 1, and another with a
 * total_like of 99999 and no comments, then opens game_critic. The first pager page must rank the
 * former first. The second page, once selected, must rank the latter first and show its 99999.
 */
package com.netease.gamecenter.activity;

import android.support.v4.view.ViewPager;

import com.netease.gamecenter.R;
import com.netease.gamecenter.comment.CommentSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

/** The commentator ranking: this week's page ranks by recent likes, the history page by all likes. */
@RunWith(RobolectricTestRunner.class)
public class LikeListActivityTest extends CommentSteps {
    @Test
    public void pagesRankCommentatorsByLikes() throws Exception {
        // The contrast makes each page's rule visible: only recent likes put 本周点评王 first, and only
        // total_like puts 历史点评王 first.
        int week = server.put("users", "{\"nickname\":\"本周点评王\",\"total_like\":1}");
        server.put("comments", "{\"uid\":" + week + ",\"ctype\":\"game\",\"target\":1,\"content\":\"好\",\"like\":900,\"parent\":0,\"created_at\":-60}");
        server.put("users", "{\"nickname\":\"历史点评王\",\"total_like\":99999}");
        TopActivity top = started();
        LikeListActivity likes = (LikeListActivity) open(top, "ypwv2://activity/game_critic");
        final ViewPager pager = (ViewPager) likes.findViewById(R.id.activity_like_list_pager);
        waitFor(() -> texts(pager.getChildAt(0)).contains("本周点评王|"));
        // The rank 1 before the name shows that this user is first, not merely listed.
        assertTrue(texts(pager.getChildAt(0)), texts(pager.getChildAt(0)).startsWith("1|本周点评王|"));
        pager.setCurrentItem(1);
        waitFor(() -> texts(pager.getChildAt(1)).startsWith("1|历史点评王|"));
        String history = texts(pager.getChildAt(1));
        // The |99999| match shows the history page displays the total like count.
        assertTrue(history, history.startsWith("1|历史点评王|") && history.contains("|99999|"));
        // The ranking is requested 20 a page from offset 0.
        assertTrue(server.requests.toString().contains("GET /api/v2/users/top_commentators?limit=20&offset=0"));
    }
}
