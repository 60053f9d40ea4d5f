/*
 * Adapter for the role list. Each row is inflated from item_bind_role into a BindRoleViewHolder,
 * and every holder shares the one listener passed to the constructor. Binding casts the item at
 * the position to GameRole and hands it to the holder. The layout helper is created on first
 * request and reused after that.
 */
package unnamed;

import com.alibaba.android.vlayout.LayoutHelper;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.gamecenter.R;

public class BindRoleAdapter extends ListItemAdapter {

    private LayoutHelper decoration;
    private BindRoleViewHolder.BindRoleListener roleListener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindRoleHolder((BindRoleViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createRoleHolder(parent, viewType);
    }

    public BindRoleAdapter(BindRoleViewHolder.BindRoleListener listener) {
        roleListener = listener;
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        if (decoration == null) {
            decoration = new DefaultLayoutRegistry();
        }
        return decoration;
    }

    public BindRoleViewHolder createRoleHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bind_role, parent, false);
        return new BindRoleViewHolder(view, roleListener);
    }

    public void bindRoleHolder(BindRoleViewHolder holder, int position) {
        // The cast assumes items holds only GameRole entries; any other type throws
        // ClassCastException here.
        GameRole role = (GameRole) items.get(position);
        holder.bind(role);
    }
}
