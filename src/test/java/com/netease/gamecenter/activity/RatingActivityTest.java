package com.netease.gamecenter.activity;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.EditText;

import com.netease.gamecenter.R;
import com.netease.gamecenter.comment.CommentSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Rating a game: four stars and a comment are sent; the game's comment list then shows the comment. */
@RunWith(RobolectricTestRunner.class)
public class RatingActivityTest extends CommentSteps {
    @Test
    public void scoreAndCommentShowInTheGameComments() throws Exception {
        TopActivity top = signedIn(server, "13500003333", "评分玩家");
        Activity rating = open(top, "ypwv2://activity/evaluate_comment?_i_gameId=5&_i_type=2");
        ((ViewGroup) rating.findViewById(R.id.rating_bar)).getChildAt(3).performClick();
        ((EditText) rating.findViewById(R.id.game_comment_edit)).setText("赛道设计得很刺激。");
        rating.findViewById(R.id.secondary_activity_appbar_textbtn).performClick();
        waitFor(() -> server.requests.toString().contains("POST /api/v2/users/mine/game_ratings/5"));
        waitFor(() -> shadowOf(rating).peekNextStartedActivity() != null);
        assertEquals(ShareToFriendsActivity.class.getName(), shadowOf(rating).getNextStartedActivity().getComponent().getClassName());

        Activity list = open(top, "ypwv2://activity/common_comment?_i_type=4&_i_id=5&title=极速飞车");
        waitFor(() -> texts(list.findViewById(R.id.chunk_list)).contains("赛道设计得很刺激。"));
        assertTrue(texts(list.findViewById(R.id.chunk_list)).contains("评分玩家|"));
    }
}
