/*
 * Extends vlayout's DelegateAdapter so sections can be added, replaced and read back as
 * ListAdapterItem. Each section is a separate RecyclerView adapter. The VirtualLayoutManager
 * passed in lays each section out with the helper that section returns from onCreateLayoutHelper.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;

import com.alibaba.android.vlayout.VirtualLayoutManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** The list adapter made of sections, each a ListAdapterItem with its own layout. */
public class DelegateAdapter extends com.alibaba.android.vlayout.DelegateAdapter {

    /**
     * One section. It either overrides the RecyclerView.Adapter methods or gives getCount and
     * bindHolder; its layout comes from onCreateLayoutHelper.
     */
    public abstract static class ListAdapterItem<VH extends RecyclerView.ViewHolder> extends Adapter<VH> {

        /**
         * Returns 0 by default, so a section that overrides neither this nor getItemCount shows no
         * rows.
         */
        public int getCount() {
            return 0;
        }

        public void bindHolder(VH holder, int position) {
        }

        @Override
        public int getItemCount() {
            // Bridges RecyclerView's count to getCount, so a section only needs to override one of
            // the two.
            return getCount();
        }

        @Override
        public void onBindViewHolder(VH holder, int position) {
            // Bridges binding to bindHolder, so a section only needs to override one of the two.
            bindHolder(holder, position);
        }

        public void notifyChanged() {
            notifyDataSetChanged();
        }

        public void notifyItemUpdated(int position, Object item) {
            // The item is passed as a payload, so onBindViewHolder overloads that take payloads
            // can update part of the row.
            notifyItemChanged(position, item);
        }

        public void notifyRemoved(int position) {
            notifyItemRemoved(position);
        }
    }

    public DelegateAdapter(VirtualLayoutManager layoutManager) {
        super(layoutManager);
    }

    public void addAdapter(Collection<? extends ListAdapterItem> items) {
        addAdapters(items);
    }

    public void addAdapters(Collection<? extends ListAdapterItem> items) {
        // The copy has type ArrayList<Adapter>, which doesn't match this Collection overload, so
        // the call resolves to the superclass's List<Adapter> method instead of recursing.
        addAdapters(new ArrayList<Adapter>(items));
    }

    public void setAdapters(Collection<? extends ListAdapterItem> items) {
        setAdapters(new ArrayList<Adapter>(items));
    }

    /**
     * Replaces all sections, unlike addAdapter, which appends.
     */
    public void setItems(Collection<? extends ListAdapterItem> items) {
        setAdapters(items);
    }

    public List<ListAdapterItem> getItems() {
        List<ListAdapterItem> items = new ArrayList<>();
        for (int i = 0; i < getAdaptersCount(); i++) {
            // The cast assumes every section is a ListAdapterItem; one added straight through the
            // superclass's List<Adapter> methods that isn't would throw ClassCastException here.
            items.add((ListAdapterItem) findAdapterByIndex(i));
        }
        return items;
    }
}
