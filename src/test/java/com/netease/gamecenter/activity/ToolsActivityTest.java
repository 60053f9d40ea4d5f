package com.netease.gamecenter.activity;

import android.content.Intent;
import android.widget.TextView;

import com.netease.gamecenter.R;
import com.netease.gamecenter.comment.CommentSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

/** The old tools page, started by its intent, opens the magic box: it shows one recommended game, and "dislike" passes to the next. */
@RunWith(RobolectricTestRunner.class)
public class ToolsActivityTest extends CommentSteps {
    @Test
    public void magicBoxShowsAGameAndDislikeMovesOn() throws Exception {
        TopActivity top = signedIn(server, "13500070002", "魔盒玩家");
        ToolsActivity tools = Robolectric.buildActivity(ToolsActivity.class, new Intent(top, ToolsActivity.class)).setup().get();
        tools.findViewById(R.id.tools_magic_box_button).performClick();
        MagicBoxActivity box = (MagicBoxActivity) next(tools);
        TextView title = (TextView) box.findViewById(R.id.magic_game_title);
        waitFor(() -> "小镇花园".contentEquals(title.getText()));
        box.findViewById(R.id.magic_dislike_btn).performClick();
        waitFor(() -> "像素地牢".contentEquals(title.getText()));
        assertTrue(server.requests.toString(), server.requests.toString().contains("POST /api/v2/magic_game/3/skip"));
    }
}
