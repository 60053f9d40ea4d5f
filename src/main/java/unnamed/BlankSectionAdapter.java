/*
 * Shows one fixed ActionItem in a blank-state layout, reusing ActionItemViewHolder so the item's
 * button reports taps to the listener passed in. The item is set only at construction, and each
 * bind uses it unchanged.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.gamecenter.R;

public class BlankSectionAdapter extends StatusAdapter<ActionItemViewHolder> {

    private ActionItemViewHolder.ActionClickListener clickListener;
    private ActionItemViewHolder.ActionItem item;

    /**
     *
     * @param listener 点击事件监听器
     */
    public BlankSectionAdapter(ActionItemViewHolder.ActionItem item, ActionItemViewHolder.ActionClickListener listener) {
        this.clickListener = listener;
        this.item = item;
    }

    @Override
    public ActionItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.module_blank, parent, false);
        return new ActionItemViewHolder(v, clickListener);
    }

    @Override
    public void onBindViewHolder(ActionItemViewHolder holder, int position) {
        // Every position binds the same item, so this section carries no per-position data.
        holder.bind(item);
    }
}
