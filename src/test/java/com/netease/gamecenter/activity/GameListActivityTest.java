/*
 * Drives two list screens through Navigator routes against the fake server and reads their rows by
 * adapter position. The game_hot route must start GameListActivity, which is then built from the
 * captured intent. The test checks the title, the first two names, the first-page hot request and
 * the enter_view trace. The game_tag_list route for 卡牌 then builds GameTagActivity, whose button
 * switches from + 添加 to - 去除 when tapped and posts the tag to the user's tags.
 */
package com.netease.gamecenter.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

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
 * Game lists: a list opened by its route shows the server's games for its type; the tag list shows
 * a tag's games and adds the tag to the user's own.
 */
@RunWith(RobolectricTestRunner.class)
public class GameListActivityTest extends CommentSteps {
    /**
     * Returns null instead of throwing while no holder is bound at that position, so it can be
     * polled inside waitFor. The view found by id is cast to TextView.
     */
    static String rowText(RecyclerView list, int position, int id) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : ((TextView) holder.itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void listsShowServerGamesAndTagListAddsTag() throws Exception {
        server.put("games", "{\"name_cn\":\"雷霆赛道\",\"tags\":[\"赛车\"],\"score\":7.5,\"download_count\":99999999,\"published_at\":-100}");
        TopActivity top = started();
        assertTrue(Navigator.open(top, "ypwv2://activity/game_hot"));
        Intent intent = shadowOf(top).getNextStartedActivity();
        assertEquals(GameListActivity.class.getName(), intent.getComponent().getClassName());
        // Robolectric only records the started intent; building and setting up the activity from
        // it runs the lifecycle, so the screen loads as it would on a real start.
        GameListActivity list = Robolectric.buildActivity(GameListActivity.class, intent).setup().get();
        final RecyclerView rows = (RecyclerView) list.findViewById(R.id.game_list);
        // Polling on row 0's name waits for the load and layout; reading rows straight after setup
        // could find no holder.
        waitFor(() -> "雷霆赛道".equals(rowText(rows, 0, R.id.name)));
        assertEquals("最热下载", ((TextView) list.findViewById(R.id.secondary_activity_appbar_title)).getText().toString());
        assertEquals("雷霆赛道", rowText(rows, 0, R.id.name));
        assertEquals("小镇花园", rowText(rows, 1, R.id.name));
        // offset=0 with limit=10 shows that the first page was requested.
        assertTrue(server.requests.toString().contains("GET /api/v2/games/hot?limit=10&offset=0"));
        // The list is traced as the screen entered while it shows, not once it is left.
        waitFor(() -> server.requests.toString().contains("\"enter_view\":{\"name\":\"game_hot\""));

        // The tag list shows the tag's games, 12 a page, and adds the tag to the user's own.
        server.put("games", "{\"name_cn\":\"牌局风云\",\"tags\":[\"卡牌\"],\"score\":7.9,\"download_count\":300,\"published_at\":-100}");
        assertTrue(Navigator.open(top, "ypwv2://activity/game_tag_list?tag=卡牌"));
        intent = shadowOf(top).getNextStartedActivity();
        GameTagActivity tagList = Robolectric.buildActivity(GameTagActivity.class, intent).setup().get();
        final RecyclerView grid = (RecyclerView) tagList.findViewById(R.id.game_list);
        final TextView button = (TextView) tagList.findViewById(R.id.tags);
        // Needs at least 3 items and the button's initial label, so both the games and the tag
        // state have loaded before the rows are read.
        waitFor(() -> grid.getAdapter().getItemCount() >= 3 && "+ 添加".equals(button.getText().toString()));
        assertEquals("幻想卡牌", rowText(grid, 0, R.id.game_name));
        assertEquals("牌局风云", rowText(grid, 1, R.id.game_name));
        assertEquals("快速添加[卡牌]至您的分类菜单", ((TextView) tagList.findViewById(R.id.tags_desc)).getText().toString());

        // The label switching to - 去除 shows that the add took effect. The posted body must carry
        // tag_ids [6] for 卡牌.
        button.performClick();
        waitFor(() -> "- 去除".equals(button.getText().toString()));
        assertEquals("- 去除", button.getText().toString());
        assertTrue(server.requests.toString(), server.requests.toString().contains("POST /api/v2/users/mine/tags {\"tag_ids\":[6],"));
    }
}
