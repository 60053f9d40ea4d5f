package com.netease.gamecenter.usergames;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.netease.gamecenter.R;
import com.netease.gamecenter.activity.TopActivity;
import com.netease.gamecenter.activity.UploadImageActivityTest.Gallery;
import com.netease.gamecenter.api.ApiService;
import com.netease.gamecenter.me.MeSteps;
import com.netease.gamecenter.otheruser.OtherUserActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import unnamed.GameCardList;

import static org.junit.Assert.assertEquals;

/** Adding a game card: name, story and a picked, cropped and uploaded cover are saved, the server lists the card and the own profile shows it; the editor opens from the own profile's empty card page, whose pager keeps the card's proportions. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the editor decodes its sample cards' pictures as bitmaps, which only the native graphics do as a device does
public class EditGameCardActivityTest extends MeSteps {
    @Test
    public void newCardIsSavedWithItsCover() throws Exception {
        Gallery.install();
        TopActivity top = signedIn(server, "13700008888", "舰长");
        EditGameCardActivity edit = Robolectric.buildActivity(EditGameCardActivity.class, new Intent(top, EditGameCardActivity.class)).setup().get();
        ((EditText) edit.findViewById(R.id.et_game_name)).setText("星海远航");
        ((EditText) edit.findViewById(R.id.et_game_dec)).setText("舰长三十级");
        edit.findViewById(R.id.rl_upload_game_card).performClick();
        Gallery.pickAndCrop(edit);
        waitFor(() -> edit.findViewById(R.id.secondary_activity_appbar_textbtn).isEnabled());
        edit.findViewById(R.id.secondary_activity_appbar_textbtn).performClick();
        waitFor(() -> server.requests.toString().contains("POST /api/v2/users/mine/game_cards {"));
        GameCardList.GameCard card = ApiService.getInstance().api.getGameCardList().toBlocking().first().cards.get(0);
        assertEquals("舰长三十级", card.data.copywriter);
        assertEquals(server.base + "/img/", card.data.background.substring(0, server.base.length() + 5));
        OtherUserActivity.start(top, -1);
        Activity profile = next(top);
        waitFor(() -> texts(profile.getWindow().getDecorView()).contains("游戏名片||星海远航|舰长三十级|"));
    }

    @Test
    public void editorOpensFromTheEmptyCardPage() throws Exception {
        TopActivity top = signedIn(server, "13700008889", "新舰长");
        OtherUserActivity.start(top, -1);
        Activity profile = next(top);
        waitFor(() -> find(profile.getWindow().getDecorView(), "添加游戏卡片") != null);
        // The card pager is width × 123/200 high, less the share of the width that 60dp takes.
        int width = profile.getResources().getDisplayMetrics().widthPixels;
        assertEquals(width / 200F * 123 * (1 - unnamed.ScreenUtils.dipToPx(60) / (float) width), profile.findViewById(R.id.cardview_other).getLayoutParams().height, 1);
        View add = find(profile.getWindow().getDecorView(), "添加游戏卡片");
        com.netease.gamecenter.thread.ui.ThreadDetailActivityTest.onScreen((View) row(add).getParent(), add);
        tap(add);
        Activity edit = next(profile);
        assertEquals(EditGameCardActivity.class, edit.getClass());
        waitFor(() -> texts(edit.findViewById(R.id.cardview_other)).contains("绝地求生不吃鸡|医疗兵+四级包|by 云朵|"));
    }
}
