package com.netease.gamecenter.thread.ui;

import android.app.Activity;
import android.view.View;

import com.netease.gamecenter.R;
import com.netease.gamecenter.activity.TopActivity;
import com.netease.gamecenter.api.ApiService;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.StubServer;
import unnamed.AccountManager;
import unnamed.AccountRequest;
import unnamed.LoginResponse;

import static com.netease.gamecenter.comment.CommentSteps.next;
import static com.netease.gamecenter.comment.CommentSteps.open;
import static com.netease.gamecenter.comment.CommentSteps.texts;
import static com.netease.gamecenter.comment.CommentSteps.waitFor;

/** Reading a post: the post_detail route shows it; collect and support reach the server; its supporters' board opens from it. */
@RunWith(RobolectricTestRunner.class)
public class ThreadDetailActivityTest {
    static StubServer server;

    @BeforeClass
    public static void startServer() {
        server = StubServer.start();
    }

    @Test
    public void readCollectSupportAndOpenSupporters() throws Exception {
        int author = server.put("users", "{\"nickname\":\"灯塔看守\"}");
        int tid = server.put("threads", "{\"uid\":" + author + ",\"title\":\"守夜笔记\",\"content\":\"第七夜，海上起雾。\",\"created_at\":-600,\"images\":[],\"videos\":[],\"tag_ids\":[]}");
        int me = server.put("users", "{\"nickname\":\"夜航者\",\"bind_username\":\"13700007777\",\"login_type\":7,\"credits\":10}");
        server.put("lifegifts", "{\"tid\":" + tid + ",\"uid\":" + me + ",\"credit\":3}");
        TopActivity top = Robolectric.buildActivity(TopActivity.class).setup().get();
        waitFor(AccountManager::hasDeviceToken);
        LoginResponse r = ApiService.getInstance().api.login(AccountRequest.create("13700007777", "t", 7)).toBlocking().first();
        AccountManager.onLoginSuccess(r.user, r.token);

        Activity detail = open(top, "ypwv2://activity/post_detail?_i_thread_id=" + tid);
        View root = detail.getWindow().getDecorView();
        waitFor(() -> texts(root).contains("守夜笔记|") && texts(root).contains("第七夜，海上起雾。") && texts(root).contains("灯塔看守|"));
        detail.findViewById(R.id.collect_view).performClick();
        detail.findViewById(R.id.ll_support).performClick();
        waitFor(() -> server.requests.toString().contains("POST /api/v2/thread/" + tid + "/collections")
                && server.requests.toString().contains("POST /api/v2/thread/" + tid + "/life"));

        View supporters = root.findViewById(R.id.chunk_topk);
        waitFor(() -> supporters.getVisibility() == View.VISIBLE);
        supporters.performClick();
        Activity board = next(detail);
        waitFor(() -> texts(board.getWindow().getDecorView()).contains("夜航者|"));
    }

    @org.junit.After
    public void unregisterNetworkMonitor() {
        com.hwangjr.rxbus.RxBus.get().unregister(unnamed.NetworkMonitor.getInstance());
    }
}
