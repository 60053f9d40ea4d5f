/*
 * Opens the explore routes for normal topics and for localisation topics, then checks what the
 * list screens show and request. The first test waits for a seeded normal topic to head the list
 * and for the paged collections request. The second waits for two banners, clicks the second,
 * follows its intent into CooperActivity and checks the topic's text there. It then seeds twenty
 * more topics to test refresh and load-more paging.
 */
package com.netease.gamecenter.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.netease.gamecenter.R;
import com.netease.gamecenter.comment.CommentSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Topic lists from the explore tab: the topic list, and the localisation list whose banners open a topic's games. */
@RunWith(RobolectricTestRunner.class)
public class TopicListActivityTest extends CommentSteps {
    @Test
    public void topicListShowsNormalTopics() throws Exception {
        server.put("topics", "{\"title\":\"最新一期专题\",\"brief\":\"b\",\"uid\":2,\"publish_time\":-10,\"coll_type\":\"normal\",\"gids\":[1]}");
        TopActivity top = started();
        TopicListActivity list = (TopicListActivity) open(top, "ypwv2://activity/game_subject");
        final View topics = list.findViewById(R.id.subject_listview);
        waitFor(() -> texts(topics).contains("最新一期专题|"));
        String shown = texts(topics);
        // startsWith confirms that the seeded topic is the first text in the list view.
        assertTrue(shown, shown.startsWith("最新一期专题|"));
        // The first page asks for ten normal topics from offset 0.
        assertTrue(server.requests.toString().contains("GET /api/v2/collections?limit=10&offset=0&coll_type=normal"));
    }

    @Test
    public void localisationListOpensTopicWithItsGames() throws Exception {
        int id = server.put("topics", "{\"title\":\"新汉化合集\",\"brief\":\"刚刚汉化完成。\",\"uid\":2,\"publish_time\":-10,\"coll_type\":\"han\",\"gids\":[7]}");
        TopActivity top = started();
        SpecialTopicListActivity han = (SpecialTopicListActivity) open(top, "ypwv2://activity/game_chinesize");
        final ListView banners = (ListView) han.findViewById(R.id.listview);
        // The adapter count includes header and footer views, so the wait adds them in and expects
        // two items beyond them.
        waitFor(() -> banners.getAdapter().getCount() == banners.getHeaderViewsCount() + banners.getFooterViewsCount() + 2);
        // getChildAt indexes visible child views, which start with the headers, so headers + 1 is
        // the second item.
        View last = banners.getChildAt(banners.getHeaderViewsCount() + 1);
        last.performClick();
        Intent intent = shadowOf(han).getNextStartedActivity();
        assertEquals(CooperActivity.class.getName(), intent.getComponent().getClassName());
        // The topic id travels under "id", and 0 is the default if the extra is absent.
        assertEquals(id, intent.getIntExtra("id", 0));
        CooperActivity cooper = Robolectric.buildActivity(CooperActivity.class, intent).setup().get();
        final View root = cooper.findViewById(android.R.id.content);
        waitFor(() -> texts(root).contains("像素地牢|"));
        String shown = texts(root);
        assertTrue(shown, shown.contains("新汉化合集|"));
        assertTrue(shown, shown.contains("刚刚汉化完成。|"));
        assertTrue(server.requests.toString().contains("GET /api/v2/collections/" + id));
        // 22 topics in all: a refresh shows the first 20, and loading more (as the list does at its bottom) adds the other 2.
        for (int i = 1; i <= 20; i++) server.put("topics", "{\"title\":\"汉化合集" + i + "\",\"uid\":2,\"publish_time\":-" + i + ",\"coll_type\":\"han\",\"gids\":[7]}");
        // The header and footer count is taken once and added to each expected total.
        int around = banners.getHeaderViewsCount() + banners.getFooterViewsCount();
        han.onRefresh();
        waitFor(() -> banners.getAdapter().getCount() == around + 20);
        // onLoadMore is called directly rather than reached by scrolling to the bottom.
        han.onLoadMore();
        waitFor(() -> banners.getAdapter().getCount() == around + 22);
    }
}
