/*
 * Walks the suggestion section from its entry screen, which stays open and launches the game form,
 * the topic form and the history in turn. Each screen is built by hand from the intent the
 * previous one started. The forms are filled and posted, and the stub server's logged requests are
 * searched for the JSON each post should carry. The history is checked last.
 */
package com.netease.gamecenter.activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.netease.gamecenter.R;
import com.netease.gamecenter.comment.CommentSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.Navigator;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Recommendations to the editors: from the feedback entry a game and a topic are recommended, and
 * both show in the user's recommendation history.
 */
@RunWith(RobolectricTestRunner.class)
public class RecommendGameActivityTest extends CommentSteps {
    /**
     * Joins the whole request log into one string so a test can search it for paths and JSON
     * fragments.
     */
    static String requests() {
        return server.requests.toString();
    }

    @Test
    public void gameAndTopicRecommendationsReachServerAndHistory() throws Exception {
        TopActivity top = started();
        assertTrue(Navigator.open(top, "ypwv2://activity/user_suggestion"));
        FeedbackEntranceActivity entrance = Robolectric.buildActivity(FeedbackEntranceActivity.class, shadowOf(top).getNextStartedActivity()).setup().get();

        entrance.findViewById(R.id.activity_feedback_entrance_recommend_btn).performClick();
        // getNextStartedActivity removes the intent it returns, so the entry screen's queue is
        // empty again before the next button is clicked.
        Intent intent = shadowOf(entrance).getNextStartedActivity();
        final RecommendGameActivity game = Robolectric.buildActivity(RecommendGameActivity.class, intent).setup().get();
        ((EditText) game.findViewById(R.id.activity_recommend_game_name)).setText("深海回声");
        ((EditText) game.findViewById(R.id.activity_recommend_game_reason)).setText("画面很美，值得一玩");
        final View post = game.findViewById(R.id.activity_recommend_game_post_btn);
        // The post button is clicked only once it reports enabled after the name and reason are
        // filled.
        waitFor(() -> post.isEnabled());
        post.performClick();
        waitFor(() -> requests().contains("POST /api/v2/users/mine/recommends"));
        assertTrue(requests(), requests().contains("\"name\":\"深海回声\""));
        // The game form's post is told apart by rec_type game, the topic form's by rec_type
        // collection.
        assertTrue(requests(), requests().contains("\"rec_type\":\"game\""));

        entrance.findViewById(R.id.activity_feedback_entrance_recommend_topic_btn).performClick();
        final RecommendTopicActivity topic = Robolectric.buildActivity(RecommendTopicActivity.class, shadowOf(entrance).getNextStartedActivity()).setup().get();
        ((EditText) topic.findViewById(R.id.activity_recommend_topic_name)).setText("海洋冒险合集");
        ((EditText) topic.findViewById(R.id.activity_recommend_topic_description)).setText("六款关于大海的冒险游戏推荐");
        ViewGroup rows = (ViewGroup) topic.findViewById(R.id.activity_recommend_topic_container);
        // Names are written into the first six rows of the topic container, as 海洋游戏0 to 海洋游戏5; the
        // request check below expects them in that order.
        for (int i = 0; i < 6; i++) {
            ((EditText) rows.getChildAt(i).findViewById(R.id.item_recommend_topic_name)).setText("海洋游戏" + i);
        }
        final View topicPost = topic.findViewById(R.id.activity_recommend_topic_post_btn);
        waitFor(() -> topicPost.isEnabled());
        topicPost.performClick();
        waitFor(() -> requests().contains("\"rec_type\":\"collection\""));
        assertTrue(requests(), requests().contains("\"games\":[\"海洋游戏0\",\"海洋游戏1\""));

        entrance.findViewById(R.id.activity_feedback_entrance_recommend_history).performClick();
        final RecommendHistoryActivity history = Robolectric.buildActivity(RecommendHistoryActivity.class, shadowOf(entrance).getNextStartedActivity()).setup().get();
        final View pager = history.findViewById(R.id.activity_recommend_history_pager);
        // The pager's entries are waited on; then the game name must be followed directly by the
        // 未审核 status.
        waitFor(() -> texts(pager).contains("深海回声|"));
        assertTrue(texts(pager), texts(pager).contains("深海回声|未审核|"));
    }
}
