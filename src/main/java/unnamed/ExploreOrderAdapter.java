/*
 * Shows the explore sections as a list of draggable rows and writes the user's drag order back
 * into the key list it was given. Only keys with a title in exploreNames become rows. Hidden keys
 * stay in their original slots of that list. The constructor builds an ItemTouchHelper around a
 * ReorderCallback, and that callback hands each move to an anonymous OrderChangeListener that
 * edits both key lists. Each row's touch listener asks the same helper to start a drag.
 */
package unnamed;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.netease.gamecenter.R;
import com.netease.gamecenter.view.KzTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ExploreOrderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Static and shared by every instance; a key gets a row only if it has an entry here, and the
     * value is the row's title.
     */
    public static Map<CharSequence, String> exploreNames=new HashMap<>();
    static {
        exploreNames.put("explore_latest","最新入库");
        exploreNames.put("explore_guess","猜你喜欢");
        exploreNames.put("explore_latesttopic","专题");
        exploreNames.put("explore_beta","内测专区");
        exploreNames.put("explore_gamereservation","新游预约");
        exploreNames.put("explore_hotest","近期最热");
        exploreNames.put("explore_special","专区");
        exploreNames.put("explore_user","受欢迎的评论家");
        exploreNames.put("explore_pay","付费专区");
    }
    /**
     * Held by reference, not copied, so drags reorder the caller's list in place; it may contain
     * keys that have no title.
     */
    private ArrayList<String> orderedKeys;
    /**
     * The keys of orderedKeys that have a title, in the same relative order; adapter positions
     * index this list.
     */
    private ArrayList<String> visibleKeys;
    private ItemTouchHelper touchHelper;

    /**
     * The helper only reacts to drags once it is attached to the RecyclerView showing this
     * adapter.
     */
    public ItemTouchHelper getTouchHelper() {
        return touchHelper;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v= View.inflate(viewGroup.getContext(),R.layout.item_adjust_explore_order,null);
        return new ExploreItemHolder(v);
    }

    public ExploreOrderAdapter(ArrayList<String> keys) {
        this.orderedKeys = keys;
        buildVisibleKeys();
        OrderChangeListener listener = new OrderChangeListener() {
            @Override
            public void removeItem(int adapterPosition) {
                if (visibleKeys!=null) {
                    // The key is removed from both lists; orderedKeys.remove drops the first equal
                    // entry, and a full refresh follows because later positions shift.
                    CharSequence key = visibleKeys.remove(adapterPosition);
                    orderedKeys.remove(key);
                    notifyDataSetChanged();
                }
            }

            @Override
            public boolean moveItem(int fromPosition, int toPosition) {
                if (visibleKeys!=null) {
                    // Visible positions are mapped to their slots in the full list. With
                    // orderedKeys [a, x, b], where x has no title, visibleKeys is [a, b]; moving 0
                    // to 1 swaps slots 0 and 2, giving [b, x, a], so x keeps its slot.
                    int fromIndex = orderedKeys.indexOf(visibleKeys.get(fromPosition));
                    int toIndex = orderedKeys.indexOf(visibleKeys.get(toPosition));
                    Collections.swap(visibleKeys, fromPosition, toPosition);
                    Collections.swap(orderedKeys, fromIndex, toIndex);
                    // Only the two swapped rows change, so a move notification is enough and lets
                    // the RecyclerView animate it.
                    notifyItemMoved(fromPosition, toPosition);
                    return true;
                } else {
                    return false;
                }
            }
        };
        ReorderCallback callback = new ReorderCallback(listener);
        // Long press starts a drag, as does the row touch listener; swiping is turned off.
        callback.setLongPressDragEnabled(true);
        callback.setSwipeEnabled(false);
        touchHelper = new ItemTouchHelper(callback);

    }

    private void buildVisibleKeys() {
        // Rebuilt from scratch each call; a null orderedKeys gives an empty list, so getItemCount
        // returns 0.
        visibleKeys =  new ArrayList<>();
        if (orderedKeys !=null) {
            for(String key:orderedKeys){
                if (exploreNames.containsKey(key)){
                    visibleKeys.add(key);
                }
            }

        }

    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        if (viewHolder instanceof ExploreItemHolder){
            ExploreItemHolder itemHolder= (ExploreItemHolder) viewHolder;
            itemHolder.titleView.setText(exploreNames.get(visibleKeys.get(i)));
            itemHolder.titleView.setVisibility(View.VISIBLE);
            itemHolder.iconView.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public int getItemCount() {
        return visibleKeys ==null?0: visibleKeys.size();
    }

    class ExploreItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnTouchListener {
        KzTextView titleView;
        ImageView iconView;

        ExploreItemHolder(View itemView) {
            super(itemView);
            titleView = (KzTextView) itemView.findViewById(R.id.adjust_item_name);
            iconView = (ImageView) itemView.findViewById(R.id.adjust_item_img);
            itemView.setOnClickListener(this);
            itemView.setOnTouchListener(this);
        }

        @Override
        public void onClick(View v) {

        }


        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Every touch event on the row asks the helper to start dragging this holder;
            // returning false leaves the event to the view's own handling.
            if (v == itemView) {
                touchHelper.startDrag(this);

            }
            return false;
        }
    }


    interface OrderChangeListener {
        void removeItem(int adapterPosition);

        boolean moveItem(int fromPosition, int toPosition);
    }

    class ReorderCallback extends ItemTouchHelper.Callback {

        private OrderChangeListener listener;
        /**
         * Both start false; the adapter's constructor turns long-press drag on and leaves swipe
         * off.
         */
        private boolean longPressDragEnabled = false;
        private boolean swipeEnabled = false;

        ReorderCallback(OrderChangeListener listener) {
            this.listener = listener;
        }

        void setSwipeEnabled(boolean swipeEnabled) {
            this.swipeEnabled = swipeEnabled;
        }


        void setLongPressDragEnabled(boolean longPressDragEnabled) {
            this.longPressDragEnabled = longPressDragEnabled;
        }

        @Override
        public boolean isLongPressDragEnabled() {
            return longPressDragEnabled;
        }

        @Override
        public boolean isItemViewSwipeEnabled() {
            return swipeEnabled;
        }

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // Grid rows drag in all four directions with no swipe. Horizontal lists drag left and
            // right and swipe up and down. Vertical lists drag up and down and swipe left and
            // right. Any other layout manager gets 0, so nothing moves.
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            // flag bits: 1 up, 2 down, 4 left, 8 right
            int dragFlags = 12;
            int swipeFlags;

            if (layoutManager instanceof GridLayoutManager) {
                return makeMovementFlags(15, 0);
            } else if (layoutManager instanceof LinearLayoutManager) {
                int orientation = ((LinearLayoutManager) layoutManager).getOrientation();

                if (orientation == LinearLayoutManager.HORIZONTAL) {
                    swipeFlags = 3;
                } else if (orientation == LinearLayoutManager.VERTICAL) {

                    swipeFlags = 12;
                    dragFlags = 3;

                } else {
                    swipeFlags = 0;
                    dragFlags = 0;
                }
                return makeMovementFlags(dragFlags, swipeFlags);
            }
            return 0;
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            // With no listener the move is refused and the row stays where it was.
            return listener != null && listener.moveItem(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            if (listener != null) listener.removeItem(viewHolder.getAdapterPosition());
        }


    }

}
