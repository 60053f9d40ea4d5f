/*
 * Shows items as rows of name and icon taken from the subclass's nameOf and iconOf. Tapping a row
 * lets putResult fill an Intent, sets it as the Activity's OK result and finishes that Activity.
 * Items accumulate through add until clear empties them.
 */
package com.netease.gamecenter.fragment;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.netease.gamecenter.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.ImageUtils;

/** Rows of icon and name for the inner search pages; a tap returns the row's result to the caller and closes the search. */
abstract class InnerSearchAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    final List<T> items = new ArrayList<>();

    abstract String nameOf(T item);

    abstract String iconOf(T item);

    abstract void putResult(Intent data, T item);

    /**
     * A null list adds nothing but still refreshes the view.
     */
    void add(List<T> list) {
        if (list != null) {
            items.addAll(list);
        }
        notifyDataSetChanged();
    }

    void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass wraps the inflated
        // row.
        return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_inner_search, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final T item = items.get(position);
        ((TextView) holder.itemView.findViewById(R.id.name)).setText(nameOf(item));
        ImageUtils.loadImage((SimpleDraweeView) holder.itemView.findViewById(R.id.icon), iconOf(item));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row's context must be the Activity that hosts the list, or this cast fails.
                Activity activity = (Activity) v.getContext();
                Intent data = new Intent();
                putResult(data, item);
                activity.setResult(Activity.RESULT_OK, data);
                activity.finish();
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
