/*
 * Seeds a topic with games 3 and 1 and one comment on it, then opens the topic route from the top
 * screen. The test checks that the route resolves to TopicActivity and builds that activity from
 * the captured intent. Assertions read the text of its single game list, which holds the title,
 * the brief, the games in gids order and, further down, the comments.
 */
package com.netease.gamecenter.activity;

import android.content.Intent;
import android.widget.ListView;

import com.netease.gamecenter.R;
import com.netease.gamecenter.comment.CommentSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.Navigator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Topics: a topic opened by its route shows its title, its games and its comments.
 */
@RunWith(RobolectricTestRunner.class)
public class TopicActivityTest extends CommentSteps {
    @Test
    public void topicShowsItsGamesAndComments() throws Exception {
        int id = server.put("topics", "{\"title\":\"雨夜合集\",\"brief\":\"下雨天适合玩的游戏。\",\"uid\":2,\"publish_time\":-10,\"coll_type\":\"normal\",\"gids\":[3,1]}");
        server.put("comments", "{\"uid\":3,\"ctype\":\"collection\",\"target\":" + id + ",\"content\":\"这个专题选得真好。\",\"like\":1,\"parent\":0,\"created_at\":-5}");
        TopActivity top = started();
        assertTrue(Navigator.open(top, "ypwv2://activity/subject_detail?_i_id=" + id));
        // The started intent is taken from the top activity's shadow and built by hand, so the
        // test holds the TopicActivity instance.
        Intent intent = shadowOf(top).getNextStartedActivity();
        assertEquals(TopicActivity.class.getName(), intent.getComponent().getClassName());
        TopicActivity topic = Robolectric.buildActivity(TopicActivity.class, intent).setup().get();
        final ListView list = (ListView) topic.findViewById(R.id.game_list);
        waitFor(() -> texts(list).contains("星辰远征|"));
        String shown = texts(list);
        assertTrue(shown, shown.contains("雨夜合集|"));
        assertTrue(shown, shown.contains("下雨天适合玩的游戏。|"));
        // Games keep the gids order: 3 comes before 1, so 小镇花园 precedes 星辰远征.
        assertTrue(shown, shown.indexOf("小镇花园|") < shown.indexOf("星辰远征|"));
        // The comments sit below the games: scrolled to the end, the list shows the count and the comment.
        waitFor(() -> {
            // Selecting the last position on each poll makes the list build its bottom rows, since
            // a ListView only holds views for rows it shows.
            list.setSelection(list.getCount() - 1);
            return texts(list).contains("这个专题选得真好。");
        });
        shown = texts(list);
        // 1条 is the count for the single seeded comment.
        assertTrue(shown, shown.contains("1条|"));
        assertTrue(shown, shown.contains("这个专题选得真好。"));
    }
}
