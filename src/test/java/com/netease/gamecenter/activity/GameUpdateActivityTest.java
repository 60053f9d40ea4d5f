package com.netease.gamecenter.activity;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.netease.gamecenter.receiver.InstallReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.Navigator;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Updates: installed games with a newer pack on the server show in the update list with both versions; once one is ignored, a tap
 * on the ignored-games header in the list shows it again; once both are, so does a tap on the screen's own header. */
@RunWith(RobolectricTestRunner.class)
public class GameUpdateActivityTest extends CommentSteps {
    @Test
    public void installedGameWithNewerPackIsListed() throws Exception {
        GameUpdateActivity screen = updateScreen(new String[][]{{"星海快递", "starpost", "9301"}, {"月台书店", "moonbook", "9302"}}, "3.0", "2.0", new byte[]{1, 2});
        View list = screen.findViewById(R.id.game_update_list);
        waitFor(() -> texts(list).contains("星海快递|") && texts(list).contains("月台书店|"));
        assertTrue(texts(list), texts(list).contains("2.0|") && texts(list).contains("3.0|"));

        rowOf(list, "月台书店").findViewById(R.id.update_ignore).performClick();
        waitFor(() -> !texts(list).contains("月台书店|") && find(list, "已忽略的游戏(1)") != null);
        View inList = (View) find(list, "已忽略的游戏(1)").getParent();
        inList.performClick();
        waitFor(() -> texts(list).contains("月台书店|") && texts(list).contains("取消忽略|"));
        inList.performClick();
        rowOf(list, "星海快递").findViewById(R.id.update_ignore).performClick();
        TextView ignored = (TextView) screen.findViewById(R.id.game_update_ignore_title);
        waitFor(() -> "已忽略的游戏(2)".contentEquals(ignored.getText()) && !texts(list).contains("星海快递|"));
        int[] at = new int[2];
        ignored.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
            screen.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, action, at[0] + 2, at[1] + 2, 0));
        waitFor(() -> texts(list).contains("星海快递|") && texts(list).contains("取消忽略|"));
    }

    /** An ignored game that is uninstalled while the update screen is open leaves the ignored section. */
    @Test
    public void uninstalledIgnoredGameLeavesList() throws Exception {
        GameUpdateActivity screen = updateScreen(new String[][]{{"极光行者", "auroraw", "9401"}, {"纸船旅人", "paperboat", "9402"}}, "5.2", "4.9", new byte[]{3, 4});
        Application app = RuntimeEnvironment.getApplication();
        View list = screen.findViewById(R.id.game_update_list);
        waitFor(() -> texts(list).contains("极光行者|") && texts(list).contains("纸船旅人|"));
        rowOf(list, "纸船旅人").findViewById(R.id.update_ignore).performClick();
        waitFor(() -> find(list, "已忽略的游戏(1)") != null);
        ((View) find(list, "已忽略的游戏(1)").getParent()).performClick();
        waitFor(() -> texts(list).contains("纸船旅人|") && texts(list).contains("取消忽略|"));

        shadowOf(app.getPackageManager()).removePackage("com.example.paperboat");
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.paperboat")).setPackage(app.getPackageName()));
        waitFor(() -> !texts(list).contains("纸船旅人|"));
        assertTrue(texts(list), texts(list).contains("极光行者|"));
    }

    /**
     * Puts the games ({name, package suffix, pack id}) on the server at serverVersion, starts the app, installs them at
     * installedVersion with signature, waits for the update check that the installs send and opens the update screen.
     * A version's code is its digits (3.0 is 30).
     */
    static GameUpdateActivity updateScreen(String[][] games, String serverVersion, String installedVersion, byte[] signature) throws Exception {
        for (String[] g : games)
            server.put("games", "{\"name_cn\":\"" + g[0] + "\",\"published_at\":-100,\"packs\":[{\"id\":" + g[2] + ",\"package_name\":\"com.example." + g[1] + "\","
                    + "\"version_name\":\"" + serverVersion + "\",\"version\":" + serverVersion.replace(".", "") + ",\"size\":4096,\"fingerprint\":\"0cb988d042a7f28dd5fe2b55b3f5ac7a\"}]}");
        Application app = RuntimeEnvironment.getApplication();
        TopActivity top = started();
        Thread.sleep(10000); // the update check runs at most once per 10 s; the start ran one

        // Robolectric registers a manifest receiver with its actions alone; a device matches the manifest's package scheme too.
        IntentFilter changes = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        changes.addAction(Intent.ACTION_PACKAGE_REMOVED);
        changes.addDataScheme("package");
        app.registerReceiver(new InstallReceiver(), changes);
        int before = server.requests.size();
        for (String[] g : games) {
            String pkg = "com.example." + g[1];
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            info.versionName = installedVersion;
            info.versionCode = Integer.parseInt(installedVersion.replace(".", ""));
            info.signatures = new Signature[]{new Signature(signature)};
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = info.packageName;
            info.applicationInfo.sourceDir = "/data/app/" + pkg + "/base.apk";
            shadowOf(app.getPackageManager()).installPackage(info);
            app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg)).setPackage(app.getPackageName()));
        }
        waitFor(() -> server.requests.subList(before, server.requests.size()).toString().contains("POST /api/v2/users/mine/update"));

        assertTrue(Navigator.open(top, "ypwv2://activity/update_manage"));
        return Robolectric.buildActivity(GameUpdateActivity.class, shadowOf(top).getNextStartedActivity()).setup().get();
    }

    /** The row of the update list that shows text. */
    static View rowOf(View list, String text) {
        View row = find(list, text);
        while (row.getParent() != list) row = (View) row.getParent();
        return row;
    }
}
