/*
 * Seeds one danmaku for video 9201 and starts GameVideoActivity with a GameVideo parsed from JSON
 * whose url points at the fake server. It polls the danmaku view's draw controller until that text
 * is among its items. It then opens VideoDanmakuActivity from the add button, types and posts a
 * danmaku, and waits for the POST to the video's danmaku path and for an OK result.
 */
package com.netease.gamecenter.activity;

import android.app.Activity;
import android.widget.EditText;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.netease.gamecenter.R;
import com.netease.gamecenter.comment.CommentSteps;
import com.netease.gamecenter.danmaku.KzDanmakuSurfaceView;
import com.netease.gamecenter.data.GameVideo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.AccountManager;
import unnamed.DanmakuItem;

import static org.robolectric.Shadows.shadowOf;

/** A game video plays with the server's danmaku over it, and a danmaku typed on it reaches the server. */
@RunWith(RobolectricTestRunner.class)
public class GameVideoActivityTest extends CommentSteps {
    @Test
    public void videoShowsServerDanmakuAndSendsOne() throws Exception {
        // pid 9201 equals the id of the video parsed below, which ties this danmaku to the video.
        server.put("danmaku", "{\"pid\":9201,\"t\":\"前方高能\",\"m\":1,\"c\":16777215,\"s\":25,\"d\":1000,\"u\":2}");
        TopActivity top = started();
        // server.base puts the video url on the fake server.
        GameVideo video = new ObjectMapper().readValue("{\"id\":9201,\"url\":\"" + server.base + "/video/1.mp4\",\"width\":1280,\"height\":720}", GameVideo.class);
        GameVideoActivity.start(top, video, "雾港预告", 1, false, null);
        GameVideoActivity player = (GameVideoActivity) next(top);
        KzDanmakuSurfaceView danmaku = (KzDanmakuSurfaceView) player.findViewById(R.id.sv_danmaku);
        waitFor(() -> {
            // String.valueOf compares the item's text as a string whatever its type; a null text
            // becomes "null" and never matches.
            for (DanmakuItem item : danmaku.drawController.danmakus) if ("前方高能".equals(String.valueOf(item.text))) return true;
            return false;
        });
        if (!player.findViewById(R.id.danmaku_add).isShown()) player.findViewById(R.id.controller_toggle).performClick(); // the controls hide after 3 s; a tap on the video brings them back
        tap(player.findViewById(R.id.danmaku_add));
        VideoDanmakuActivity send = (VideoDanmakuActivity) next(player);
        ((EditText) send.findViewById(R.id.edit)).setText("好看");
        tap(send.findViewById(R.id.post));
        waitFor(() -> server.requests.toString().contains("POST /api/v2/danmaku/9201"));
        // The request alone does not show that the send screen finished, so its RESULT_OK is
        // awaited as well.
        waitFor(() -> shadowOf(send).getResultCode() == Activity.RESULT_OK);
    }
}
