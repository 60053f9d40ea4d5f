/*
 * Runs the settings screen, binding toggle switches to stored preferences (AppSettings,
 * ConfigCache and the account's notifyType), showing cache and download-directory sizes with clear
 * actions, letting the user pick a download directory, and reporting the latest-release check.
 * onCreate wires every view, then restores switch states, registers for GameDataManager request
 * type 102, starts a user-info load and the first version check. onDestroy removes the listener
 * again. The updateChecked and updateCheckFailed flags are shared between the version-check
 * callbacks and the update label's click handler. The push switch is recomputed from account state
 * whenever a GameDataManager result arrives.
 */
package com.netease.gamecenter.setting;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatDelegate;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.gamecenter.R;
import com.netease.gamecenter.activity.AboutUsActivity;
import com.netease.gamecenter.activity.FeedbackEntranceActivity;
import com.netease.gamecenter.activity.InteractWithYoActivity;
import com.netease.gamecenter.activity.PackageManagerActivity;
import com.netease.gamecenter.activity.PopupActivity;
import com.netease.gamecenter.api.ApiService;
import com.netease.gamecenter.data.User;
import com.netease.gamecenter.view.KzTintableImageView;
import com.netease.ypw.android.business.activity.SecondaryBaseActivity;
import com.netease.ypw.android.business.data.dto.Response;
import com.qihoo360.replugin.RePlugin;

import java.io.File;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import unnamed.ActivityErrorHandler;
import unnamed.AccountManager;
import unnamed.AppConstants;
import unnamed.AppSettings;
import unnamed.AppVersion;
import unnamed.CacheCleaner;
import unnamed.CacheCleaner2;
import unnamed.CacheManager;
import unnamed.ConfigCache;
import unnamed.DatabaseDumper;
import unnamed.DatabaseDumperImpl;
import unnamed.DebugDumper;
import unnamed.DownloadManager;
import unnamed.DrawableUtils;
import unnamed.FileUtils;
import unnamed.GameDataManager;
import unnamed.ItemClickListener2;
import unnamed.NotificationPopup;
import unnamed.OptionItemHolder;
import unnamed.PreferencesDumper;
import unnamed.SettingsHelper;
import unnamed.UpdateManager;

/**
 * Implements GameDataManager.DataListener so the push switch follows reloads of the user's
 * account; the registration made in onCreate is undone in onDestroy.
 */
public class SettingActivity extends SecondaryBaseActivity implements GameDataManager.DataListener {
    /**
     * Returns the fixed screen name string "system_setting" to the base activity.
     */
    @Override
    public String getScreenName() {
        return "system_setting";
    }

    /**
     * Toggle views whose selected state shows a stored setting; SettingClickListener flips the
     * state first and then stores the new value.
     */
    KzTintableImageView keepApkButton;
    KzTintableImageView flowOptimizationButton;
    KzTintableImageView pushDailyButton;
    KzTintableImageView videoAutoplayButton;
    KzTintableImageView autoUpdateButton;
    KzTintableImageView autoCompleteButton;
    KzTintableImageView nightModeButton;

    View changePathView;
    TextView downloadPathText;
    TextView cacheSizeText;
    View clearCacheView;
    TextView apkSizeText;
    View clearApkView;
    TextView versionText;
    TextView versionUpdateText;
    View inviteFriendsView;
    ImageView backButton;
    /**
     * Row holders for the feedback and uninstall-management entries; each is bound once in
     * onCreate with a title and a null second argument.
     */
    private OptionItemHolder suggestionItem;
    private OptionItemHolder packageManagerItem;
    private ItemClickListener2<OptionItemHolder.ItemData> feedbackListener;
    private ItemClickListener2<OptionItemHolder.ItemData> packageManagerListener;
    private OptionItemHolder.ItemData suggestionData;
    private OptionItemHolder.ItemData uninstallData;

    /**
     * Becomes true after the first successful release response. From then on, later responses
     * still refresh UpdateManager but leave the update label alone.
     */
    private boolean updateChecked = false;
    /**
     * True only while no check has succeeded and the last one failed; it is what makes the update
     * label act as a retry button.
     */
    private boolean updateCheckFailed = false;
    private View interactWithYoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        // Builds the app bar with a tinted back icon and the title "设置", hides its divider line,
        // and reuses the bar icon as the back button.
        initAppBar(R.id.activity_setting_appbar, DrawableUtils.getTintedDrawableById(R.drawable.icon_72_goback, R.color.ColorIconSecondary), "设置", null, null, null, null);
        appBarLine.setVisibility(View.GONE);
        backButton = appBarIcon;
        nightModeButton = (KzTintableImageView) findViewById(R.id.setting_night_btn);
        // Reads the "night_mode" key with a default of false. The night-mode branch of
        // SettingClickListener writes the same key before recreating the activity, so the restored
        // state matches after recreate().
        nightModeButton.setSelected(ConfigCache.getBoolean("night_mode", false));
        keepApkButton = (KzTintableImageView) findViewById(R.id.activity_setting_keepapk_button);
        flowOptimizationButton = (KzTintableImageView) findViewById(R.id.activity_setting_flowoptimization_button);
        pushDailyButton = (KzTintableImageView) findViewById(R.id.activity_setting_push_daily);
        videoAutoplayButton = (KzTintableImageView) findViewById(R.id.activity_setting_video_autoplay);
        autoUpdateButton = (KzTintableImageView) findViewById(R.id.activity_setting_autoupdate_button);
        autoCompleteButton = (KzTintableImageView) findViewById(R.id.activity_setting_autocomplete_button);
        cacheSizeText = (TextView) findViewById(R.id.activity_setting_cachesize_textview);
        clearCacheView = findViewById(R.id.setting_clear_cache);
        apkSizeText = (TextView) findViewById(R.id.activity_setting_apksize_textview);
        clearApkView = findViewById(R.id.setting_clear_apk);
        versionText = (TextView) findViewById(R.id.setting_version);
        versionUpdateText = (TextView) findViewById(R.id.setting_version_update);
        changePathView = findViewById(R.id.setting_change_path);
        downloadPathText = (TextView) findViewById(R.id.download_path);

        View suggestion = findViewById(R.id.suggestion);
        // Ignores the item data and extra args and only opens FeedbackEntranceActivity from the
        // clicked view's context.
        feedbackListener = new ItemClickListener2<OptionItemHolder.ItemData>() {
            @Override
            public void onItemClick(View view, OptionItemHolder.ItemData opt, Object... args) {
                Intent intent = new Intent(view.getContext(), FeedbackEntranceActivity.class);
                startActivity(intent);
            }
        };
        suggestionItem = new OptionItemHolder(suggestion, feedbackListener);
        suggestionData = new OptionItemHolder.ItemData("推荐与建议", null);
        suggestionItem.bind(suggestionData);

        View packageManager = findViewById(R.id.package_manager);
        packageManagerListener = new ItemClickListener2<OptionItemHolder.ItemData>() {
            @Override
            public void onItemClick(View view, OptionItemHolder.ItemData opt, Object... args) {
                Intent intent = new Intent(view.getContext(), PackageManagerActivity.class);
                startActivity(intent);
            }
        };
        packageManagerItem = new OptionItemHolder(packageManager, packageManagerListener);
        uninstallData = new OptionItemHolder.ItemData("卸载管理", null);
        packageManagerItem.bind(uninstallData);

        // Each view gets its own SettingClickListener instance. The instances hold no state, and
        // onClick chooses the action by comparing the clicked view with the fields.
        changePathView.setOnClickListener(new SettingClickListener());
        nightModeButton.setOnClickListener(new SettingClickListener());
        keepApkButton.setOnClickListener(new SettingClickListener());
        flowOptimizationButton.setOnClickListener(new SettingClickListener());
        autoUpdateButton.setOnClickListener(new SettingClickListener());
        autoCompleteButton.setOnClickListener(new SettingClickListener());
        pushDailyButton.setOnClickListener(new SettingClickListener());
        videoAutoplayButton.setOnClickListener(new SettingClickListener());

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        inviteFriendsView = findViewById(R.id.setting_invite_friends);
        inviteFriendsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SettingActivity.this, AboutUsActivity.class);
                startActivity(intent);
            }
        });

        interactWithYoView = findViewById(R.id.setting_interact_with_yo);
        interactWithYoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SettingActivity.this, InteractWithYoActivity.class);
                startActivity(intent);
            }
        });

        // Starts the network diagnosis screen through RePlugin using an explicit plugin component
        // name. It passes the nickname as "nickname(userId)" and the device id as extras.
        findViewById(R.id.setting_netinfo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setComponent(new ComponentName("PluginForGood", "com.netease.gamecenter.plugin.pluginforgood.NetworkDiagnosisActivity"));
                intent.putExtra("nickname", AccountManager.getCurrentUser().nickname + "(" + AccountManager.getCurrentUserId() + ")");
                intent.putExtra("deviceid", AccountManager.getDeviceId());
                RePlugin.startActivity(SettingActivity.this, intent);
            }
        });

        versionText.setText("当前版本：" + AppVersion.getVersionName());
        versionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Debug dump of preferences and database contents, only in debuggable builds
                if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0) {
                    return;
                }
                // Writes all preferences, then the named preferences file, then the database list,
                // the game table and three of its columns, using the same tag for every dump.
                DebugDumper dumper = new PreferencesDumper();
                dumper.dumpAll(SettingActivity.this, ">>>hsc>>>");
                dumper.dumpPreferences(SettingActivity.this, ">>>hsc>>>", "com.netease.gamecenter_preferences");
                DatabaseDumper databaseDumper = new DatabaseDumperImpl();
                databaseDumper.dumpDatabases(SettingActivity.this, ">>>hsc>>>");
                databaseDumper.dumpTable(SettingActivity.this, ">>>hsc>>>", "database.db", "game");
                databaseDumper.dumpColumns(SettingActivity.this, ">>>hsc>>>", "database.db", "game", new String[]{"id", "publish_time", "update_at"});
            }
        });
        // This placeholder stays until the first update check finishes and replaces it.
        versionUpdateText.setText("检查更新中");
        // Stays unclickable until loadLatestVersion reports a result, so early taps do nothing.
        versionUpdateText.setClickable(false);

        // Handles three states. Checked with an update available opens PopupActivity with type 5.
        // Failed before any success starts a retry. Anything else, such as still checking or
        // already up to date, is ignored.
        versionUpdateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (updateChecked && UpdateManager.getInstance().hasUpdate()) {
                    Intent intent = new Intent(SettingActivity.this, PopupActivity.class);
                    intent.putExtra("type", 5);
                    startActivity(intent);
                    overridePendingTransition(-1, -1);
                } else if (!updateChecked && updateCheckFailed) {
                    updateCheckFailed = false;
                    versionUpdateText.setText("检查更新中");
                    loadLatestVersion();
                }
            }
        });

        // Shows the combined cache size before the clear handler is attached; the handler
        // recomputes it after deleting.
        updateCacheSize();
        clearCacheView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears the cache stores in turn, then the in-memory CacheManager, and only then
                // recomputes the size. That way the label shows what remains after all deletions.
                CacheCleaner2.getInstance().clearCache(SettingActivity.this);
                CacheCleaner.clearCacheDir(SettingActivity.this);
                CacheCleaner.clearExternalCacheDir(SettingActivity.this);
                CacheCleaner.deletePath(AppConstants.cachePath);
                CacheManager.getInstance().clear();
                updateCacheSize();
                NotificationPopup.showNotification(SettingActivity.this, "缓存已清除！");
            }
        });

        // Shows the size of the current download directory; the clear handler below and the path
        // dialog both recompute it.
        updateApkSize();
        clearApkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 对下载路径中的apk清理
                CacheCleaner.clearApks();
                updateApkSize();
                NotificationPopup.showNotification(SettingActivity.this, "安装包已清空！");
            }
        });

        // The push switch restored here comes from whatever account data is cached now.
        // Registering for request type 102 and calling loadMyUserInfo lets onResultWithData or
        // onResult2 refresh it once fresh user data arrives.
        restoreSwitchStates();
        GameDataManager.getInstance().addListener(102, this);
        GameDataManager.getInstance().loadMyUserInfo();

        loadLatestVersion();
    }

    /**
     * Requests the latest release for the running versionCode on the io scheduler and delivers the
     * result on the main thread. bindToLifecycle drops callbacks once the activity's lifecycle
     * ends, so the views touched below are still attached. Each call fills UpdateManager's fields,
     * but only the first success writes the label.
     */
    private void loadLatestVersion() {
        ApiService.getInstance().api.getLatestRelease(UpdateManager.getInstance().versionCode)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.bindToLifecycle())
                .subscribe(new Action1<Response>() {
                    @Override
                    public void call(Response response) {
                        // Keeps the previous latest code so a change can be detected after the
                        // response is applied.
                        int oldCode = UpdateManager.getInstance().latestVersionCode;
                        // Missing fields fall back differently. A null latest_version_code keeps
                        // the old code, need_update and no_disturb become false, size becomes 0,
                        // and the string fields are copied as returned, null included.
                        Integer integer = (Integer) response.getAdditionalProperties("latest_version_code");
                        if (integer != null) {
                            UpdateManager.getInstance().latestVersionCode = integer;
                        }
                        UpdateManager.getInstance().latestVersionName = (String) response.getAdditionalProperties("latest_version_name");
                        Boolean bol = (Boolean) response.getAdditionalProperties("need_update");
                        UpdateManager.getInstance().needUpdate = bol == null ? false : bol;
                        UpdateManager.getInstance().updateUrl = (String) response.getAdditionalProperties("update_url");
                        UpdateManager.getInstance().updateMessage = (String) response.getAdditionalProperties("update_msg");
                        UpdateManager.getInstance().title = (String) response.getAdditionalProperties("title");
                        integer = (Integer) response.getAdditionalProperties("size");
                        UpdateManager.getInstance().fileSize = integer == null ? 0 : integer;
                        bol = (Boolean) response.getAdditionalProperties("no_disturb");
                        UpdateManager.getInstance().noDisturb = bol == null ? false : bol;

                        // When the advertised latest code differs from the one held before and
                        // DownloadManager has an update task, UpdateManager.stop(false) is called.
                        // For example, if the code changes from 120 to 121 while an update
                        // download exists, that download is stopped.
                        if (oldCode != UpdateManager.getInstance().latestVersionCode) {
                            if (DownloadManager.getInstance().updateTask != null) {
                                UpdateManager.getInstance().stop(false);
                            }
                        }

                        // For example, if the first response makes hasUpdate() true with latest
                        // name "3.2", the label reads "点击更新（最新版：3.2）" and becomes clickable. If
                        // hasUpdate() is false, it reads "已是最新版本" and stays unclickable.
                        if (!updateChecked) {
                            if (!UpdateManager.getInstance().hasUpdate()) {
                                versionUpdateText.setText("已是最新版本");
                                versionUpdateText.setClickable(false);
                            } else {
                                versionUpdateText.setText("点击更新（最新版：" + UpdateManager.getInstance().latestVersionName + "）");
                                versionUpdateText.setClickable(true);
                            }
                            updateChecked = true;
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // A failure after an earlier success changes nothing. Only a failure
                        // before any success switches the label to its retry text and makes it
                        // clickable.
                        if (!updateChecked) {
                            updateCheckFailed = true;
                            versionUpdateText.setText("检查更新失败，点击重试");
                            versionUpdateText.setClickable(true);
                        }
                    }
                });
    }

    /**
     * Copies current settings into the views. flowOptimizationButton follows isDownloadWifiOnly,
     * keepApkButton follows isDeleteFilesAfterInstallation, and videoAutoplayButton follows
     * isVideoAutoPlay. The download path label shows the stored path, and the push switch comes
     * from account state.
     */
    private void restoreSwitchStates() {
        flowOptimizationButton.setSelected(AppSettings.getInstance().isDownloadWifiOnly());
        keepApkButton.setSelected(AppSettings.getInstance().isDeleteFilesAfterInstallation());
        refreshPushSwitch();
        downloadPathText.setText(AppSettings.getInstance().getDownloadPath());
        videoAutoplayButton.setSelected(AppSettings.getInstance().isVideoAutoPlay());
    }

    /**
     * Adds the sizes of the internal and external cache directories. Any exception is swallowed
     * and the label keeps its previous text.
     */
    private void updateCacheSize() {
        try {
            long sz1 = CacheCleaner.computeSize(getCacheDir());
            long sz2 = CacheCleaner.computeSize(getExternalCacheDir());
            cacheSizeText.setText(AppVersion.formatSize(sz1 + sz2));
        } catch (Exception ex) {}
    }

    /**
     * Measures the whole directory at the stored download path; an exception leaves the label
     * unchanged.
     */
    private void updateApkSize() {
        try {
            long sz = CacheCleaner.computeSize(new File(AppSettings.getInstance().getDownloadPath()));
            apkSizeText.setText(AppVersion.formatSize(sz));
        } catch (Exception ex) {}
    }

    /**
     * Removes the data listener before the base class tears down, so no later GameDataManager
     * result reaches this activity's views.
     */
    @Override
    protected void onDestroy() {
        GameDataManager.getInstance().removeListener(this);
        super.onDestroy();
    }

    /**
     * Lists the directories from FileUtils.getDownloadDirs. The same list backs both the adapter
     * and the click handler, so a row position indexes the same path in both.
     */
    private void showDownloadPathDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_download_path, null);
        builder.setView(dialogView);
        builder.setCancelable(true);
        ListView list = (ListView) dialogView.findViewById(R.id.list);
        final DownloadPathAdapter adapter = new DownloadPathAdapter();
        final List<String> paths = FileUtils.getDownloadDirs(this);
        adapter.setPaths(paths);
        list.setAdapter(adapter);
        final AlertDialog dialog = builder.create();
        dialog.show();
        // Tapping the path already in use does nothing and leaves the dialog open. Any other path
        // is stored and shown, the apk size is recomputed for the new directory, and then the
        // dialog closes.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String s = paths.get(position);
                if(!s.equals(AppSettings.getInstance().getDownloadPath())) {
                    AppSettings.getInstance().setDownloadPath(s);
                    downloadPathText.setText(AppSettings.getInstance().getDownloadPath());
                    updateApkSize();
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * Sends the edited user copy to the server and, on success, stores the returned user as the
     * current user. Errors go to ActivityErrorHandler, and the switch that triggered the call is
     * not reset here.
     */
    private void updateUserInfo(User user) {
        ApiService.getInstance().api.updateUserInfoRx(user)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<User>bindToLifecycle())
                .subscribe(new Action1<User>() {
                    @Override
                    public void call(User user) {
                        AccountManager.setCurrentUser(user);
                    }
                }, new ActivityErrorHandler(this));
    }

    /**
     * Ignores the request type and payload and only recomputes the push switch from the current
     * account.
     */
    @Override
    public void onResultWithData(int requestType, Object responseData, Bundle requestParams) {
        refreshPushSwitch();
    }

    /**
     * Like onResultWithData, it recomputes the push switch whatever the request was.
     */
    @Override
    public void onResult2(int requestType, Bundle requestParams) {
        refreshPushSwitch();
    }

    /**
     * A logged-out user sees the switch on. A logged-in user sees it on only when notifyType is 0,
     * so notifyType 1 shows it off.
     */
    private void refreshPushSwitch() {
        boolean buttonState = !AccountManager.isLoggedIn() || AccountManager.getCurrentUser().notifyType == 0;
        pushDailyButton.setSelected(buttonState);
    }

    /**
     * Shared click handler. It toggles the clicked view's selected state first, and each branch
     * then stores that new state. changePathView is toggled too before its dialog opens.
     */
    class SettingClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            v.setSelected(!v.isSelected());
            if (v == flowOptimizationButton) {
                AppSettings.getInstance().setDownloadWifiOnly(v.isSelected());
            } else if (v == keepApkButton) {
                AppSettings.getInstance().setDeleteFilesAfterInstallation(v.isSelected());
            } else if(v == videoAutoplayButton) {
                AppSettings.getInstance().setVideoAutoPlay(v.isSelected());
            } else if (v == pushDailyButton) {
                // When logged out nothing is sent, so the flipped switch lasts only until
                // refreshPushSwitch recomputes it as on.
                if (AccountManager.isLoggedIn()) {
                    User user = AccountManager.getCurrentUser().clone();
                    // A selected switch maps to notifyType 0 and an unselected one to 1, matching
                    // the rule in refreshPushSwitch. Changes are made on a clone, so the current
                    // user is replaced only once the server responds.
                    user.notifyType = pushDailyButton.isSelected() ? 0 : 1;
                    updateUserInfo(user);
                }
            } else if (v == nightModeButton) {
                // Stores the choice, applies the night mode, then recreates the activity so it
                // redraws in the new mode. The new onCreate restores the switch from the stored
                // key.
                ConfigCache.putBoolean("night_mode", v.isSelected());
                SettingsHelper.setNightMode(v.isSelected() ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO);
                recreate();
            } else if (v == changePathView) {
                showDownloadPathDialog();
            }
        }
    }

    /**
     * Feeds the download-path dialog, with one row per path and a check icon on the path currently
     * in use.
     */
    public class DownloadPathAdapter extends BaseAdapter {

        List<String> paths;

        /**
         * Replaces the list reference and notifies the ListView to redraw.
         */
        public void setPaths(List<String> paths) {
            this.paths = paths;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // A null list yields zero rows, so the dialog is empty until setPaths is called.
            return this.paths == null ? 0 : this.paths.size();
        }

        /**
         * The position is also used as the row id.
         */
        @Override
        public Object getItem(int position) {
            return this.paths.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a new row for every call instead of reusing convertView.
            convertView = View.inflate(parent.getContext(), R.layout.item_download_path, null);
            TextView name = (TextView) convertView.findViewById(R.id.name);
            ImageView select = (ImageView) convertView.findViewById(R.id.select);
            
            String s = paths.get(position);
            // The phone storage path gets the "手机内存" label. Any other path gets "内存卡" followed by
            // its list position, so position 1 reads "内存卡1".
            if(s.equals(AppConstants.phoneStoragePath)) {
                name.setText("手机内存");
            } else {
                name.setText("内存卡"+position);
            }
            // Compares each path with the stored download path so only the matching row shows the
            // selected checkbox, and the rest show the normal radio icon.
            if(s.equals(AppSettings.getInstance().getDownloadPath())) {
                select.setImageDrawable(DrawableUtils.getTintedDrawableById(R.drawable.icon_60_checkbox_select, R.color.ColorIconPrimary));
            } else {
                select.setImageDrawable(DrawableUtils.getTintedDrawableById(R.drawable.icon_60_radio_normal, R.color.ColorIconSecondary));
            }
            return convertView;
        }
    }
}
