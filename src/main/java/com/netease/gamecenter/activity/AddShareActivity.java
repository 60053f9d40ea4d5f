/*
 * Lists the installed non-system apps in a grid and lets the user mark each one to be shared or
 * not through the ShareManager singleton. onCreate fills appList once, hands that same list to the
 * adapter and registers the activity as a transfer listener; onDestroy unregisters it. A tap calls
 * addShareApp or removeShareApp and shows or hides the item's progress ring, which acts as the
 * shared marker. Of the listener callbacks, only onUsersChanged does anything: it posts message 0
 * to messageHandler.
 */
package com.netease.gamecenter.activity;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.netease.gamecenter.R;
import com.netease.gamecenter.view.CircleProgressBar;
import com.netease.ypw.android.business.activity.SecondaryBaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.AppConstants;
import unnamed.DrawableUtils;
import unnamed.FileNode;
import unnamed.ImageUtils;
import unnamed.Logger2;
import unnamed.ShareManager;

public class AddShareActivity extends SecondaryBaseActivity implements ShareManager.TransferListener {

    GridView appsGridView;
    ShareManager shareManager;
    AppAdapter adapter;
    /**
     * Created in the constructor, so it is never null. The adapter holds this same list object
     * rather than a copy.
     */
    private List<ShareManager.DownloadInfo> appList;
    ImageView backButton;

    public AddShareActivity() {
        appList = new ArrayList<>();
    }

    @Override
    public String getScreenName() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so the value is already in place when the base class's
        // onCreate runs.
        traceMode = TRACE_MODE_MANUAL;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addshare);
        initAppBar(R.id.activity_addshare_appbar, DrawableUtils.getTintedDrawableById(R.drawable.icon_72_goback, R.color.ColorIconSecondary),
                "添加分享", null, null, null, null);
        backButton = appBarIcon;
        appsGridView = (GridView) findViewById(R.id.activity_addshare_apps_gridview);

        shareManager = ShareManager.getInstance();

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AddShareActivity.this.onBackPressed();
            }
        });

        // The list must be filled before the adapter is attached. The adapter then reads appList
        // directly, because items is set to the same object.
        loadInstalledApps();
        adapter = new AppAdapter();
        adapter.items = appList;
        appsGridView.setAdapter(adapter);

        // Must be paired with removeListener in onDestroy, or the singleton keeps a reference to
        // this finished activity.
        shareManager.addListener(this);
    }


    class AppAdapter extends BaseAdapter {

        List<ShareManager.DownloadInfo> items;

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            // Rows are recycled: a new row is inflated only when the grid passes no old view, and
            // its child views are cached in a ViewHolder stored as the view's tag.
            ViewHolder holder = null;
            if (view == null) {
                holder = new ViewHolder();
                view = View.inflate(AddShareActivity.this, R.layout.addshare_item, null);
                holder.icon = (SimpleDraweeView) view.findViewById(R.id.addshare_app_icon_imageview);
                ImageUtils.tintWithMask(holder.icon);
                holder.nameView = (TextView) view.findViewById(R.id.addshare_app_name_textview);
                holder.progressBar = (CircleProgressBar) view.findViewById(R.id.addshare_app_icon_mask_view);
                // The ring is set full once, when the row is inflated, so showing or hiding it is
                // all that marks an app as shared.
                holder.progressBar.setProgress(100);
                view.setTag(holder);
            }
            else {
                holder = (ViewHolder) view.getTag();
            }

            ShareManager.DownloadInfo app = items.get(position);
            if (app == null) {
                // A null entry is logged, and the row is returned without being rebound.
                Logger2.warn("AddShareActiviy", "app=null! position= " + position);
                return view;
            }
            holder.app = app;
            holder.nameView.setText(app.name);
            if (app.icon != null)
                holder.icon.getHierarchy().setImage(app.icon, 100.0f, true);
            if (app.shared)
                holder.progressBar.setVisibility(View.VISIBLE);
            else
                holder.progressBar.setVisibility(View.GONE);

            // A new listener is made on each bind, so a recycled row's icon always acts on the app
            // it now shows.
            holder.icon.setOnClickListener(new ItemClickListener(app, holder));
            return view;
        }
        class ViewHolder{
            SimpleDraweeView icon;
            CircleProgressBar progressBar;
            TextView nameView;
            ShareManager.DownloadInfo app;
        }

        class ItemClickListener implements View.OnClickListener {
            ShareManager.DownloadInfo app;
            ViewHolder holder;

            public ItemClickListener(ShareManager.DownloadInfo app, ViewHolder holder) {
                this.app = app;
                this.holder = holder;
            }

            @Override
            public void onClick(View view) {
                // The branch depends only on app.shared, which this method does not change, so the
                // next tap's branch depends on what addShareApp or removeShareApp leaves in that
                // flag.
                if (!app.shared) {
                    shareManager.addShareApp(app);
                    holder.progressBar.setVisibility(View.VISIBLE);
                } else {
                    shareManager.removeShareApp(app);
                    holder.progressBar.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Skips apps flagged FLAG_SYSTEM. An entry already in shareManager.downloadApps is reused so its
     * selection survives, and new entries start unselected. This appends without clearing, so each
     * call adds every app again; onCreate calls it once.
     */
    public void loadInstalledApps() {
        // Flags 0 asks for basic package info only; applicationInfo is still filled in for each
        // entry.
        List<PackageInfo> packages = getPackageManager().getInstalledPackages(0);
        for (PackageInfo pkg : packages) {
            // A bitwise test: any app whose flags include FLAG_SYSTEM is skipped, including
            // updated system apps that keep the flag.
            if ((pkg.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                //update app info.

                ShareManager.DownloadInfo app;
                if (shareManager.downloadApps.containsKey(pkg.packageName)) {
                    app = shareManager.downloadApps.get(pkg.packageName);
                } else {
                    app = new ShareManager.DownloadInfo();
                    app.shared = false;
                }
                app.packageName = pkg.packageName;
                app.name = pkg.applicationInfo.loadLabel(getPackageManager()).toString();
                // Name and icon are refreshed even for reused entries, so a label or icon change
                // since the last load is picked up.
                app.icon = pkg.applicationInfo.loadIcon(getPackageManager());
                File f = new File(pkg.applicationInfo.sourceDir);
                app.localUri = f.getAbsolutePath();
                // Size is the byte length of the APK at sourceDir, and localUri is its absolute
                // path.
                app.size = f.length();

                //for expansion file
                File expansionDir = new File(AppConstants.expansionDir + app.packageName);
                // The package name is joined straight onto AppConstants.expansionDir with no
                // separator added. An expansion tree is only attached when that path is an
                // existing directory; with a server URL S, its base URL is S +
                // "/getappexpansion/".
                if (expansionDir.exists() && expansionDir.isDirectory()) {
                    String baseUrl = shareManager.currentUser.serverUrl + "/getappexpansion/";
                    app.expansion = new FileNode(expansionDir, "", baseUrl, 0);
                }

                appList.add(app);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy so no callback arrives while the base class tears
        // the activity down.
        shareManager.removeListener(this);
        super.onDestroy();
    }

    @Override
    public void onApStarted(int shareId, Object param) {

    }

    @Override
    public void onScanResult(int shareId, Object param) {

    }

    @Override
    public void onConnected(int shareId, Object param) {

    }

    @Override
    public void onUsersChanged(int shareId, Object param) {
        // Only message what 0 is sent to messageHandler here; the grid itself is not touched
        // inside the callback.
        messageHandler.sendEmptyMessage(0);
    }

    @Override
    public void onDisconnected(int shareId, Object param) {

    }

    @Override
    public void onPendingAppsChanged(int shareId, Object param) {

    }
}
