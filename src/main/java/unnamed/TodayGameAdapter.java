/*
 * Shows at most one today's game card through GameViewHolder, and every holder it creates gets the
 * same callbacks. getCount is 1 only when the adapter is visible and its first item wraps non-null
 * data, so binding always uses item 0.
 */
package unnamed;

import com.alibaba.android.vlayout.LayoutHelper;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.gamecenter.R;

public class TodayGameAdapter extends ListItemAdapter<DataEnvelope, RecyclerView.ViewHolder> {

    /**
     * Created on first request and reused afterwards.
     */
    private LayoutHelper imageLoader;
    private GameViewHolder.Callbacks listeners;

    @Override
    public void bindHolder(RecyclerView.ViewHolder holder, int position) {
        bindGameHolder((GameViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createGameHolder(parent, viewType);
    }

    TodayGameAdapter(GameViewHolder.Callbacks listeners) {
        this.listeners = listeners;
    }


    public GameViewHolder createGameHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.today_recommend_game, parent, false);
        return new GameViewHolder(view, listeners);
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        if (imageLoader == null) {
            imageLoader = new DefaultLayoutRegistry();
        }
        return imageLoader;
    }

    public void bindGameHolder(GameViewHolder holder, int position) {
        // position is always 0 because getCount never exceeds 1.
        holder.bind(items.get(position), new Object[0]);
    }

    @Override
    public int getCount() {
        // A list whose first envelope has null data, or null inner data, counts as 0 and shows no
        // card.
        if (visible && super.getCount() >= 1) {
            DataEnvelope feed = items.get(0);
            if (feed.data != null && feed.data.data != null) {
                return 1;
            }
        }
        return 0;
    }

}
