/*
 * Adapter for a placeholder view: each holder is inflated from the blank layout, stretched to the
 * parent's full height and bound to the same BlankData. The optional click listener is handed to
 * every holder it creates.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.gamecenter.R;

public class BlankListAdapter extends StatusAdapter<BlankViewHolder> {
    private BlankViewHolder.BlankData blankData;
    private BlankViewHolder.BlankClickListener clickListener;

    public BlankListAdapter(BlankViewHolder.BlankData data) {
        // With no listener, the holder's button click does nothing.
        this(data, null);
    }

    public BlankListAdapter(BlankViewHolder.BlankData data, BlankViewHolder.BlankClickListener listener) {
        blankData = data;
        clickListener = listener;
    }

    @Override
    public BlankViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.layout_list_blank, parent, false);
        // Makes the item as tall as the RecyclerView; parent.getHeight() is 0 if the parent has
        // not been laid out yet.
        view.getLayoutParams().height = parent.getHeight();
        return new BlankViewHolder(view, clickListener);
    }

    @Override
    public void onBindViewHolder(BlankViewHolder holder, int position) {
        holder.bind(blankData);
    }
}
