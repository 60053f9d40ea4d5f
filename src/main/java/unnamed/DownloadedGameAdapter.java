/*
 * Shows the games of the downloaded-game manager screen in a RecyclerView, one row per game, where
 * each row holder owns a GameDownloadController bound to that row's game. The controller is handed
 * both its holder and this adapter. In onControllerStatusChanged the adapter adds the controller's
 * game to the games list or drops it, depending on the status code, then re-syncs the count and
 * asks the activity to refresh. The holder's onStatusChanged maps the same codes onto row states
 * that set the action label, colours, progress and visibility. Deleting goes through a confirm
 * dialog, drops the game from the list at once and cancels its download on a separate thread.
 */
package unnamed;

import android.graphics.PorterDuff;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.netease.gamecenter.AppContext;
import com.netease.gamecenter.R;
import com.netease.gamecenter.activity.DownloadedGameManagerActivity;
import com.netease.gamecenter.activity.GameDetailActivity;
import com.netease.gamecenter.data.Game;
import com.netease.gamecenter.view.KzTextView;

import java.util.ArrayList;

/**
 * The games list and the count mirror each other: every path here that changes games calls
 * setGames again before notifyDataSetChanged.
 */
public class DownloadedGameAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements GameDownloadController.ControllerListener2 {
    /**
     * Cached item count returned by getItemCount; it only changes in setGames, so a list edited
     * without calling setGames again keeps reporting the old size.
     */
    private int count;
    /**
     * Stored by reference in setGames, so adds and removes made here change the caller's list as
     * well.
     */
    private ArrayList<Game> games;
    private DownloadedGameManagerActivity activity;

    /**
     * Every controller made by a ManagerViewHolder is added here in the holder constructor, one
     * per holder created rather than one per game, so refreshTasks can reach all of them.
     */
    private ArrayList<GameDownloadController> taskListeners = new ArrayList<>();

    public DownloadedGameAdapter(DownloadedGameManagerActivity activity) {
        this.activity = activity;
    }

    /**
     * A null list gives a count of 0, and a list of 3 games gives 3; also called after in-place
     * edits purely to re-sync the count.
     */
    public void setGames(ArrayList<Game> games) {
        this.games = games;
        this.count = this.games == null ? 0 : this.games.size();
    }

    /**
     * Unbinds the game from each collected controller; a row gets a game again only when
     * onBindViewHolder calls bindGame on it.
     */
    public void refreshTasks() {
        for (GameDownloadController task : taskListeners) {
            task.unbindGame();
        }
    }

    /**
     * A status in the eight-code set below means the game belongs in the list; any other status
     * means it does not. Example: a controller reporting 4 for a game not yet listed appends it,
     * the count grows by one and the activity refreshes; the same game later reporting 1 is
     * removed again. Reports that match the list as it already stands change nothing.
     */
    @Override
    public void onControllerStatusChanged(GameDownloadController task, int oldStatus, int newStatus) {
        boolean needRemove = (newStatus == 4 ||
                newStatus == 8 ||
                newStatus == 3 ||
                newStatus == 5 ||
                newStatus == 18 ||
                newStatus == 6 ||
                newStatus == 11 ||
                newStatus == 7);
        // contains and remove match games by Game.equals, so a different Game object equal to a
        // listed one counts as listed.
        if (needRemove && !games.contains(task.game)) {
            games.add(task.game);
            // The count must be re-synced before notifyDataSetChanged, or the RecyclerView would
            // read the old size.
            setGames(games);
            notifyDataSetChanged();
            activity.refreshView();
        } else if (!needRemove && games.contains(task.game)) {
            games.remove(task.game);
            setGames(games);
            notifyDataSetChanged();
            activity.refreshView();
        }
        // Fires only on the transition into 8, not on repeated reports of 8, and hands the
        // activity the whole current list.
        if (oldStatus != newStatus && newStatus == 8) {
            activity.updateReportButton(games);
        }
    }

    @Override
    public void onControllerAttached(GameDownloadController task) {

    }

    @Override
    public int getItemCount() {
        return count;
    }

    /**
     * Indexes the shared list directly, so position must be below count.
     */
    public Game getGame(int position) {
        return games.get(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot false lets the inflated root take layout params from the RecyclerView while
        // leaving the attaching to it.
        View v = LayoutInflater.from(activity).inflate(R.layout.downloaded_game_manager_item_game, parent, false);
        return new ManagerViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder _vh, int position) {
        if (!(_vh instanceof ManagerViewHolder)) {
            return;
        }
        final ManagerViewHolder vh = (ManagerViewHolder) _vh;
        final Game g = DownloadedGameAdapter.this.getGame(position);
        if (g != null) {
            // Bound first because the name, tags and icon below are read back from the
            // controller's game rather than from g.
            vh.downloadTask.bindGame(g);

            // A fresh listener per bind forwards action button taps to this holder's controller,
            // so a recycled holder acts on whatever game it was last bound to.
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    vh.downloadTask.onDownloadClick();
                }
            };
            vh.actionButton.setOnClickListener(clickListener);
            if (vh.downloadTask.game != null) {
                vh.nameText.setText(vh.downloadTask.game.getName());
                // Both tags carry the game because deleteClickListener and detailClickListener are
                // single instances shared by every row and read the game from the clicked view.
                vh.deleteButton.setTag(vh.downloadTask.game);
                vh.itemLayout.setTag(vh.downloadTask.game);
                FrescoImageLoader.loadImage(vh.iconView, vh.downloadTask.game.GetIconURI());
            }
        }
    }

    /**
     * Row holder that also serves as StatusListener for its own controller; onStatusChanged is
     * where a status code turns into visible row state.
     */
    class ManagerViewHolder extends RecyclerView.ViewHolder implements GameDownloadController.StatusListener {
        View itemLayout;
        KzTextView nameText;
        SimpleDraweeView iconView;
        TextView statusText;
        View shadowView;
        View progressGroup;
        TextView sizeText;
        TextView speedText;
        ProgressBar progressBar;
        ImageView deleteButton;
        TextView actionButton;

        /**
         * Field initialisers run before the constructor body, so this controller already exists
         * when the constructor registers it.
         */
        GameDownloadController downloadTask = new GameDownloadController(this, activity);

        private ManagerViewHolder(View v) {
            super(v);
            taskListeners.add(downloadTask);
            downloadTask.setStatusListener(DownloadedGameAdapter.this);

            itemLayout = v.findViewById(R.id.related_game_layout);

            // The shared click listeners are adapter fields initialised when the adapter was
            // built, so they are non-null by the time any holder is created.
            itemLayout.setOnClickListener(detailClickListener);

            nameText = (KzTextView) v.findViewById(R.id.gamemanager_item_name);
            iconView = (SimpleDraweeView) v.findViewById(R.id.gamemanager_item_img);
            int sourceColor = iconView.getResources().getColor(R.color.ColorImageMask);
            // SRC_ATOP draws ColorImageMask only over the icon's own drawn pixels, leaving
            // transparent areas clear.
            iconView.setColorFilter(sourceColor, PorterDuff.Mode.SRC_ATOP);
            statusText = (TextView) v.findViewById(R.id.gamemanager_item_status);
            statusText.setTypeface(AppContext.getInstance().defaultFont);
            progressGroup = v.findViewById(R.id.gamemanager_item_download_group);
            sizeText = (TextView) v.findViewById(R.id.gamemanager_item_download_size);
            speedText = (TextView) v.findViewById(R.id.gamemanager_item_download_speed);
            progressBar = (ProgressBar) v.findViewById(R.id.gamemanager_item_download_progress);
            deleteButton = (ImageView) v.findViewById(R.id.gamemanager_item_delete);
            actionButton = (TextView) v.findViewById(R.id.gamemanager_item_download_btn);
            shadowView = v.findViewById(R.id.view_shadow);

            deleteButton.setOnClickListener(deleteClickListener);
        }

        /**
         * Several codes share one look: 0 and 21 show download; 2, 9, 10 and 12 show update; 3, 11
         * and 13 show installed; 4 and 7 show downloading; 5 and 18 show resume. A code not
         * listed, such as 14, leaves the row as it was.
         */
        @Override
        public void onStatusChanged(int status) {
            switch (status) {
                case 0:
                case 21: {
                    showDownload();
                    break;
                }
                case 1: {
                    showOpen();
                    break;
                }
                case 2: {
                    showUpdate();
                    break;
                }
                case 3: {
                    showInstalled();
                    break;
                }
                case 4: {
                    showDownloading();
                    break;
                }
                case 5:
                case 18: {
                    showResume();
                    break;
                }
                case 6: {
                    showQueued();
                    break;
                }
                case 7: {
                    showDownloading();
                    break;
                }
                case 8: {
                    showFailed();
                    break;
                }
                case 9: {
                    showUpdate();
                    break;
                }
                case 10: {
                    showUpdate();
                    break;
                }
                case 11: {
                    showInstalled();
                    break;
                }
                case 12: {
                    showUpdate();
                    break;
                }
                case 13: {
                    showInstalled();
                    break;
                }
            }
        }

        /**
         * Used by the queued, downloading, resume, update and download states, all with
         * ColorTextLight text; installed, failed and open use getDisabledBackground with
         * ColorStrong text.
         */
        private int getActionBackground() {
            return R.drawable.shape_transform_color_9_to_8_radius_14dp;
        }

        private int getDisabledBackground() {
            return R.drawable.shape_empty_color_11_radius_20dp;
        }

        /**
         * Queued rows show the same pause label as downloading ones but hide progress in favour of
         * a status line.
         */
        private void showQueued() {
            actionButton.setText("暂停");
            actionButton.setTextColor(actionButton.getResources().getColor(
                    R.color.ColorTextLight));
            actionButton.setBackgroundResource(getActionBackground());
            deleteButton.setVisibility(View.VISIBLE);
            statusText.setVisibility(View.VISIBLE);
            progressGroup.setVisibility(View.GONE);
            statusText.setText("正在排队中");
            shadowView.setVisibility(View.VISIBLE);
        }

        private void showDownloading() {
            actionButton.setText("暂停");
            actionButton.setTextColor(
                    actionButton.getResources().getColor(
                            R.color.ColorTextLight));
            actionButton.setBackgroundResource(getActionBackground());
            deleteButton.setVisibility(View.VISIBLE);
            statusText.setVisibility(View.GONE);
            progressGroup.setVisibility(View.VISIBLE);

            // The controller's game is null until bindGame has run, and then progress and sizes
            // are left untouched; the bar runs from 0 to 100 to match getDownloadPercent.
            if (this.downloadTask != null && this.downloadTask.game != null) {
                progressBar.setMax(100);
                progressBar.setProgress(this.downloadTask.game.mDataStatus.getDownloadPercent());

                // The total stays 0 when the download manager has no task for this game id, so the
                // size line then shows bytes so far over a formatted zero.
                long totalSize = 0;
                DownloadTask task =  DownloadManager.getInstance().getTaskByGameId(this.downloadTask.game.id);
                if (task != null) {
                    totalSize = task.totalBytes;
                }

                String sizeStr = FileSizeFormatter.format(this.downloadTask.game.mDataStatus.getDownloadBytesSoFar()) + "/" + FileSizeFormatter.format(totalSize);
                sizeText.setText(sizeStr);
                speedText.setText(SpeedFormatter.format(this.downloadTask.game.downloadSpeed));
            }
            shadowView.setVisibility(View.VISIBLE);
        }

        /**
         * Same layout as showDownloading, but the speed slot shows "已暂停" instead of a formatted
         * speed and the action reads "继续".
         */
        private void showResume() {
            actionButton.setText("继续");
            actionButton.setTextColor(actionButton.getResources().getColor(
                    R.color.ColorTextLight));
            actionButton.setBackgroundResource(getActionBackground());
            deleteButton.setVisibility(View.VISIBLE);
            statusText.setVisibility(View.GONE);
            progressGroup.setVisibility(View.VISIBLE);

            if (this.downloadTask != null && this.downloadTask.game != null) {
                progressBar.setMax(100);
                progressBar.setProgress(this.downloadTask.game.mDataStatus.getDownloadPercent());

                long totalSize = 0;
                DownloadTask task =  DownloadManager.getInstance().getTaskByGameId(this.downloadTask.game.id);
                if (task != null) {
                    totalSize = task.totalBytes;
                }
                String sizeStr = FileSizeFormatter.format(this.downloadTask.game.mDataStatus.getDownloadBytesSoFar()) + "/" + FileSizeFormatter.format(totalSize);
                sizeText.setText(sizeStr);
                speedText.setText("已暂停");
            }
            shadowView.setVisibility(View.VISIBLE);
        }

        /**
         * Completed state: progress and the shadow overlay are hidden, and the status line reads
         * "已完成".
         */
        private void showInstalled() {
            actionButton.setText("安装");
            actionButton.setTextColor(actionButton.getResources().getColor(
                    R.color.ColorStrong));
            actionButton.setBackgroundResource(getDisabledBackground());
            deleteButton.setVisibility(View.VISIBLE);
            statusText.setVisibility(View.VISIBLE);
            progressGroup.setVisibility(View.GONE);
            statusText.setText("已完成");
            shadowView.setVisibility(View.GONE);
        }

        /**
         * Failure shows "下载失败" in the status line, a "重试" label on the action button and no
         * shadow.
         */
        private void showFailed() {
            actionButton.setText("重试");
            actionButton.setTextColor(actionButton.getResources().getColor(
                    R.color.ColorStrong));
            actionButton.setBackgroundResource(getDisabledBackground());
            deleteButton.setVisibility(View.VISIBLE);
            statusText.setVisibility(View.VISIBLE);
            progressGroup.setVisibility(View.GONE);
            statusText.setText("下载失败");
            shadowView.setVisibility(View.GONE);
        }

        /**
         * The status line lists the game's tags joined by joinWithPipe; with no bound game it
         * keeps whatever text it had.
         */
        private void showUpdate() {
            actionButton.setText("更新");
            actionButton.setTextColor(actionButton.getResources().getColor(
                    R.color.ColorTextLight));
            actionButton.setBackgroundResource(getActionBackground());
            deleteButton.setVisibility(View.VISIBLE);
            statusText.setVisibility(View.VISIBLE);
            progressGroup.setVisibility(View.GONE);
            if (this.downloadTask != null && this.downloadTask.game != null) {
                statusText.setText(StringUtils2.joinWithPipe(this.downloadTask.game.GetTags()));
            }
            shadowView.setVisibility(View.VISIBLE);
        }

        /**
         * Like showUpdate, but in the disabled style and without the shadow overlay.
         */
        private void showOpen() {
            actionButton.setText("打开");
            actionButton.setTextColor(actionButton.getResources().getColor(
                    R.color.ColorStrong));
            actionButton.setBackgroundResource(getDisabledBackground());
            deleteButton.setVisibility(View.VISIBLE);
            statusText.setVisibility(View.VISIBLE);
            progressGroup.setVisibility(View.GONE);
            if (this.downloadTask != null && this.downloadTask.game != null) {
                statusText.setText(StringUtils2.joinWithPipe(this.downloadTask.game.GetTags()));
            }
            shadowView.setVisibility(View.GONE);
        }

        private void showDownload() {
            actionButton.setText("下载");
            actionButton.setTextColor(actionButton.getResources().getColor(
                    R.color.ColorTextLight));
            actionButton.setBackgroundResource(getActionBackground());
            deleteButton.setVisibility(View.VISIBLE);
            statusText.setVisibility(View.VISIBLE);
            progressGroup.setVisibility(View.GONE);
            if (this.downloadTask != null && this.downloadTask.game != null) {
                statusText.setText(StringUtils2.joinWithPipe(this.downloadTask.game.GetTags()));
            }
            shadowView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * One listener for every row's delete button; the game comes from the tag set in
     * onBindViewHolder and is captured for the dialog's confirm callback, while the cancel button
     * gets no listener.
     */
    private View.OnClickListener deleteClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            final Game game = (Game) v.getTag();
            View.OnClickListener positiveListener = new View.OnClickListener() {

                public void onClick(View v) {
                    DownloadedGameAdapter.this.deleteGame(game);
                }
            };
            DialogUtils.showTwoButtonDialog(activity, "确认删除?", "删除", positiveListener, "取消", null, true);
        }
    };

    /**
     * The tag is null for a row bound without a game, and then nothing opens; games whose
     * canDetail is false are also skipped, and no trace zone is passed on.
     */
    private View.OnClickListener detailClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            Game game = (Game) v.getTag();
            if (game != null && game.canDetail()) {
                GameDetailActivity.start(activity, game.id, false, null);
            }
        }
    };

    /**
     * Example: a listed game whose download status is 2 is reported to the download manager, then
     * cancelled on a new thread, removed and announced; a game not in the list only triggers the
     * count re-sync and refresh below.
     */
    private void deleteGame(final Game game) {
        if (game == null) {
            return;
        }

        if (this.games.contains(game)) {
            if (game.mDataStatus.getDownloadStatus() == 1 ||
                    game.mDataStatus.getDownloadStatus() == 2 ||
                    game.mDataStatus.getDownloadStatus() == 3 ||
                    game.mDataStatus.getDownloadStatus() == 6) {
                DownloadManager.getInstance().reportStatus(game);
            }
            // The cancel runs off the calling thread, and the list removal and notice below do not
            // wait for it.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    DownloadManager.getInstance().cancelGame(game);
                }
            }).start();
            this.games.remove(game);
            NotificationPopup.showNotification(activity, "安装包已删除");
        }
        // Runs whether or not the game was listed, so the count and the screen are re-synced
        // either way.
        setGames(this.games);
        notifyDataSetChanged();
        activity.refreshView();
    }
}
