/*
 * Two lists share one index space: positions below downloadCount read from the download list, and
 * the rest read from history, offset by downloadCount. getView binds the name, icon, status text
 * and progress. The first time it sees a DataStatus, it registers the adapter with DataControl for
 * that status. Each reported change posts notifyDataSetChanged to the list. release unregisters
 * the adapter from DataControl.
 */
package unnamed;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.netease.gamecenter.R;
import com.netease.gamecenter.data.DataControl;
import com.netease.gamecenter.data.Game;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Rows of the old download manager: the games in the download list, then the download history; rows follow their game's status. */
public class DownloadListAdapter extends BaseAdapter implements DataControl.Listener {
    /**
     * The list sizes are cached only by the setters; getCount and getItem rely on them, so a list
     * changed without calling its setter leaves these counts out of step.
     */
    public int downloadCount;
    public int historyCount;
    private final Activity activity;
    private final ListView listView;
    private List<Game> downloads = new ArrayList<>();
    private List<Game> history = new ArrayList<>();
    /**
     * Statuses already subscribed to, so binding the same game again does not register the adapter
     * a second time.
     */
    private final Set<DataControl.DataStatus> watched = new HashSet<>();

    public DownloadListAdapter(Activity activity, ListView listView) {
        this.activity = activity;
        this.listView = listView;
    }

    public void setDownloadGames(List<Game> games) {
        downloads = games;
        downloadCount = games.size();
    }

    public void setHistoryGames(List<Game> games) {
        history = games;
        historyCount = games.size();
    }

    public void release() {
        DataControl.getInstance().removeListener(this);
    }

    @Override
    public void onStatusChanged(DataControl.DataStatus status) {
        // Posted to the ListView so the refresh runs on its UI thread, whichever thread reported
        // the change.
        listView.post(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getCount() {
        return downloadCount + historyCount;
    }

    @Override
    public Game getItem(int position) {
        // Example: with 2 downloads and 3 history games, position 3 maps to history index 1.
        return position < downloadCount ? downloads.get(position) : history.get(position - downloadCount);
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).id;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) view = View.inflate(activity, R.layout.new_game_manager_item, null);
        Game game = getItem(position);
        // Set.add returns true only for a status not yet in the set, which gates the single
        // addListener call.
        if (watched.add(game.mDataStatus)) DataControl.getInstance().addListener(this, game.mDataStatus);
        ((TextView) view.findViewById(R.id.gamemanager_item_name)).setText(game.getName());
        ImageLoader.load((SimpleDraweeView) view.findViewById(R.id.gamemanager_item_img), game.GetIconURI());
        int state = GameDownloadController.gameStatusCode(game);
        int percent = game.mDataStatus.getDownloadPercent();
        ((TextView) view.findViewById(R.id.gamemanager_item_status)).setText(state == 3 || state == 11 || state == 13 ? "已下载"
                : state == 6 ? "已暂停 " + percent + "%" : state == 8 ? "下载失败" : "下载中 " + percent + "%");
        ProgressBar progress = (ProgressBar) view.findViewById(R.id.gamemanager_item_download_progress);
        // The bar shows only for rows in the download section that are not in a downloaded state,
        // so history rows never show it.
        progress.setVisibility(position < downloadCount && state != 3 && state != 11 && state != 13 ? View.VISIBLE : View.GONE);
        progress.setProgress(percent);
        return view;
    }
}
