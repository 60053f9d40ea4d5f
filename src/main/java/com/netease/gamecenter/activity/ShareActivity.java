/*
 * Runs the screen for one sharing session: up to five user slots (self plus up to four sharers), a
 * grid of apps gathered from the current user and every sharer, and a transfer icon that
 * summarises download progress. The activity registers with the ShareManager singleton as a
 * TransferListener. Callbacks that change the UI post messages to the handler: 3001 refreshes
 * users and apps, 3002 leaves for WifiActivity, and 3003 carries one grid row whose status
 * changed. Each row holder registers with DataControl for its app's status, and onDestroy
 * unregisters the listener and every holder ever created.
 */
package com.netease.gamecenter.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.netease.gamecenter.R;
import com.netease.gamecenter.data.DataControl;
import com.netease.gamecenter.view.CircleProgressBar;
import com.netease.gamecenter.view.KzBlankView;
import com.netease.ypw.android.business.activity.BaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.Config;
import unnamed.PageTraceZones;
import unnamed.ShareManager;
import unnamed.DownloadManager;
import unnamed.ImageHelper;
import unnamed.ImageLoader;

/**
 * Listener callbacks reach views through handler, except the failure toast in onUsersChanged,
 * which is shown directly from the callback.
 */
public class ShareActivity extends BaseActivity implements ShareManager.TransferListener {

    // 当前一共可能有几个用户：用户自己，分享给用户自己的人（最多4个）
    // 下表0～4：自己，4个分享者
    SimpleDraweeView[] userPortraits;
    /**
     * Runs parallel to userPortraits: index 0 is the current user and indexes 1 to 4 are sharers,
     * in the order updateUsers fills them.
     */
    TextView[] userNameViews;
    GridView appsGrid;
    Button addShareButton;
    SimpleDraweeView transferImage;
    TextView titleTextView;
    ImageView closeButton;
    TextView labelTextView;

    KzBlankView blankView;

    /**
     * updateTransferIcon compares against this to skip reloading the same image, so a call with 0
     * before any other state does nothing.
     */
    private int currentState = 0;   // 图标状态：0，默认状态；1，转圈状态；2，完成状态
    /**
     * ShareManager singleton taken in onCreate; the adapter, the click listener and refreshAppList
     * all read users and apps from it.
     */
    ShareManager shareData;
    AppAdapter appAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        traceMode = TRACE_MODE_MANUAL;
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_share);

        // 用户
        SimpleDraweeView portrait1 = (SimpleDraweeView) (findViewById(R.id.share_user1)).findViewById(R.id.share_user_portrait_imageview);
        SimpleDraweeView portrait2 = (SimpleDraweeView) (findViewById(R.id.share_user2)).findViewById(R.id.share_user_portrait_imageview);
        SimpleDraweeView portrait3 = (SimpleDraweeView) (findViewById(R.id.share_user3)).findViewById(R.id.share_user_portrait_imageview);
        SimpleDraweeView portrait4 = (SimpleDraweeView) (findViewById(R.id.share_user4)).findViewById(R.id.share_user_portrait_imageview);
        SimpleDraweeView portrait5 = (SimpleDraweeView) (findViewById(R.id.share_user5)).findViewById(R.id.share_user_portrait_imageview);
        ImageHelper.roundPortrait(portrait1);
        ImageHelper.roundPortrait(portrait2);
        ImageHelper.roundPortrait(portrait3);
        ImageHelper.roundPortrait(portrait4);
        ImageHelper.roundPortrait(portrait5);
        // The array order sets the slot order, and updateUsers relies on index 0 being the current
        // user.
        userPortraits = new SimpleDraweeView[]{portrait1, portrait2, portrait3, portrait4, portrait5};

        TextView nameTextView1 = (TextView) (findViewById(R.id.share_user1)).findViewById(R.id.share_user_name_textview);
        TextView nameTextView2 = (TextView) (findViewById(R.id.share_user2)).findViewById(R.id.share_user_name_textview);
        TextView nameTextView3 = (TextView) (findViewById(R.id.share_user3)).findViewById(R.id.share_user_name_textview);
        TextView nameTextView4 = (TextView) (findViewById(R.id.share_user4)).findViewById(R.id.share_user_name_textview);
        TextView nameTextView5 = (TextView) (findViewById(R.id.share_user5)).findViewById(R.id.share_user_name_textview);
        userNameViews = new TextView[]{nameTextView1, nameTextView2, nameTextView3, nameTextView4, nameTextView5};

        blankView = (KzBlankView) findViewById(R.id.activity_share_app_bg_imageview);
        appsGrid = (GridView) findViewById(R.id.activity_share_apps_gridview);
        addShareButton = (Button) findViewById(R.id.activity_share_addshare_button);
        transferImage = (SimpleDraweeView) findViewById(R.id.activity_share_transfermanager_imageview);
        ImageHelper.roundPortrait(transferImage);
        titleTextView = (TextView) findViewById(R.id.activity_share_title_textview);
        closeButton = (ImageView) findViewById(R.id.activity_share_close);
        labelTextView = (TextView) findViewById(R.id.activity_share_label);

        // close
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        shareData = ShareManager.getInstance();
        // Paired with removeListener in onDestroy; until then callbacks may post to handler.
        shareData.addListener(this);

        // The adapter starts with apps null, so getCount returns 0 until refreshAppList fills the
        // list.
        appAdapter = new AppAdapter();
        appsGrid.setAdapter(appAdapter);

        // 加载自己的头像。有可能找不到的
        File selfFile = new File(Config.imageDir + shareData.currentUser.userName + ".png");
        if (selfFile.exists()) {
            portrait1.setImageURI(Uri.fromFile(selfFile));
        }

        nameTextView1.setText("我");

        // 传输monitor
        ShareButtonListener btnListener = new ShareButtonListener();
        transferImage.setOnClickListener(btnListener);
        addShareButton.setOnClickListener(btnListener);

        // 标题
        if (shareData.currentUser.isHost) {
            titleTextView.setText("我的热点");
        } else {
            String title;
            if (shareData.ssid != null) {
                // Drops the first six characters, the length of "YPW###", so an ssid "YPW###abc"
                // gives the title "abc的热点".
                title = shareData.ssid.substring("YPW###".length());
            } else {
                title = "未知用户";
            }
            titleTextView.setText(title + "的热点");
        }

        // Fills slots from the sharers already known; this also builds the app list through
        // refreshAppList.
        updateUsers(shareData.sharedUsers);

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Removed before teardown so no further transfer callbacks post messages to this activity.
        shareData.removeListener(this);
        // holders keeps every holder inflated, including recycled ones, so every DataControl
        // registration this screen made is released here.
        for (AppAdapter.AppViewHolder holder : appAdapter.holders) {
            DataControl.getInstance().unregister(holder);
        }


        super.onDestroy();
    }

    @Override
    public String getScreenName() {
        return PageTraceZones.placeholder;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    class ShareButtonListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (v == transferImage) {
                Intent intent = new Intent(ShareActivity.this, ShareManagerActivity.class);
                startActivity(intent);
            } else if (v == addShareButton) {
                startActivity(new Intent(ShareActivity.this, AddShareActivity.class));
            }
        }
    }

    private void updateTransferIcon(int state) {
        if (state == currentState) {
            return;
        }

        currentState = state;
        String url;
        switch (state) {
            case 2:
                url = "res://" + getPackageName() + "/2130837999";
                ImageLoader.loadImage(transferImage, url);
                break;

            case 1:
                url = "res://" + getPackageName() + "/2130838000";
                ImageLoader.loadImage(transferImage, url);
                break;

            case 0:
                url = "res://" + getPackageName() + "/2130838001";
                ImageLoader.loadImage(transferImage, url);
                break;
        }
    }

    /**
     * 根据user列表来自动显示，最多5个（自己和4个分享者）
     */
    private void updateUsers(List<ShareManager.ShareUser> users) {
        // A null list counts as zero sharers, so only the self slot is shown.
        int num = users == null ? 0 : users.size();

        // Slot i is visible when i is at most num. For example, num = 2 shows slots 0 to 2 and
        // hides 3 and 4. With more than four sharers, only the first four are shown, because the
        // loop stops at 5.
        for (int i = 0; i < 5; i++) {
            if (i < num + 1) {
                userPortraits[i].setVisibility(View.VISIBLE);
                userNameViews[i].setVisibility(View.VISIBLE);
                // Slot 0 is the current user, whose name and portrait were set in onCreate.
                if (i != 0) {
                    // 刷新用户信息
                    userNameViews[i].setText(users.get(i - 1).userName);
                    // The portrait is fetched from the sharer's serverUrl with "/getportrait/"
                    // appended.
                    String url = users.get(i - 1).serverUrl + "/getportrait/";
                    ImageLoader.loadImage(userPortraits[i], url);
                }
            } else {
                userPortraits[i].setVisibility(View.GONE);
                userNameViews[i].setVisibility(View.GONE);
            }
        }

        // refreshAppList reads shareData.sharedUsers, not the users argument, so the grid follows
        // ShareManager's current list.
        refreshAppList();

    }


    /**
     * Rebuilds the grid list from scratch on each call: the current user's apps first, then each
     * sharer's apps in list order. It also toggles the empty-state views.
     */
    public void refreshAppList() {
        if (appAdapter.apps == null) {
            appAdapter.apps = new ArrayList<ShareManager.DownloadInfo>();
        }
        // Cleared before refilling so repeated calls never duplicate entries.
        appAdapter.apps.clear();

        // 自己的
        appAdapter.apps.addAll(shareData.currentUser.apps);

        // 别人的
        if (shareData.sharedUsers != null) {
            for (ShareManager.ShareUser user : shareData.sharedUsers) {
                // A sharer whose apps are still null adds nothing.
                if ((user.apps != null)) {
                    appAdapter.apps.addAll(user.apps);
                }
            }
        }

        // An empty list shows the blank view and clears the hint label.
        if (appAdapter.apps.size() == 0) {
            blankView.setVisibility(View.VISIBLE);
            labelTextView.setText("");
        } else {
            blankView.setVisibility(View.GONE);
            labelTextView.setText("点击图标直接下载");
        }

        // Makes the grid call getView again, which rebinds each visible holder to its new app.
        appAdapter.notifyDataSetChanged();
    }


    @Override
    public void onApStarted(int error, Object object) {
    }

    @Override
    public void onScanResult(int error, Object object) {
    }

    @Override
    public void onConnected(int error, Object object) {
    }

    @Override
    public void onDisconnected(int error, Object object) {
        // Message 3002 makes handler open WifiActivity and finish this screen.
        handler.sendEmptyMessage(3002);
    }

    @Override
    public void onPendingAppsChanged(int error, Object object) {

    }

    @Override
    public void onUsersChanged(int error, Object object) {
        // Only error 0 forwards the object, which the 3001 branch casts to the user list.
        if (error == 0) {
            Message m = Message.obtain();
            m.what = 3001;
            m.obj = object;
            handler.sendMessage(m);
        } else {
            Toast.makeText(this, "获取app列表失败", Toast.LENGTH_SHORT).show();
        }
    }


    // 显示用的消息
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 3001:
                    updateUsers((List<ShareManager.ShareUser>) msg.obj);
                    break;

                case 3002:
                    Intent intent = new Intent(ShareActivity.this, WifiActivity.class);
                    startActivity(intent);
                    finish();
                    break;

                case 3003: // 统一处理传输消息
                {
                    // The holder that posted the message, set as obj in onDataChanged.
                    final AppAdapter.AppViewHolder tempHolder = (AppAdapter.AppViewHolder) msg.obj;

                    // The row's progress ring is updated first, then the transfer icon state is
                    // chosen from that app's status.
                    tempHolder.updateProgress();

                    // The icon state is picked from the download status of the app behind this
                    // row; statuses not listed leave the icon alone.
                    switch (tempHolder.app.status.getDownloadStatus()) {
                        case 0:
                        case 4: {
                            // 检查是否所有的都停止了，如果停止了，图标就变成None
                            List<ShareManager.DownloadInfo> values = new ArrayList<ShareManager.DownloadInfo>(DownloadManager.getInstance().pendingRecords.values());
                            // No pending records sets the idle icon, and return leaves
                            // handleMessage at once.
                            if (values.size() == 0) {
                                updateTransferIcon(0);
                                return;
                            }

                            // stopAll stays true only while every record seen is this row's own
                            // app; otherOne turns true at the first record with status 5, ending
                            // the loop. For example, [this app, B at status 1] gives stopAll false
                            // and otherOne false, so the state is 1. [B at status 5] gives state
                            // 2.
                            boolean stopAll = true;
                            boolean otherOne = false;
                            for (ShareManager.DownloadInfo app : values) {
                                if (tempHolder.app != app) {
                                    stopAll = false;
                                }

                                if (app.status.getDownloadStatus() == 5) {
                                    otherOne = true;
                                    break;
                                }
                            }

                            // stopAll is tested first, so it wins even when otherOne was also set.
                            if (stopAll) {
                                // 所有其它的都stop了
                                updateTransferIcon(0);
                            } else if (otherOne == false) {
                                updateTransferIcon(1);
                            } else {
                                updateTransferIcon(2);
                            }
                            break;
                        }

                        case 1:
                        case 3: {
                            // Statuses 1 and 3 switch the icon to state 1 unless it already shows
                            // state 2.
                            if (currentState != 2) {
                                updateTransferIcon(1);
                                break;
                            } else {

                                // 如果可能，需要检查是不是转为1
                                List<ShareManager.DownloadInfo> values = new ArrayList<ShareManager.DownloadInfo>(DownloadManager.getInstance().pendingRecords.values());
                                boolean otherOne = false;
                                for (ShareManager.DownloadInfo app : values) {
                                    if (app.status.getDownloadStatus() == 5) {
                                        otherOne = true;
                                        break;
                                    }
                                }
                                if (otherOne) {
                                    return;
                                } else {
                                    updateTransferIcon(1);
                                }
                            }
                            break;
                        }

                        case 5: {
                            // Status 5 on this row always sets state 2.
                            updateTransferIcon(2);
                            break;
                        }
                    }
                }
            }
        }
    };


    class AppAdapter extends BaseAdapter {

        List<ShareManager.DownloadInfo> apps;
        /**
         * Grows once per inflated row view and is never trimmed; onDestroy uses it to unregister
         * everything.
         */
        List<AppViewHolder> holders = new ArrayList<AppViewHolder>();

        @Override
        public int getCount() {
            // A null list reads as empty, so the grid can be attached before refreshAppList runs.
            return apps == null ? 0 : apps.size();
        }

        @Override
        public Object getItem(int position) {
            return apps.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AppViewHolder holder = null;

            // A new view gets a new holder stored as its tag; a recycled view reuses the holder
            // from its tag.
            if (convertView == null) {
                holder = new AppViewHolder();
                holders.add(holder);
                convertView = View.inflate(ShareActivity.this, R.layout.app_item, null);
                holder.iconView = (SimpleDraweeView) convertView.findViewById(R.id.share_app_icon_imageview);
                ImageHelper.roundPortrait(holder.iconView);
                holder.nameView = (TextView) convertView.findViewById(R.id.share_app_name_textview);
                holder.infoView = (TextView) convertView.findViewById(R.id.share_app_info_textview);
                holder.usernameView = (TextView) convertView.findViewById(R.id.share_app_username_textview);
                holder.progressBar = (CircleProgressBar) convertView.findViewById(R.id.share_app_icon_mask_view);
                convertView.setTag(holder);
            } else {
                holder = (AppViewHolder) convertView.getTag();
            }


            // A null entry skips binding, so a recycled view keeps its previous content.
            final ShareManager.DownloadInfo tempdata = apps.get(position);
            if (tempdata != null) {
                // 登记数据
                DataControl.getInstance().unregister(holder);
                holder.app = tempdata;
                // 登记之前先保存几个东西用用来初始化
                DataControl.getInstance().register(holder, tempdata.status);
                // Draws the current progress at once instead of waiting for the next status
                // change.
                holder.updateProgress();

                holder.nameView.setText(tempdata.name);
                // Apps sent by the current user are labelled "我" in the strong colour; others show
                // the sender's name in the sub colour.
                if (tempdata.fromUserId == shareData.currentUser.userId) {
                    holder.usernameView.setText("我");
                    holder.usernameView.setTextColor(getResources().getColor(R.color.ColorTextStrong));
                } else {
                    holder.usernameView.setText(tempdata.fromUserName);
                    holder.usernameView.setTextColor(getResources().getColor(R.color.ColorTextSub));
                }

                // 图标
                if (tempdata.icon != null) {
                    holder.iconView.getHierarchy().setImage(tempdata.icon, 100, true);
                } else {
                    ImageLoader.loadImage(holder.iconView, tempdata.iconPath);
                }

                //  点击图标下载功能
                holder.iconView.setOnClickListener(new AppItemClickListener(tempdata, holder.infoView));

            }


            return convertView;
        }

        /**
         * Binds one grid row to one app and acts as that app's DataControl listener; status
         * changes go through handler as message 3003.
         */
        class AppViewHolder implements DataControl.DataListener {         // 下载需要在列表管理
            ShareManager.DownloadInfo app;
            SimpleDraweeView iconView;
            TextView nameView;
            TextView infoView;
            TextView usernameView;
            CircleProgressBar progressBar;

            @Override
            public void onDataChanged(DataControl.DataStatus status) {

                // app is null until the first getView bind, and such calls are dropped.
                if (app == null) {
                    return;
                }

                Message msg = Message.obtain();
                // The holder itself travels as obj so the handler knows which row and app changed.
                msg.obj = this;
                msg.what = 3003;
                handler.sendMessage(msg);
            }


            public void updateProgress() {
                // 更新进度
                if (app.status.getDownloadStatus() != 0 && app.status.getDownloadStatus() != 5) {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setAsyncProgress(app.status.getDownloadPercent(), 10, 50);
                } else {
                    progressBar.setVisibility(View.GONE);

                }
            }

        }


        /**
         * Click handler for an app icon; it starts a download of that app.
         */
        class AppItemClickListener implements View.OnClickListener {

            ShareManager.DownloadInfo app;
            TextView statusText;

            public AppItemClickListener(ShareManager.DownloadInfo app, TextView statusText) {
                this.app = app;
                this.statusText = statusText;
            }

            @Override
            public void onClick(View v) {

                // The current user's own apps ignore clicks.
                if (app.fromUserId == shareData.currentUser.userId) {
                    return;
                }

                // 开始下载？
                if (app.status.getDownloadStatus() == 0) {
                    // 开始下载
                    DownloadManager.getInstance().startDownloadRecord(app);
                    statusText.setTextColor(getResources().getColor(R.color.ColorTextStrong));
                }
            }
        }
    }
}
