/*
 * Shows one section header built from a TitleItem, with taps on the header forwarded to the
 * listener. setInfo edits the item's info text in place and triggers a rebind, so the header shows
 * the new text.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.gamecenter.R;

public class TitleSectionAdapter extends StatusAdapter<TitleViewHolder> {

    private ItemClickListener2 listener;
    private TitleViewHolder.TitleItem item;

    public TitleSectionAdapter(TitleViewHolder.TitleItem item, ItemClickListener2 listener) {
        this.item = item;
        this.listener = listener;
    }

    @Override
    public TitleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.module_title, parent, false);
        return new TitleViewHolder(v, listener);
    }

    @Override
    public void onBindViewHolder(TitleViewHolder holder, int position) {
        holder.bind(item);
    }

    public void setInfo(String info) {
        // With no item, setInfo does nothing and no redraw is requested.
        if (item != null) {
            item.info = info;
            notifyDataSetChanged();
        }
    }
}
