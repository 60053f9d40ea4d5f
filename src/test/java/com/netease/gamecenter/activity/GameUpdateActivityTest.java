package com.netease.gamecenter.activity;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.netease.gamecenter.R;
import com.netease.gamecenter.comment.CommentSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.Navigator;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Updates: an installed game with a newer pack on the server shows in the update list with both versions; once ignored, a tap on
 * the ignored-games header shows it again. */
@RunWith(RobolectricTestRunner.class)
public class GameUpdateActivityTest extends CommentSteps {
    @Test
    public void installedGameWithNewerPackIsListed() throws Exception {
        server.put("games", "{\"name_cn\":\"星海快递\",\"published_at\":-100,\"packs\":[{\"id\":9301,\"package_name\":\"com.example.starpost\","
                + "\"version_name\":\"3.0\",\"version\":30,\"size\":4096,\"fingerprint\":\"0cb988d042a7f28dd5fe2b55b3f5ac7a\"}]}");
        Application app = RuntimeEnvironment.getApplication();
        TopActivity top = started();
        Thread.sleep(10000); // the update check runs at most once per 10 s; the start ran one

        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.starpost";
        info.versionName = "2.0";
        info.versionCode = 20;
        info.signatures = new Signature[]{new Signature(new byte[]{1, 2})};
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.starpost")).setPackage(app.getPackageName()));
        waitFor(() -> server.requests.toString().contains("POST /api/v2/users/mine/update"));

        assertTrue(Navigator.open(top, "ypwv2://activity/update_manage"));
        GameUpdateActivity screen = Robolectric.buildActivity(GameUpdateActivity.class, shadowOf(top).getNextStartedActivity()).setup().get();
        View list = screen.findViewById(R.id.game_update_list);
        waitFor(() -> texts(list).contains("星海快递|"));
        assertTrue(texts(list), texts(list).contains("2.0|") && texts(list).contains("3.0|"));

        find(list, "忽略").performClick();
        TextView ignored = (TextView) screen.findViewById(R.id.game_update_ignore_title);
        waitFor(() -> "已忽略的游戏(1)".contentEquals(ignored.getText()) && !texts(list).contains("星海快递|"));
        int[] at = new int[2];
        ignored.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
            screen.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, action, at[0] + 2, at[1] + 2, 0));
        waitFor(() -> texts(list).contains("星海快递|") && texts(list).contains("取消忽略|"));
    }
}
