/*
 * Builds the settings screen. onCreate binds each row, sets the toggles from ConfigCache,
 * AppSettings and the logged-in user, and wires the click handlers. Seven views share one
 * stateless ToggleClickListener. It flips the clicked view's selected state first and then writes
 * that new state to the setting the view owns. A background release check fills UpdateManager's
 * fields and sets the update label. The activity registers with GameDataManager before it requests
 * user info and removes itself in onDestroy, so the push switch is re-read whenever those results
 * arrive.
 */
package com.netease.gamecenter.activity;

import android.app.AlertDialog;
import android.content.Intent;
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
import com.netease.gamecenter.api.ApiService;
import com.netease.gamecenter.api.Response;
import com.netease.gamecenter.data.User;
import com.netease.gamecenter.view.KzTintableImageView;

import java.io.File;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import unnamed.AppSettings;
import unnamed.UpdateManager;
import unnamed.CacheCleaner;
import unnamed.ConfigCache;
import unnamed.NavIcons;
import unnamed.CollectionUtils;
import unnamed.CacheManager;
import unnamed.ToastUtils;
import unnamed.SettingsHelper;
import unnamed.AppConstants;
import unnamed.ApiErrorHandler;
import unnamed.LoginManager;
import unnamed.GameDataManager;
import unnamed.DownloadManager;

public class SettingActivity extends SecondaryBaseActivity implements GameDataManager.DataListener {
    ImageView backButton;
    View changePathButton;
    TextView downloadPathText;
    KzTintableImageView nightButton;
    View inviteFriendsButton;
    KzTintableImageView keepApkButton;
    KzTintableImageView flowOptimizationButton;
    KzTintableImageView pushDailyButton;
    KzTintableImageView autoUpdateButton;
    KzTintableImageView autoCompleteButton;
    TextView cacheSizeText;
    View clearCacheButton;
    TextView apkSizeText;
    View clearApkButton;
    TextView versionText;
    TextView versionUpdateText;
    /**
     * Becomes true only after a successful release check. It gates the update label's click
     * action, and it stops any later success or error callback from overwriting the label text.
     */
    private boolean latestVersionChecked = false;

    @Override
    protected String getPageName() {
        return "Settings";
    }

    private View interactButton;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setting);
        initAppBar(R.id.activity_setting_appbar, NavIcons.getTintedDrawable(R.drawable.icon_72_goback, R.color.ColorIconSecondary), "系统设置", null, null, null, null);

        backButton = appBarIcon;

        nightButton = (KzTintableImageView)findViewById(R.id.setting_night_btn);
        // Reads the same "night_mode" key that the night toggle writes, with off as the default
        // when the key is absent.
        nightButton.setSelected(ConfigCache.getBoolean("night_mode", false));

        keepApkButton = (KzTintableImageView) findViewById(R.id.activity_setting_keepapk_button);
        flowOptimizationButton = (KzTintableImageView) findViewById(R.id.activity_setting_flowoptimization_button);
        pushDailyButton = (KzTintableImageView) findViewById(R.id.activity_setting_push_daily);
        autoUpdateButton = (KzTintableImageView) findViewById(R.id.activity_setting_autoupdate_button);
        autoCompleteButton = (KzTintableImageView) findViewById(R.id.activity_setting_autocomplete_button);
        cacheSizeText = (TextView) findViewById(R.id.activity_setting_cachesize_textview);
        clearCacheButton = findViewById(R.id.setting_clear_cache);
        apkSizeText = (TextView) findViewById(R.id.activity_setting_apksize_textview);
        clearApkButton = findViewById(R.id.setting_clear_apk);
        versionText = (TextView) findViewById(R.id.setting_version);
        versionUpdateText = (TextView) findViewById(R.id.setting_version_update);
        changePathButton = findViewById(R.id.setting_change_path);
        downloadPathText = (TextView) findViewById(R.id.download_path);

        // ToggleClickListener tells views apart by comparing identity against these fields, so
        // every field must be assigned before the first click. changePathButton is not a real
        // toggle, but its selected state also flips before the dialog opens.
        changePathButton.setOnClickListener(new ToggleClickListener());
        nightButton.setOnClickListener(new ToggleClickListener());
        keepApkButton.setOnClickListener(new ToggleClickListener());
        flowOptimizationButton.setOnClickListener(new ToggleClickListener());
        autoUpdateButton.setOnClickListener(new ToggleClickListener());
        autoCompleteButton.setOnClickListener(new ToggleClickListener());
        pushDailyButton.setOnClickListener(new ToggleClickListener());

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        inviteFriendsButton = findViewById(R.id.setting_invite_friends);
        inviteFriendsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingActivity.this, AboutUsActivity.class);
                SettingActivity.this.startActivity(intent);
            }
        });

        interactButton = findViewById(R.id.setting_interact_with_yo);
        interactButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingActivity.this, InteractWithYoActivity.class);
                SettingActivity.this.startActivity(intent);
            }
        });

        findViewById(R.id.setting_netinfo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.getContext().startActivity(new Intent(v.getContext(), com.netease.gamecenter.tool.NetInfoActivity.class));
            }
        });

        versionText.setText("当前版本：" + CollectionUtils.getVersionName());
        // Until the check finishes, the label reads as checking and is not clickable, so an early
        // tap does nothing.
        versionUpdateText.setText("检查更新中");
        versionUpdateText.setClickable(false);
        versionUpdateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both conditions are needed: a tap does nothing until a successful check has
                // stored fresh UpdateManager data that reports an update. The "type" extra of 5 is
                // passed to PopupActivity as given.
                if (latestVersionChecked && UpdateManager.getInstance().hasUpdate()) {
                    Intent intent = new Intent(SettingActivity.this, PopupActivity.class);
                    intent.putExtra("type", 5);
                    SettingActivity.this.startActivity(intent);
                    SettingActivity.this.overridePendingTransition(-1, -1);
                }
            }
        });

        // Measured before the clear button is wired, so the row shows a size on first display.
        refreshCacheSize();
        clearCacheButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears internal and external cache dirs, AppConstants.cachePath and the in-memory
                // CacheManager. refreshCacheSize only measures the first two.
                CacheCleaner.clearCacheDir(SettingActivity.this);
                CacheCleaner.clearExternalCacheDir(SettingActivity.this);
                CacheCleaner.deletePath(AppConstants.cachePath);
                CacheManager.getInstance().clear();
                refreshCacheSize();
                ToastUtils.show(SettingActivity.this, "缓存已清除！");
                // The saved "switch_account_list" entry is removed as part of clearing the cache,
                // after the user has already been told it is done.
                ConfigCache.remove("switch_account_list");
            }
        });

        refreshApkSize();
        clearApkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CacheCleaner.clearApks();
                refreshApkSize();
                ToastUtils.show(SettingActivity.this, "安装包已清空！");
            }
        });

        // Sets the Wi-Fi, keep-apk and push switches and the download path label. The night switch
        // was already set above.
        refreshSwitches();

        // The listener is registered for codes 19 and 102 before loadMyUserInfo is called, so a
        // result for those codes reaches this activity. Both callbacks ignore the code and only
        // re-read the push switch.
        GameDataManager.getInstance().addListener(19, this);
        GameDataManager.getInstance().addListener(102, this);
        GameDataManager.getInstance().loadMyUserInfo();

        checkLatestVersion();
    }

    /**
     * The request runs on the io scheduler and delivers on the main thread. bindToLifecycle ties
     * the subscription to this activity's lifecycle, so callbacks stop touching the views once the
     * activity ends.
     */
    private void checkLatestVersion() {
        ApiService.getInstance().api.getLatestRelease(UpdateManager.getInstance().versionCode)
                .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).compose(this.<Response>bindToLifecycle())
                .subscribe(new Action1<Response>() {
                @Override
                public void call(Response response) {
                // Saved so that a change of the server's latest version can be detected after the
                // fields below are overwritten.
                int oldVersionCode = UpdateManager.getInstance().latestVersionCode;
                Integer latestVc = (Integer) response.getAdditionalProperties("latest_version_code");
                // Missing fields fall back as follows. latestVersionCode keeps its old value,
                // needUpdate and noDisturb become false, and fileSize becomes 0. The name, URL and
                // message are copied as they are and may be null.
                if (latestVc != null) {
                UpdateManager.getInstance().latestVersionCode = latestVc.intValue();
                }
                UpdateManager.getInstance().latestVersionName = ((String) response.getAdditionalProperties("latest_version_name"));
                Boolean needUpdate = (Boolean) response.getAdditionalProperties("need_update");
                UpdateManager.getInstance().needUpdate = (needUpdate == null ? false : needUpdate.booleanValue());
                UpdateManager.getInstance().updateUrl = ((String) response.getAdditionalProperties("update_url"));
                UpdateManager.getInstance().updateMessage = ((String) response.getAdditionalProperties("update_msg"));
                Integer size = (Integer) response.getAdditionalProperties("size");
                UpdateManager.getInstance().fileSize = ((size == null ? 0L : size.intValue()));
                Boolean nd = (Boolean) response.getAdditionalProperties("no_disturb");
                UpdateManager.getInstance().noDisturb = (nd == null ? false : nd.booleanValue());
                // Example: the old code is 10, the response says 12, and a download updateTask
                // exists, so stop(false) is called. If the response repeats 10 or omits
                // latest_version_code, the code is unchanged and nothing is stopped.
                if (oldVersionCode != UpdateManager.getInstance().latestVersionCode && DownloadManager.getInstance().updateTask != null) {
                UpdateManager.getInstance().stop(false);
                }
                // Only the first successful result sets the label and enables the tap. The label
                // reads "latest" or "tap to update" with the new version name, depending on
                // hasUpdate.
                if (!SettingActivity.this.latestVersionChecked) {
                if (!UpdateManager.getInstance().hasUpdate()) {
                versionUpdateText.setText("已是最新版本");
                versionUpdateText.setClickable(false);
                } else {
                versionUpdateText.setText("点击更新（最新版：" + UpdateManager.getInstance().latestVersionName + "）");
                versionUpdateText.setClickable(true);
                }
                latestVersionChecked = true;
                }
                }
                }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                // On failure the label shows the error and stays unclickable. There is no retry,
                // and a label already set by a success is left alone.
                if (!SettingActivity.this.latestVersionChecked) {
                versionUpdateText.setText("检查更新失败");
                versionUpdateText.setClickable(false);
                }
                }
                });

    }

    /**
     * Each switch mirrors the same AppSettings flag that its toggle writes. keepApkButton is tied
     * to isDeleteFilesAfterInstallation as it stands.
     */
    private void refreshSwitches() {
        flowOptimizationButton.setSelected(AppSettings.getInstance().isDownloadWifiOnly());
        keepApkButton.setSelected(AppSettings.getInstance().isDeleteFilesAfterInstallation());
        refreshPushSwitch();
        downloadPathText.setText(AppSettings.getInstance().getDownloadPath());
    }

    private void refreshCacheSize() {
        try {
            // Sums the sizes of the internal and external cache directories. Any exception, from
            // either directory, leaves the previous size text unchanged.
            long fileSize = CacheCleaner.computeSize(getCacheDir()) + CacheCleaner.computeSize(getExternalCacheDir());
            cacheSizeText.setText(CollectionUtils.formatSize(fileSize));
        } catch (Exception e) {
        }
    }

    private void refreshApkSize() {
        try {
            // The apk size is the total size of the whole current download directory, so it must
            // be measured again whenever the path changes.
            long fileSize = CacheCleaner.computeSize(new File(AppSettings.getInstance().getDownloadPath()));
            apkSizeText.setText(CollectionUtils.formatSize(fileSize));
        } catch (Exception e) {
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters the listener, so GameDataManager stops calling back into a destroyed
        // activity.
        GameDataManager.getInstance().removeListener(this);
        super.onDestroy();
    }

    private void showDownloadPathDialog() {
        // The dialog can be cancelled with back or an outside tap, which changes nothing.
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);

        View v = LayoutInflater.from(this).inflate(R.layout.dialog_download_path, null);
        builder.setView(v);

        builder.setCancelable(true);
        ListView listView = (ListView) v.findViewById(R.id.list);

        DownloadPathAdapter adapter = new DownloadPathAdapter();
        // The same list backs both the adapter and the click handler, so a clicked position
        // indexes the entry that was shown.
        final List<String> paths = CollectionUtils.getStoragePaths(this);

        adapter.setItems(paths);
        listView.setAdapter(adapter);
        final AlertDialog dialog = builder.create();
        dialog.show();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String path = paths.get(position);
                // Tapping the path already in use does nothing and leaves the dialog open. A
                // different path is saved, shown, re-measured for apk size and then the dialog is
                // dismissed.
                if (!path.equals(AppSettings.getInstance().getDownloadPath())) {
                    AppSettings.getInstance().setDownloadPath(path);
                    downloadPathText.setText(AppSettings.getInstance().getDownloadPath());
                    refreshApkSize();
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * items is null until setItems is called, and getCount reports 0 in that case.
     */
    public class DownloadPathAdapter extends BaseAdapter {
        List<String> items;

        public void setItems(List<String> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call and convertView is never reused.
            View v = View.inflate(parent.getContext(), R.layout.item_download_path, null);
            TextView name = (TextView) v.findViewById(R.id.name);
            ImageView select = (ImageView) v.findViewById(R.id.select);

            String path = items.get(position);
            // The phone storage path gets the phone label. Every other path is labelled with its
            // list position, so in [phone, cardPath] the card shows as "内存卡1".
            if (path.equals(AppConstants.phoneStoragePath)) {
                name.setText("手机内存");
            } else {
                name.setText("内存卡" + position);
            }
            // Only the row equal to the current download path gets the checked icon. Every other
            // row shows an unselected radio icon.
            if (path.equals(AppSettings.getInstance().getDownloadPath())) {
                select.setImageDrawable(NavIcons.getTintedDrawable(R.drawable.icon_60_checkbox_select, R.color.ColorIconPrimary));
            } else {
                select.setImageDrawable(NavIcons.getTintedDrawable(R.drawable.icon_60_radio_normal, R.color.ColorIconSecondary));
            }

            return v;
        }
    }

    /**
     * On success, the User returned by the server replaces the one LoginManager holds. Errors go
     * to ApiErrorHandler, whose onErrorCode here only calls the parent's handler.
     */
    private void updateUserInfo(User user) {
        ApiService.getInstance().api.updateUserInfoRx(user)
                .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).compose(this.<User>bindToLifecycle())
                .subscribe(new Action1<User>() {
                    @Override
                    public void call(User user) {
                        LoginManager.setUser(user);
                    }
                }, new ApiErrorHandler(this) {
                    @Override
                    public void onErrorCode(int errorCode) {
                        super.onErrorCode(errorCode);
                    }
                });
    }

    class ToggleClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The flip happens first, so every branch below reads the new state.
            v.setSelected(!v.isSelected());

            if (v == flowOptimizationButton) {
                AppSettings.getInstance().setDownloadWifiOnly(v.isSelected());
            } else if (v == keepApkButton) {
                AppSettings.getInstance().setDeleteFilesAfterInstallation(v.isSelected());
            } else if (v == pushDailyButton) {
                if (LoginManager.isLoggedIn()) {
                    // notifyType 0 means push is on and 1 means off, which matches
                    // refreshPushSwitch. When the user is logged out, the button still flips but
                    // nothing is sent.
                    User user = LoginManager.getUser().clone();
                    user.notifyType = pushDailyButton.isSelected() ? 0 : 1;
                    updateUserInfo(user);
                }
            } else if (v == nightButton) {
                // The flag must be stored before recreate, because the new instance reads
                // "night_mode" in onCreate to set the night switch.
                ConfigCache.putBoolean("night_mode", v.isSelected());
                SettingsHelper.setNightMode(v.isSelected()?AppCompatDelegate.MODE_NIGHT_YES:AppCompatDelegate.MODE_NIGHT_NO);
                recreate();
            } else if (v == changePathButton) {
                showDownloadPathDialog();
            }
        }
    }

    @Override
    public void onResultWithData(int what, Object user, Bundle extra) {
        refreshPushSwitch();
    }

    @Override
    public void onResult2(int what, Bundle param) {
        refreshPushSwitch();
    }

    private void refreshPushSwitch() {
        // A logged-out user sees the push switch on. A logged-in user sees it on only when
        // notifyType is 0.
        boolean flag = !LoginManager.isLoggedIn() || LoginManager.getUser().notifyType == 0;
        pushDailyButton.setSelected(flag);
    }
}
