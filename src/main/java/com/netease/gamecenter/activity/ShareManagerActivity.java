/*
 * Shows a transfer screen that lists apps being received, apps being sent and apps already
 * received, all in one ListView. onCreate takes the sending list from ShareManager, the received
 * records from ShareManager, and a snapshot of DownloadManager's pending records, then builds
 * ShareAdapter and registers the activity as a TransferListener. Transfer callbacks and per-row
 * DataControl status callbacks all end up as Handler messages: message 0 recounts and redraws the
 * list, and message 1 redraws one row and may move it between lists. The adapter's section counts
 * must be recomputed with refresh() after any list changes. A footer button clears the share
 * package cache and the received records, and it is shown only when that cache is non-empty.
 */
package com.netease.gamecenter.activity;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.netease.gamecenter.AppContext;
import com.netease.gamecenter.R;
import com.netease.gamecenter.data.DataControl;
import com.netease.gamecenter.view.DownloadStateView;
import com.netease.gamecenter.view.KzBlankView;
import com.netease.gamecenter.view.KzTextView;
import com.netease.ypw.android.business.activity.SecondaryBaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.AppVersion;
import unnamed.CacheCleaner;
import unnamed.Config;
import unnamed.DownloadManager;
import unnamed.ShareManager;
import unnamed.ShareManager.DownloadInfo;
import unnamed.DrawableUtils;
import unnamed.FileUtils;
import unnamed.FrescoImageLoader;
import unnamed.GameDownloadController;
import unnamed.Logger2;

public class ShareManagerActivity extends SecondaryBaseActivity implements ShareManager.TransferListener {

    ShareAdapter adapter;
    ListView listView;
    KzBlankView blankView;
    TextView deleteTextView;
    ImageView backButton;
    boolean editMode = false;

    List<ShareManager.DownloadInfo> sendingList;
    List<ShareManager.DownloadInfo> receivedList;
    List<ShareManager.DownloadInfo> receivingList;

    /**
     * Created with the no-arg constructor during activity construction, so messages run on that
     * thread's looper. Both list updates and adapter redraws happen here, never inside the
     * callbacks themselves.
     */
    private android.os.Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            if (msg.what == 0) {
                adapter.refresh();
            }

            if (msg.what == 1) {
                // For message 1, obj is the ViewHolder whose bound status changed. Its position is
                // checked against the counts as they stand now, not as they were when the row was
                // drawn.
                final ShareAdapter.ViewHolder holder = (ShareAdapter.ViewHolder) msg.obj;
                holder.bindState();
                // A receiving row whose status reaches 4 moves from receivingList to receivedList.
                // The refresh then recounts, so the row reappears in the received section.
                if (holder.position < adapter.receivingCount) {
                    if (holder.item.status.getDownloadStatus() == 4) {
                        receivingList.remove(holder.item);
                        receivedList.add(holder.item);
                        adapter.refresh();
                    }
                }
                // Status 0 drops the item. A row at or past receivingCount is removed from
                // sendingList; any other row is removed from receivingList.
                if (holder.item.status.getDownloadStatus() == 0) {
                    if (holder.position < adapter.receivingCount) {
                        receivingList.remove(holder.item);
                    } else {
                        sendingList.remove(holder.item);
                    }
                    adapter.refresh();
                }
            }
        }
    };

    @Override
    public String getScreenName() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        traceMode = TRACE_MODE_MANUAL;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appshare);

        initAppBar(R.id.activity_appshare_appbar, DrawableUtils.getTintedDrawableById(R.drawable.icon_72_goback, R.color.ColorIconSecondary), "传输管理", null, null, null, null);
        backButton = appBarIcon;
        blankView = (KzBlankView) findViewById(R.id.activity_appshare_bg);
        listView = (ListView) findViewById(R.id.activity_appshare_listview);
        deleteTextView = (TextView) findViewById(R.id.activity_appshare_delete_textview);
        deleteTextView.setTypeface(AppContext.getInstance().defaultFont);

        // sendingList is ShareManager's own pendingApps object, so removals made in the handler
        // change ShareManager's list too. receivingList is a new ArrayList copied from
        // pendingRecords at this moment, so records added later do not appear here.
        sendingList = ShareManager.getInstance().pendingApps;
        receivedList = ShareManager.getInstance().loadDownloadRecords();
        receivingList = new ArrayList<ShareManager.DownloadInfo>(DownloadManager.getInstance().pendingRecords.values());

        adapter = new ShareAdapter();
        listView.setAdapter(adapter);
        // Counts start at zero until this first refresh, so the list stays empty before it runs.
        adapter.refresh();

        updateClearButton();

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        deleteTextView.setOnClickListener(new ClearClickListener());
        // Registered only after the adapter exists, because the callbacks post messages whose
        // handling dereferences adapter.
        ShareManager.getInstance().addListener(this);
    }

    @Override
    public void onBackPressed() {
        // While editMode is set, back leaves edit mode and redraws rows instead of closing the
        // screen.
        if (editMode) {
            editMode = false;
            adapter.notifyDataSetChanged();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        Logger2.log("ShareManagerActivity", "onDestroy");
        ShareManager.getInstance().removeListener(this);
        // holders contains every holder ever inflated, including recycled ones. Unbinding each one
        // stops DataControl from calling onStatusChanged for this activity. The pending messages
        // are cleared after the unbinding, so no new message can arrive after that cleanup.
        for (ShareAdapter.ViewHolder h : adapter.holders) {
            DataControl.getInstance().unbind(h);
        }
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        Logger2.log("ShareManagerActivity", "onStop");
        super.onStop();
    }

    /**
     * Builds the label as a fixed prefix followed by the formatted cache size, with the prefix in
     * SizeXL and the size in SizeS. The prefix is 9 characters long. For example, a 5-character
     * size string gets spans 0–9 and 9–14. Any exception is swallowed, which leaves the previous
     * text and visibility in place.
     */
    private void updateClearButton() {
        try {
            long cacheSize3 = CacheCleaner.computeSize(new File(Config.CACHE_SHARE));
            String cacheSize3Str = AppVersion.formatSize(cacheSize3);
            SpannableString text3 = new SpannableString("清空快传安装包  " + cacheSize3Str);
            text3.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.SizeXL), false), 0, "清空快传安装包  ".length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            text3.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.SizeS), false), "清空快传安装包  ".length(),
                    "清空快传安装包  ".length() + cacheSize3Str.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

            deleteTextView.setText(text3);
            if (cacheSize3 == 0) {
                deleteTextView.setVisibility(View.GONE);
            } else {
                deleteTextView.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
        }
    }

    class ClearClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Files are cleared first so that the button recomputes a smaller size. The in-memory
            // receivedList is emptied as well as the stored records, and refresh then recounts so
            // the received section disappears.
            CacheCleaner.clearUnusedDownloads();
            updateClearButton();
            ShareManager.getInstance().clearDownloadRecords();
            receivedList.clear();
            adapter.refresh();
        }
    }

    // Rows are laid out as receiving items, then sending items, then received items.
    class ShareAdapter extends BaseAdapter {
        /**
         * These counts are snapshots of the three list sizes. getCount, getItem, getView and
         * bindState all map positions through them, so a list must not change size without a
         * following refresh().
         */
        public int receivingCount, sendingCount, receivedCount;
        final List<ViewHolder> holders = new ArrayList<ViewHolder>();

        public void refresh() {
            receivingCount = receivingList == null ? 0 : receivingList.size();
            sendingCount = sendingList == null ? 0 : sendingList.size();
            receivedCount = receivedList == null ? 0 : receivedList.size();
            // Received entries are sorted before notifyDataSetChanged, so positions match the new
            // order when rows are redrawn.
            FileUtils.sortEntries(receivedList);
            this.notifyDataSetChanged();
            // The blank view replaces the list only when all three sections are empty.
            if (receivingCount + sendingCount + receivedCount == 0) {
                blankView.setVisibility(View.VISIBLE);
            } else {
                blankView.setVisibility(View.GONE);
            }
        }

        @Override
        public int getCount() {
            return receivingCount + sendingCount + receivedCount;
        }

        @Override
        public Object getItem(int position) {
            // With receiving=2, sending=1 and received=3: positions 0–1 map to
            // receivingList[0..1], position 2 maps to sendingList[0], positions 3–5 map to
            // receivedList[0..2], and position 6 returns null.
            if (position < receivingCount) {
                return receivingList.get(position);
            } else if (position < receivingCount + sendingCount) {
                return sendingList.get(position - receivingCount);
            } else if (position < receivingCount + sendingCount + receivedCount) {
                return receivedList.get(position - receivingCount - sendingCount);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = View.inflate(ShareManagerActivity.this, R.layout.related_game_item, null);
                holder = new ViewHolder();
                // Each inflated holder is tracked so that onDestroy can unbind it.
                holders.add(holder);
                holder.groupTitle = (KzTextView) convertView.findViewById(R.id.gamemanager_item_group_title);
                holder.icon = (SimpleDraweeView) convertView.findViewById(R.id.gamemanager_item_img);
                holder.icon.setColorFilter(getResources().getColor(R.color.ColorImageMask), PorterDuff.Mode.SRC_ATOP);
                holder.name = (KzTextView) convertView.findViewById(R.id.gamemanager_item_name);
                holder.category = (TextView) convertView.findViewById(R.id.gamemanager_item_category);
                holder.downloadState = (DownloadStateView) convertView.findViewById(R.id.gamemanager_item_downloadstate);
                holder.category.setTypeface(AppContext.getInstance().defaultFont);
                holder.cancelIcon = (ImageView) convertView.findViewById(R.id.sharemanager_item_cancel);
                holder.retryIcon = (ImageView) convertView.findViewById(R.id.sharemanager_item_retry);
                holder.percent = (KzTextView) convertView.findViewById(R.id.sharemanager_item_percent);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // A recycled holder is first unbound from its previous item's status. Otherwise
            // changes to that old item would keep redrawing this row.
            DataControl.getInstance().unbind(holder);

            final DownloadInfo item = (DownloadInfo) getItem(position);
            holder.item = item;
            holder.position = position;
            DataControl.getInstance().bind(holder, item.status);

            // A title appears only on the first row of each non-empty section. With counts 2, 1
            // and 3, titles go on rows 0, 2 and 3. An empty section is skipped because its start
            // would coincide with the next section's start.
            if (receivingCount != 0 && position == 0) {
                holder.groupTitle.setVisibility(View.VISIBLE);
                holder.groupTitle.setText("接收");
            } else if (sendingCount != 0 && position == receivingCount) {
                holder.groupTitle.setVisibility(View.VISIBLE);
                holder.groupTitle.setText("发送");
            } else if (receivedCount != 0 && position == receivingCount + sendingCount) {
                holder.groupTitle.setVisibility(View.VISIBLE);
                holder.groupTitle.setText("已接收");
            } else {
                holder.groupTitle.setVisibility(View.GONE);
            }

            if (position < receivingCount) {
                FrescoImageLoader.loadImage(holder.icon, item.iconPath);
                holder.category.setText("来自 " + item.fromUserName);
            } else if (position < receivingCount + sendingCount) {
                // Sending rows set the Drawable held in item.icon directly, while the other two
                // sections load item.iconPath through FrescoImageLoader.
                holder.icon.getHierarchy().setImage(item.icon, 100.0F, true);
                holder.category.setText("传送给" + item.senderName);
            } else {
                holder.category.setText("来自 " + item.fromUserName);
                FrescoImageLoader.loadImage(holder.icon, item.iconPath);
            }

            // New listeners are made on every bind so the buttons act on the item this row
            // currently shows, not one from an earlier recycle.
            holder.retryIcon.setOnClickListener(new RetryClickListener(item));
            holder.cancelIcon.setOnClickListener(new CancelClickListener(item));

            holder.bindState();
            holder.name.setText(item.name);

            return convertView;
        }

        public class ViewHolder implements DataControl.StatusListener {
            SimpleDraweeView icon;
            DownloadStateView downloadState;
            TextView category;
            KzTextView name;
            KzTextView groupTitle;
            KzTextView percent;
            ImageView cancelIcon, retryIcon;
            DownloadInfo item;
            int position;

            /**
             * Chooses controls by section from position and the current counts. Receiving rows
             * show cancel, plus retry on status 5, a waiting label on status 3, and a percentage
             * otherwise. Sending rows never show cancel or retry: status 5 shows failure text,
             * status 3 shows the waiting label, and other statuses show a percentage. Received
             * rows show only the DownloadStateView in install mode.
             */
            public void bindState() {
                if (position < receivingCount) {
                    category.setText("来自 " + item.fromUserName);
                    downloadState.setVisibility(View.GONE);
                    cancelIcon.setVisibility(View.VISIBLE);
                    if (item.status.getDownloadStatus() == 5) {
                        retryIcon.setVisibility(View.VISIBLE);
                        percent.setVisibility(View.GONE);
                    } else if (item.status.getDownloadStatus() == 3) {
                        retryIcon.setVisibility(View.GONE);
                        percent.setVisibility(View.VISIBLE);
                        percent.setText("等待");
                    } else {
                        retryIcon.setVisibility(View.GONE);
                        percent.setVisibility(View.VISIBLE);
                        percent.setText(String.valueOf(item.status.getDownloadPercent()) + "%");
                    }
                } else if (position < receivingCount + sendingCount) {
                    downloadState.setVisibility(View.GONE);
                    cancelIcon.setVisibility(View.GONE);
                    if (item.status.getDownloadStatus() == 5) {
                        retryIcon.setVisibility(View.GONE);
                        percent.setVisibility(View.VISIBLE);
                        percent.setText("失败");
                    } else if (item.status.getDownloadStatus() == 3) {
                        retryIcon.setVisibility(View.GONE);
                        percent.setVisibility(View.VISIBLE);
                        percent.setText("等待");
                    } else {
                        retryIcon.setVisibility(View.GONE);
                        percent.setVisibility(View.VISIBLE);
                        percent.setText(String.valueOf(item.status.getDownloadPercent()) + "%");
                    }
                } else {
                    cancelIcon.setVisibility(View.GONE);
                    downloadState.setVisibility(View.VISIBLE);
                    retryIcon.setVisibility(View.GONE);
                    percent.setVisibility(View.GONE);
                    // stateHelper gets the item and the status computed from it before setInstall,
                    // so setInstall works on this row's item.
                    downloadState.stateHelper.packInfo = item;
                    Logger2.log("ShareManagerActivity", "setInstall");
                    downloadState.stateHelper.status = GameDownloadController.packStatusCode(item);
                    downloadState.setInstall();
                }
            }

            @Override
            public void onStatusChanged(DataControl.DataStatus s) {
                // Posts the holder to the handler instead of touching views here, so the redraw
                // and any list moves run on the handler's thread.
                Message msg = android.os.Message.obtain();
                msg.what = 1;
                msg.obj = this;
                handler.sendMessage(msg);
            }
        }

        class RetryClickListener implements View.OnClickListener {
            DownloadInfo item;

            public RetryClickListener(DownloadInfo item) {
                this.item = item;
            }

            @Override
            public void onClick(View v) {
                // Removes the record, then starts it again through DownloadManager. The row itself
                // updates only when the holder's bound status reports a change.
                DownloadManager.getInstance().removeRecord(item);
                DownloadManager.getInstance().startDownloadRecord(item);
            }
        }

        class CancelClickListener implements View.OnClickListener {
            DownloadInfo item;

            public CancelClickListener(DownloadInfo item) {
                this.item = item;
            }

            @Override
            public void onClick(View v) {
                // Only the record is removed. The row leaves the list once its holder receives
                // status 0 and the handler drops it.
                DownloadManager.getInstance().removeRecord(item);
            }
        }
    }

    /**
     * The AP, scan, connection and user callbacks change none of the three lists, so they do
     * nothing here.
     */
    @Override
    public void onApStarted(int type, Object item) {
    }

    @Override
    public void onScanResult(int type, Object item) {
    }

    @Override
    public void onConnected(int type, Object item) {
    }

    @Override
    public void onUsersChanged(int type, Object item) {
    }

    @Override
    public void onPendingAppsChanged(int type, Object item) {
        // A pending-app change or a disconnect posts message 0, so refresh runs on the handler's
        // thread and recounts sendingList, which is the same object ShareManager holds.
        handler.sendEmptyMessage(0);
    }

    @Override
    public void onDisconnected(int type, Object item) {
        handler.sendEmptyMessage(0);
    }
}
