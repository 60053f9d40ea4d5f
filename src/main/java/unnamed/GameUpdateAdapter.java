/*
 * Shows a list of games that have updates waiting, optionally followed by the games whose updates
 * the user chose to ignore, and keeps each row in step with that game's download state. Each game
 * gets one DownloadStatusListener registered with DataControl. Its callback posts the game id to
 * refreshHandler, which drops games that can no longer be updated from both lists and then rebinds
 * only the row mapped to that id in itemViews. Ignore clicks move a game between the two lists.
 * unregisterListeners detaches every registered listener from DataControl.
 */
package unnamed;

import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.netease.gamecenter.R;
import com.netease.gamecenter.activity.GameUpdateActivity;
import com.netease.gamecenter.data.DataControl;
import com.netease.gamecenter.data.Game;
import com.netease.gamecenter.view.ExpandableLayoutItem;
import com.netease.gamecenter.view.ExpandableLayoutListView;
import com.netease.gamecenter.view.UpdateDownloadStateView;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class GameUpdateAdapter extends BaseAdapter {
    /**
     * Rows 0 to size-1 of the list. Stays null until setUpdatableGames gets a non-null list, and
     * getCount, getItem and bindItemView treat null as empty.
     */
    private List<Game> updatableGames;
    /**
     * Rows that come after the updatable games. getCount counts them only while showIgnored is
     * true.
     */
    private List<Game> ignoredGames;
    /**
     * Flipped by setShowIgnored and by a tap on the ignored-games title row, and each change
     * redraws the list.
     */
    private boolean showIgnored = false;
    private GameUpdateActivity activity;
    private LayoutInflater inflater;
    /**
     * Keyed by game id, so each game is registered with DataControl at most once, even if both
     * setters are called or a game moves between lists.
     */
    private Map<Integer, DownloadStatusListener> downloadListeners = new HashMap<Integer, DownloadStatusListener>();
    /**
     * Maps a game id to the row view that currently shows it, so a status change can rebind that
     * one row instead of redrawing the whole list.
     */
    private Map<Integer, View> itemViews = new HashMap<Integer, View>();
    private ExpandableLayoutListView listView;

    /**
     * Loaded once and reused for the arrow on the ignored-games title. The expand listener below
     * loads a fresh animation on each call instead.
     */
    private Animation arrowDownAnimation;
    private Animation arrowUpAnimation;

    /**
     * Needs the activity for inflating rows, loading animations and updating its ignored title.
     * Needs the list view so expand clicks can adjust for header rows.
     */
    public GameUpdateAdapter(GameUpdateActivity activity, ExpandableLayoutListView listView) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
        this.listView = listView;
        arrowDownAnimation = AnimationUtils.loadAnimation(activity, R.anim.arrow_rotate_down);
        arrowUpAnimation = AnimationUtils.loadAnimation(activity, R.anim.arrow_rotate_up);
    }

    public boolean isShowIgnored() {
        return showIgnored;
    }

    /**
     * notifyDataSetChanged is needed because getCount depends on this flag.
     */
    public void setShowIgnored(boolean showIgnored) {
        this.showIgnored = showIgnored;
        notifyDataSetChanged();
    }

    /**
     * A null list is ignored and the previous list is kept. Otherwise the list is stored, any id
     * without a listener gets one registered against that game's mDataStatus, and the list is
     * redrawn.
     */
    public void setUpdatableGames(List<Game> updatableGames) {
        if (updatableGames != null) {
            this.updatableGames = updatableGames;
            for (Game game : updatableGames) {
                // Ids that already have a listener are skipped, so calling this again after a list
                // change registers only new games.
                if (!downloadListeners.containsKey(game.id)) {
                    DownloadStatusListener listener = new DownloadStatusListener(game.id);
                    downloadListeners.put(game.id, listener);
                    DataControl.getInstance().registerListener(listener, game.mDataStatus);
                }
            }

            notifyDataSetChanged();
        }
    }

    /**
     * Same rule as setUpdatableGames: a null list is ignored, and ids that already have a listener
     * are not registered again.
     */
    public void setIgnoredGames(List<Game> ignoredGames) {
        if (ignoredGames != null) {
            this.ignoredGames = ignoredGames;
            for (Game game : ignoredGames) {
                if (!downloadListeners.containsKey(game.id)) {
                    DownloadStatusListener listener = new DownloadStatusListener(game.id);
                    downloadListeners.put(game.id, listener);
                    DataControl.getInstance().registerListener(listener, game.mDataStatus);
                }
            }

            notifyDataSetChanged();
        }
    }

    /**
     * Each listener is passed to DataControl.unregisterListener, and the map entries stay in
     * place.
     */
    public void unregisterListeners() {
        for (Map.Entry<Integer, DownloadStatusListener> entry : downloadListeners.entrySet()) {
            DownloadStatusListener listener = entry.getValue();
            DataControl.getInstance().unregisterListener(listener);
        }
    }

    @Override
    public int getCount() {
        // For example, 3 updatable and 2 ignored games give 3 while the ignored section is hidden
        // and 5 while it is shown.
        int count = 0;
        if (updatableGames != null) {
            count += updatableGames.size();
        }
        if (showIgnored && ignoredGames != null) {
            count += ignoredGames.size();
        }

        return count;
    }

    @Override
    public Object getItem(int position) {
        // Positions past the updatable rows index into ignoredGames after subtracting the
        // updatable count. With 3 updatable games, position 3 gives ignoredGames[0] and position 4
        // gives ignoredGames[1]. Out-of-range positions give null.
        int firstGroupCount = updatableGames == null ? 0 : updatableGames.size();

        if (updatableGames != null && updatableGames.size() > position) {
            return updatableGames.get(position);
        } else if (ignoredGames != null && ignoredGames.size() > position - firstGroupCount) {
            // When updatableGames is null, firstGroupCount is 0 and the position is used directly
            // as the ignored index.
            return updatableGames == null ? ignoredGames.get(position) : ignoredGames.get(position - updatableGames.size());
        }

        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Builds the ViewHolder only when a row is newly inflated. The click and expand listeners
        // are shared instances that read their game and position from view tags, so attaching them
        // once per inflated view is enough.
        ViewHolder holder;

        // region 初始化Holder
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.update_list_item, null);

            holder = new ViewHolder();
            holder.header = (ExpandableLayoutItem) convertView.findViewById(R.id.update_header);
            holder.header.setOnExpandableListener(expandListener);

            holder.icon = (SimpleDraweeView) convertView.findViewById(R.id.update_game_icon);
            ImageUtils.tintBackground(holder.icon);

            holder.name = (TextView) convertView.findViewById(R.id.update_game_name);
            holder.downloadButtonGroup = convertView.findViewById(R.id.update_download_btn_group);

            holder.deleteButton = (ImageView) convertView.findViewById(R.id.update_item_delete);
            holder.deleteButton.setOnClickListener(deleteClickListener);

            holder.downloadButton = (UpdateDownloadStateView) convertView.findViewById(R.id.update_item_download_btn);

            holder.versionGroup = convertView.findViewById(R.id.update_version_group);
            holder.oldVersion = (TextView) convertView.findViewById(R.id.update_version_old);
            holder.newVersion = (TextView) convertView.findViewById(R.id.update_version_new);

            holder.defaultSize = (TextView) convertView.findViewById(R.id.default_size);
            // The full package size is drawn struck through, so it reads as the size being saved
            // against the smaller update size.
            holder.defaultSize.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

            holder.updateSize = (TextView) convertView.findViewById(R.id.update_size);

            holder.important = (TextView) convertView.findViewById(R.id.update_important);
            holder.briefDesc = (TextView) convertView.findViewById(R.id.update_brief_desc);

            holder.expandButton = convertView.findViewById(R.id.update_expand_btn);
            holder.expandArrow = (ImageView) convertView.findViewById(R.id.update_expand_arrow);

            holder.downloadGroup = convertView.findViewById(R.id.update_download_group);

            holder.downloadSize = (TextView) convertView.findViewById(R.id.update_download_size);
            holder.downloadSpeed = (TextView) convertView.findViewById(R.id.update_download_speed);

            holder.downloadProgress = (ProgressBar) convertView.findViewById(R.id.update_download_progress);

            holder.ignoreGroup = convertView.findViewById(R.id.ignore_group);

            holder.expandGroup = convertView.findViewById(R.id.update_expand_group);
            holder.expandGroup.setOnClickListener(expandClickListener);
            holder.detail = (TextView) convertView.findViewById(R.id.update_detail);

            holder.ignoreButton = (Button) convertView.findViewById(R.id.update_ignore);
            holder.ignoreIcon = (ImageView) convertView.findViewById(R.id.icon_ignore);

            holder.ignoreTitle = (TextView) convertView.findViewById(R.id.update_ignore_title);
            holder.ignoreTitleGroup = convertView.findViewById(R.id.update_ignore_title_group);
            holder.ignoreTitleGroup.setOnClickListener(ignoreTitleClickListener);

            // The holder rides on the view's tag, and recycled rows get it back without repeating
            // the findViewById calls.
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();
        // endregion

        Game game = (Game) getItem(position);
        if (game != null) {
            // bindItemView and refreshItem read the position from the holder, so it has to be
            // updated before binding.
            holder.position = position;
            // A recycled view may still be mapped under the game it showed before. That stale
            // entry is removed and the view is mapped to its new game id, so refreshItem for the
            // old id no longer rebinds a row that now shows another game.
            if (itemViews.containsValue(convertView)) {
                boolean found = false;
                for (Map.Entry<Integer, View> entry : itemViews.entrySet()) {
                    if (entry.getValue() == convertView){
                        if (entry.getKey()== game.id){
                            found = true;
                        } else {
                            itemViews.remove(entry.getKey());
                        }
                        // The loop stops right after removing an entry, so the map is not touched
                        // again by an iterator it has already changed.
                        break;
                    }
                }
                if (!found) {
                    itemViews.put(game.id, convertView);
                }
            } else {
                itemViews.put(game.id, convertView);
            }

            // Binding is kept in a separate method so refreshItem can rebind a single row from a
            // status callback without going through getView.
            bindItemView(convertView);
        }

        return convertView;
    }

    /**
     * Fills one row from the game at holder.position. When getItem gives null, only the download
     * button, the delete tag and the ignored-title header are updated.
     */
    private void bindItemView(View itemView) {
        ViewHolder holder = (ViewHolder) itemView.getTag();

        int position = holder.position;
        Game game = (Game) getItem(position);
        // The delete tag gets the same game, and deleteClickListener reads it back on a click.
        holder.downloadButton.stateHelper.bindGame(game);
        holder.deleteButton.setTag(game);

        int updateCount = updatableGames == null ? 0 : updatableGames.size();
        int ignoredCount = ignoredGames == null ? 0 : ignoredGames.size();
        // The ignored-games title sits under the last updatable row. With 3 updatable and 2
        // ignored games, it is shown on position 2 with a count of 2 and hidden on every other
        // row.
        if (updateCount != 0 && position == updateCount - 1 && ignoredCount > 0) {
            holder.ignoreTitleGroup.setVisibility(View.VISIBLE);
            setIgnoredCountText(holder.ignoreTitle, ignoredCount);
        } else {
            holder.ignoreTitleGroup.setVisibility(View.GONE);
        }

        if (game != null) {
            FrescoImageLoader.loadImage(holder.icon, game.GetIconURI());
            holder.name.setText(game.getName());

            // Focusable children inside a ListView row stop the row itself from taking clicks, so
            // both buttons are made non-focusable.
            holder.downloadButton.getPrimaryText().setFocusable(false);
            holder.ignoreButton.setFocusable(false);

            holder.oldVersion.setText(game.getCurrentPackageVersion());
            holder.newVersion.setText(game.GetDefaultPackageVersion());

            holder.defaultSize.setText(AppVersion.format(game.getDefaultPackageSize()));
            holder.updateSize.setText(AppVersion.format(game.getUpdatePackageSize()));

            if (game.getDefaultPackageSize() > game.getUpdatePackageSize()) {
                holder.defaultSize.setVisibility(View.VISIBLE);
            } else {
                holder.defaultSize.setVisibility(View.GONE);
            }

            // APK status 2 or 3 gets the not-official-version notice, and 5 or 6 gets the
            // not-latest-official-version notice. Whether the text shows is decided further down.
            if (game.mDataStatus.getAPKStatus() == 3 || game.mDataStatus.getAPKStatus() == 2) {
                holder.briefDesc.setText("此应用非官方版，点击更新后更换。");
            } else if (game.mDataStatus.getAPKStatus() == 5
                    || game.mDataStatus.getAPKStatus() == 6) {
                holder.briefDesc.setText("此应用非最新官方版，点击更新后更换。");
            }

            // With download status 0, the ignore controls are shown and delete is hidden. Any
            // other status swaps the two.
            if (game.mDataStatus.getDownloadStatus() == 0) {
                holder.ignoreGroup.setVisibility(View.VISIBLE);
                holder.deleteButton.setVisibility(View.GONE);
            } else {
                holder.ignoreGroup.setVisibility(View.GONE);
                holder.deleteButton.setVisibility(View.VISIBLE);
            }

            // Download status 1 or 2 replaces the version and description lines with the progress
            // area: bytes so far over the update package size, the speed or the paused text, and a
            // percent bar with a maximum of 100.
            if (game.mDataStatus.getDownloadStatus() == 1
                    || game.mDataStatus.getDownloadStatus() == 2) {
                holder.versionGroup.setVisibility(View.GONE);
                holder.briefDesc.setVisibility(View.GONE);

                holder.downloadGroup.setVisibility(View.VISIBLE);
                holder.downloadButtonGroup.setVisibility(View.VISIBLE);

                long totalBytes = game.getUpdatePackageSize();
                // Both sides use the update package size, not the full package size.
                String downloadStatusText = formatSize(game.mDataStatus.getDownloadBytesSoFar()) + "/" + formatSize(totalBytes);
                holder.downloadSize.setText(downloadStatusText);

                int ds = game.mDataStatus.getDownloadStatus();
                // Status 2 shows the paused label instead of a speed.
                if (ds == 2 || ds == 3) {
                    holder.downloadSpeed.setText("暂停");
                } else {
                    holder.downloadSpeed.setText(CountFormatter.format(game.downloadSpeed));
                }

                holder.downloadProgress.setMax(100);
                holder.downloadProgress.setProgress(game.mDataStatus.getDownloadPercent());
            } else {
                holder.versionGroup.setVisibility(View.VISIBLE);
                if (game.mDataStatus.getAPKStatus() == 1
                        || game.mDataStatus.getAPKStatus() == 4) {
                    holder.briefDesc.setVisibility(View.GONE);
                } else {
                    holder.briefDesc.setVisibility(View.VISIBLE);
                }

                holder.downloadGroup.setVisibility(View.GONE);
                // Status 3 keeps the download button group visible without the progress area.
                if (game.mDataStatus.getDownloadStatus() == 3) {
                    holder.downloadButtonGroup.setVisibility(View.VISIBLE);
                }
            }

            if (TextUtils.isEmpty(game.updateInfo)) {
                holder.detail.setText("版本不熄，迭代不止");
            } else {
                holder.detail.setText(game.updateInfo);
            }

            // Positions at or past the updatable count are ignored games, so the button and icon
            // offer to undo the ignore.
            if (position >= updateCount) {
                holder.ignoreButton.setText("取消忽略");
                holder.ignoreIcon.setImageResource(R.drawable.icon_36_unignore);
            } else {
                holder.ignoreButton.setText("忽略");
                holder.ignoreIcon.setImageResource(R.drawable.icon_36_ignore);
            }
            // The tag bundles the game, position and row view, so one shared ignoreClickListener
            // can move the right game and collapse the right row.
            IgnoreTag tag = new IgnoreTag();
            tag.game = game;
            tag.position = position;
            tag.view = itemView;

            holder.ignoreButton.setTag(tag);
            holder.ignoreButton.setOnClickListener(ignoreClickListener);

            holder.ignoreIcon.setTag(tag);
            holder.ignoreIcon.setOnClickListener(ignoreClickListener);

            // expandClickListener reads this adapter position back and adds the list's header
            // count.
            holder.expandGroup.setTag(position);
        }
    }

    /**
     * Does nothing when no row is mapped to the id, for example when the game's row has been
     * recycled or never drawn.
     */
    private void refreshItem(int gameId) {
        if (itemViews.containsKey(gameId)) {
            View view = itemViews.get(gameId);
            bindItemView(view);
        }
    }

    /**
     * Cancels the game's download through DownloadManager. The game comes from the delete button's
     * tag, which bindItemView sets.
     */
    private View.OnClickListener deleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Game game = (Game) v.getTag();
            if (game != null) {
                // Only download statuses 1, 2, 3 and 6 are reported before cancelling. cancelGame
                // is called for any non-null game.
                if (game.mDataStatus.getDownloadStatus() == 1 ||
                        game.mDataStatus.getDownloadStatus() == 2 ||
                        game.mDataStatus.getDownloadStatus() == 3 ||
                        game.mDataStatus.getDownloadStatus() == 6) {
                        DownloadManager.getInstance().reportStatus(game);
                }
                DownloadManager.getInstance().cancelGame(game);
            }
        }
    };

    /**
     * Toggles the ignored section and animates the arrow inside the tapped title row to match the
     * new state.
     */
    private View.OnClickListener ignoreTitleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The title is only shown under the last updatable row when ignored games exist, so
            // with either list empty the tap is ignored.
            if (updatableGames == null || updatableGames.size() == 0 || ignoredGames == null || ignoredGames.size() == 0)
                return;

            ImageView arrow = (ImageView) v.findViewById(R.id.update_ignore_arrow);
            if (showIgnored) {
                showIgnored = false;
                arrow.startAnimation(arrowDownAnimation);
            } else {
                showIgnored = true;
                arrow.startAnimation(arrowUpAnimation);
            }

            notifyDataSetChanged();
        }
    };

    /**
     * Moves the tagged game between the two lists, then redraws and collapses its row.
     */
    private View.OnClickListener ignoreClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            IgnoreTag tag = (IgnoreTag) v.getTag();
            final Game game = tag.game;
            if (game != null) {
                // The direction comes from the game's current ignore flag, which is changed only
                // after the move. Only the list that received the game is re-sorted.
                if (!game.isIgnoreUpdate()) {
                    updatableGames.remove(game);
                    ignoredGames.add(game);

                    FileUtils.sortGames(ignoredGames);
                    game.ignoreUpdate(true);
                } else {
                    ignoredGames.remove(game);
                    updatableGames.add(game);

                    FileUtils.sortGames(updatableGames);
                    game.ignoreUpdate(false);
                }

                // The activity is told before the redraw so its own ignored title matches the new
                // list sizes.
                activity.updateIgnoredTitle();

                notifyDataSetChanged();

                // tag.view is the row that was tapped. Its header is hidden and marked as closed
                // by the user after the redraw.
                ExpandableLayoutItem item = (ExpandableLayoutItem) tag.view.findViewById(R.id.update_header);
                item.hideContent();
                item.setCloseByuser(true);
            }
        }
    };

    /**
     * Expands the row whose adapter position is stored in the tapped view's tag.
     */
    private View.OnClickListener expandClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag holds an adapter position, while ExpandableLayoutListView counts header
            // views too. With one header, adapter position 2 becomes 3.
            int position = (int) v.getTag() + listView.getHeaderViewsCount();
            listView.expandAt(position);
        }
    };

    /**
     * Each callback resets the arrow drawable and runs a rotate animation. onExpand and onCollapse
     * also fade the update detail in or hide it, while onShow and onHide change only the arrow and
     * the label.
     */
    private ExpandableLayoutItem.OnExpandableListener expandListener = new ExpandableLayoutItem.OnExpandableListener() {
        @Override
        public void onExpand(ExpandableLayoutItem expandableLayout) {
            ImageView arrow = (ImageView) expandableLayout.findViewById(R.id.update_expand_arrow);
            arrow.setImageDrawable(DrawableUtils.getVectorDrawable(R.drawable.icon_36_arrow));
            arrow.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.arrow_rotate_up));

            TextView expandText = (TextView) expandableLayout.findViewById(R.id.update_expand_text);
            expandText.setText(R.string.update_intro_hide);

            TextView updateIntro = (TextView) expandableLayout.findViewById(R.id.update_detail);
            updateIntro.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.fade_in));
            updateIntro.setVisibility(View.VISIBLE);
        }

        @Override
        public void onCollapse(ExpandableLayoutItem expandableLayout) {
            ImageView arrow = (ImageView) expandableLayout.findViewById(R.id.update_expand_arrow);
            arrow.setImageDrawable(DrawableUtils.getVectorDrawable(R.drawable.icon_36_arrow));
            arrow.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.arrow_rotate_down));

            TextView expandText = (TextView) expandableLayout.findViewById(R.id.update_expand_text);
            expandText.setText(R.string.update_intro_show);

            TextView updateIntro = (TextView) expandableLayout.findViewById(R.id.update_detail);
            updateIntro.setVisibility(View.INVISIBLE);
        }

        // Same arrow and label as onExpand, but the detail text's visibility is left unchanged.
        @Override
        public void onShow(ExpandableLayoutItem expandableLayout) {
            ImageView arrow = (ImageView) expandableLayout.findViewById(R.id.update_expand_arrow);
            arrow.setImageDrawable(DrawableUtils.getVectorDrawable(R.drawable.icon_36_arrow));
            arrow.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.arrow_rotate_up));

            TextView expandText = (TextView) expandableLayout.findViewById(R.id.update_expand_text);
            expandText.setText(R.string.update_intro_hide);
        }

        @Override
        public void onHide(ExpandableLayoutItem expandableLayout) {
            ImageView arrow = (ImageView) expandableLayout.findViewById(R.id.update_expand_arrow);
            arrow.setImageDrawable(DrawableUtils.getVectorDrawable(R.drawable.icon_36_arrow));
            arrow.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.arrow_rotate_down));

            TextView expandText = (TextView) expandableLayout.findViewById(R.id.update_expand_text);
            expandText.setText(R.string.update_intro_show);
        }
    };

    /**
     * Views looked up once per inflated row, plus the adapter position the row was last bound to.
     */
    class ViewHolder {
        /**
         * Set in getView before each bind, and refreshItem relies on it to find which game a
         * mapped row shows.
         */
        int position;
        ExpandableLayoutItem header;
        SimpleDraweeView icon;
        TextView name;
        View downloadButtonGroup;
        ImageView deleteButton;
        UpdateDownloadStateView downloadButton;
        View versionGroup;
        TextView defaultSize;
        TextView updateSize;
        TextView oldVersion;
        TextView newVersion;
        TextView important;
        TextView briefDesc;
        View downloadGroup;
        TextView downloadSize;
        TextView downloadSpeed;
        ProgressBar downloadProgress;
        View ignoreGroup;
        View expandButton;
        ImageView expandArrow;
        View expandGroup;
        TextView detail;
        Button ignoreButton;
        ImageView ignoreIcon;
        View ignoreTitleGroup;
        TextView ignoreTitle;
    }

    /**
     * Attached to both the ignore button and the ignore icon, so either one triggers the same
     * move.
     */
    class IgnoreTag {
        Game game;
        int position;
        View view;
    }

    /**
     * Holds only the game id. The status object passed in is not read, and the handler looks the
     * game up again through the lists.
     */
    class DownloadStatusListener implements DataControl.DownloadStatusListener {
        private int gameId;

        private DownloadStatusListener(int gameId) {
            this.gameId = gameId;
        }

        @Override
        public void onStatusChanged(DataControl.DataStatus status) {
            // what is 0 and obj is the boxed game id. The update itself runs in
            // refreshHandler.handleMessage.
            Message message = Message.obtain(refreshHandler, 0, gameId);
            refreshHandler.sendMessage(message);
        }
    }

    /**
     * Created with no Looper, so it runs on the thread that built the adapter. List changes and
     * row binding triggered by status callbacks happen there.
     */
    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int gameId = (Integer) msg.obj;
            // The non-short-circuit | makes both prune methods run even when the first one already
            // removed a game.
            boolean listChanged;

            // 先将不能更新的预处理完毕
            listChanged = pruneUnavailableGames() | pruneUnavailableIgnoredGames();

            // When a game has left either list, both lists are re-sorted and passed back
            // through the setters. The setters register any new ids and redraw the list. The game
            // that triggered this then loses its row mapping and its listener.
            if (listChanged) {
                FileUtils.sortGames(updatableGames);
                FileUtils.sortGames(ignoredGames);
                setUpdatableGames(updatableGames);
                setIgnoredGames(ignoredGames);

                if (itemViews.containsKey(gameId)) {
                    itemViews.remove(gameId);
                }

                if (downloadListeners.containsKey(gameId)) {
                    DownloadStatusListener listener = downloadListeners.get(gameId);
                    DataControl.getInstance().unregisterListener(listener);
                    downloadListeners.remove(gameId);
                }
            }

            // Runs whether or not the lists changed. If the id's row mapping was just removed,
            // nothing is rebound.
            refreshItem(gameId);
        }
    };

    /**
     * Keeps only games whose APK status is 1, 2 or 3 and returns true if any game was removed.
     * updatableGames must have been set before this runs.
     */
    private boolean pruneUnavailableGames() {
        boolean removed = false;

        Iterator<Game> iterator = updatableGames.iterator();
        while (iterator.hasNext()) {
            Game game = iterator.next();

            switch (game.mDataStatus.getAPKStatus()) {
                case 1:
                case 2:
                case 3:
                    break;
                default:
                    // Removing through the iterator avoids a ConcurrentModificationException from
                    // the loop.
                    iterator.remove();
                    removed = true;
                    break;
            }
        }

        return removed;
    }

    /**
     * Drops the ignored games that are no longer installed (APK status 0), as
     * GameDataManager.getIgnoredUpdateGames does, and returns true if any were dropped. A null
     * ignoredGames is left as it is.
     */
    private boolean pruneUnavailableIgnoredGames() {
        if (ignoredGames == null) {
            return false;
        }
        boolean removed = false;

        Iterator<Game> iterator = ignoredGames.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().mDataStatus.getAPKStatus() == 0) {
                iterator.remove();
                removed = true;
            }
        }

        return removed;
    }


    /**
     * Values above 1048576 bytes are shown in MB, anything else in KB, with at most two decimals.
     * For example, 1572864 gives 1.5MB, exactly 1048576 gives 1024KB, and 512 gives 0.5KB.
     */
    private static String formatSize(float totalbyte){
        String formartsize;
        DecimalFormat df = new DecimalFormat("0.##");
        if(totalbyte >1048576f)//1024*1024
        {
            formartsize=df.format(totalbyte/1048576f)+"MB";
        }
        else
        {
            formartsize=df.format(totalbyte/1024f)+"KB";
        }
        return formartsize;
    }

    /**
     * Shows the ignored count inside parentheses after the fixed label, for example a count of 2
     * ends in (2).
     */
    private void setIgnoredCountText(TextView view, int count) {
        view.setText("已忽略的游戏(" + count + ")");
    }
}
