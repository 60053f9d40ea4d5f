/*
 * Checks the settings screen for a signed-in account. The first test publishes a release and waits
 * for the update row to offer it. It then flips the wifi-only, daily-push, net-info and night-mode
 * controls, checking local settings, server PATCHes, the plugin launch intent and that night mode
 * survives a fresh activity. The second test fills the cache directory, then taps the clear-cache
 * row and expects the file gone and the size label changed.
 */
package com.netease.gamecenter.setting;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.netease.gamecenter.R;
import com.netease.gamecenter.activity.TopActivity;
import com.netease.gamecenter.comment.CommentSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import unnamed.AccountManager;
import unnamed.AppSettings;
import unnamed.ConfigCache;

import static org.junit.Assert.*;

/** Settings: switches are kept and reach the server, a newer release is offered; the clear-cache row shows its label and size, and a tap on it clears the cache. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest extends CommentSteps {
    @Test
    public void switchesAndUpdate() throws Exception {
        // A very high version_code makes the running build look outdated, so the update row must
        // advertise 9.9.9.
        server.put("releases", "{\"version_code\":999999,\"version_name\":\"9.9.9\",\"min_version\":0,\"url\":\"@/dl/app.apk\",\"title\":\"新版本\",\"msg\":\"新功能\",\"size\":1024}");
        TopActivity top = signedIn(server, "13500001206", "设置玩家");
        Activity set = open(top, "ypwv2://activity/system_setting");
        TextView update = set.findViewById(R.id.setting_version_update);
        waitFor(() -> update.getText().toString().contains("最新版：9.9.9"));

        // The wifi-only flag is read first because its starting value depends on earlier state.
        // The check is only that one click inverts it.
        boolean wifi = AppSettings.getInstance().isDownloadWifiOnly();
        set.findViewById(R.id.activity_setting_flowoptimization_button).performClick();
        assertEquals(!wifi, AppSettings.getInstance().isDownloadWifiOnly());

        set.findViewById(R.id.activity_setting_push_daily).performClick();
        // The daily switch updates the user asynchronously. Both the local notifyType and the
        // PATCH body must end up at 1.
        waitFor(() -> AccountManager.getCurrentUser().notifyType == 1);
        assertTrue(server.requests.stream().anyMatch(r -> r.startsWith("PATCH /api/v2/users/mine") && r.contains("\"notify_type\":1")));

        set.findViewById(R.id.setting_netinfo).performClick();
        // The nickname extra is the account nickname followed by its user id in parentheses.
        assertEquals("PluginForGood", com.qihoo360.replugin.RePlugin.lastIntent.getComponent().getPackageName());
        assertEquals("设置玩家(" + AccountManager.getCurrentUserId() + ")", com.qihoo360.replugin.RePlugin.lastIntent.getStringExtra("nickname"));

        // The day colour is captured before night mode is switched on, so the rebuilt activity can
        // be compared against it.
        int day = set.getResources().getColor(R.color.ColorBgActivity);
        set.findViewById(R.id.setting_night_btn).performClick();
        assertTrue(ConfigCache.getBoolean("night_mode", false));
        // A new SettingActivity has to read night_mode back, which proves the choice outlives the
        // instance that set it.
        Activity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertTrue(again.findViewById(R.id.setting_night_btn).isSelected());
        assertNotEquals(day, again.getResources().getColor(R.color.ColorBgActivity));
    }

    @Test
    public void clearCacheRowShowsItsLabelAndATapClearsIt() throws Exception {
        TopActivity top = signedIn(server, "13500001207", "缓存玩家");
        File junk = new File(top.getCacheDir(), "junk.bin");
        // 300000 zero bytes give the size label a non-trivial value, so its text must differ once
        // the cache is cleared.
        Files.write(junk.toPath(), new byte[300000]);
        Activity set = open(top, "ypwv2://activity/system_setting");
        View row = set.findViewById(R.id.setting_clear_cache);
        TextView size = set.findViewById(R.id.activity_setting_cachesize_textview);
        String before = size.getText().toString();
        // The row's pipe-joined text must hold exactly the label, then the size shown beside it.
        assertEquals("清除缓存|" + before + "|", texts(row));
        tap(find(row, "清除缓存"));
        assertFalse(junk.exists());
        assertNotEquals(before, size.getText().toString());
    }
}
