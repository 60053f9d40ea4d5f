package com.netease.gamecenter.activity;

import android.app.Activity;
import android.graphics.PointF;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.gamecenter.R;
import com.netease.gamecenter.comment.CommentSteps;
import com.netease.gamecenter.view.ExpertRatingView;
import com.netease.gamecenter.view.StarRatingBar;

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

        // That list draws no stars; the game page's comments do.
        ownRowShows(top, 5, "极速飞车", "评分玩家", "赛道设计得很刺激。", 8.0f);
    }

    /** Rating again from the game's comments, first only the score, then only the text, then only the score with the text cleared, edits the account's one comment. */
    @Test
    public void ratingAgainEditsTheOneComment() throws Exception {
        int gid = server.put("games", "{\"name_cn\":\"雪山速降\",\"score\":7.5,\"published_at\":-100}");
        TopActivity top = signedIn(server, "13500003334", "改分玩家");
        rate(open(top, "ypwv2://activity/evaluate_comment?_i_gameId=" + gid + "&_i_type=2"), 4, "雪道很长。");
        rate(again(top, gid, "雪道很长。"), 2, "雪道很长。");
        rate(again(top, gid, "雪道很长。"), 0, "雪道很长，缆车太慢。");

        Activity list = open(top, "ypwv2://activity/common_comment?_i_type=4&_i_id=" + gid + "&title=雪山速降");
        waitFor(() -> texts(list.findViewById(R.id.chunk_list)).contains("缆车太慢"));
        String shown = texts(list.findViewById(R.id.chunk_list));
        assertTrue(shown, shown.startsWith("评论|1条|") && shown.contains("|改分玩家|Lv4|雪道很长，缆车太慢。|") && !shown.contains("|雪道很长。|"));

        // Then only the score, with the text cleared: the comment keeps its text, and its stars on the game page show the new score.
        rate(again(top, gid, "雪道很长，缆车太慢。"), 5, "");
        ownRowShows(top, gid, "雪山速降", "改分玩家", "雪道很长，缆车太慢。", 10.0f);
    }

    /** An expert's dial: a press on its handle that the system cancels ends the drag, so a later press on the ring away from the
     * handle does not move the score. */
    @Test
    public void cancelledPressOnTheDialLeavesTheScore() throws Exception {
        int type = server.put("identity_types", "{\"pname\":\"\u5148\u950b\u6d4b\u8bc4\u56e2\"}");
        TopActivity top = signedIn(server, "13500003335", "评测员", ",\"identity_type\":" + type);
        Activity rating = open(top, "ypwv2://activity/evaluate_comment?_i_gameId=5&_i_type=2");
        ExpertRatingView dial = (ExpertRatingView) rating.findViewById(R.id.rating_view);
        waitFor(() -> dial.isShown() && dial.getWidth() > 0);
        assertEquals(6.0f, dial.getScoreValue(), 0f);
        press(dial, MotionEvent.ACTION_DOWN, 12);
        press(dial, MotionEvent.ACTION_CANCEL, 12);
        press(dial, MotionEvent.ACTION_DOWN, 17.5f);
        press(dial, MotionEvent.ACTION_MOVE, 18.5f);
        press(dial, MotionEvent.ACTION_UP, 18.5f);
        assertEquals(6.0f, dial.getScoreValue(), 0f);
    }

    /** Sends a touch to the window at the dial ring's spot for this internal score (4..20, the handle sits at the score's spot). */
    static void press(ExpertRatingView dial, int action, float score) throws Exception {
        java.lang.reflect.Field c = ExpertRatingView.class.getDeclaredField("center"), r = ExpertRatingView.class.getDeclaredField("radius");
        c.setAccessible(true);
        r.setAccessible(true);
        PointF center = (PointF) c.get(dial);
        float radius = r.getFloat(dial);
        double angle = Math.toRadians((20 - score) * 15 - 30);
        int[] at = new int[2];
        dial.getLocationInWindow(at);
        long now = android.os.SystemClock.uptimeMillis();
        dial.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, action,
                at[0] + center.x + radius * (float) Math.cos(angle), at[1] + center.y - radius * (float) Math.sin(angle), 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the star (none when 0), writes the text and sends, then waits for the screen to close. */
    static void rate(Activity rating, int stars, String text) throws Exception {
        if (stars > 0) ((ViewGroup) rating.findViewById(R.id.rating_bar)).getChildAt(stars - 1).performClick();
        ((EditText) rating.findViewById(R.id.game_comment_edit)).setText(text);
        rating.findViewById(R.id.secondary_activity_appbar_textbtn).performClick();
        waitFor(rating::isFinishing);
        // The banner that closed it refuses others until half a second after it goes; a user's next step comes later.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }

    /** Opens the rating screen from the game page's comments, once they show the account's score and comment. */
    static Activity again(TopActivity top, int gid, String comment) throws Exception {
        Activity comments = gameComments(top, gid, "雪山速降");
        waitFor(() -> texts(comments.findViewById(R.id.comment_list)).contains(".0|" + comment + "|"));
        tap(comments.findViewById(R.id.comment));
        Activity rating = next(comments);
        assertEquals(comment, ((EditText) rating.findViewById(R.id.game_comment_edit)).getText().toString());
        return rating;
    }

    /** Opens the game page, once it shows the game's name, and from there its comments. */
    static Activity gameComments(TopActivity top, int gid, String name) throws Exception {
        Activity game = open(top, "ypwv2://activity/game?_i_game_id=" + gid);
        waitFor(() -> name.contentEquals(((TextView) game.findViewById(R.id.textView1)).getText()));
        game.findViewById(R.id.textLayout1).performClick();
        return next(game);
    }

    /** The account's row in the game page's comments (its own entry on top shows no name) shows its comment and the score given. */
    static void ownRowShows(TopActivity top, int gid, String game, String user, String comment, float score) throws Exception {
        View comments = gameComments(top, gid, game).findViewById(R.id.comment_list);
        scrollUntil(comments, comment, user);
        View own = row(find(comments, user));
        assertTrue(texts(own), texts(own).startsWith(user + "|Lv4|" + comment + "|"));
        assertEquals(score, ((StarRatingBar) own.findViewById(R.id.game_comments_ratingbar)).getScore(), 0f);
    }
}
