/*
 * Drives XRecyclerView under Robolectric with a small inner adapter and reads everything back
 * through the adapter the view hands out. It checks that this wrapper counts one row more than the
 * inner adapter and passes each inner row's view type through unchanged. It also checks that
 * insert, remove and move notices from the inner adapter reach the wrapper's observers at the same
 * positions.
 */
package com.netease.gamecenter.view;

import android.app.Application;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** The footer row XRecyclerView appends: wrapped positions map one to one, the footer comes last. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class XRecyclerViewTest {

    /**
     * Inner adapter whose row count the test can change. View types are the position plus 10, so
     * any type seen through the wrapper shows which inner row it came from (row 2 gives 12).
     */
    static class Rows extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        int count = 3;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(new View(parent.getContext())) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        }

        @Override
        public int getItemCount() {
            return count;
        }

        @Override
        public int getItemViewType(int position) {
            return position + 10;
        }
    }

    @Test
    public void footerWrapsAdapterPositions() {
        XRecyclerView list = new XRecyclerView(RuntimeEnvironment.getApplication());
        Rows rows = new Rows();
        list.setAdapter(rows);
        // The view gives back its wrapper, not rows, so every check below goes through the
        // wrapping layer.
        RecyclerView.Adapter wrapper = list.getAdapter();
        assertEquals(4, wrapper.getItemCount());
        assertEquals(10, wrapper.getItemViewType(0));
        assertEquals(12, wrapper.getItemViewType(2));
        // Position 3 is one past the three inner rows, so this is the appended row. Its type,
        // Integer.MIN_VALUE + 1, cannot clash with the 10–12 of the inner rows.
        assertEquals(-2147483647, wrapper.getItemViewType(3));

        final List<String> events = new ArrayList<>();
        wrapper.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                events.add("+" + positionStart + "," + itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                events.add("-" + positionStart + "," + itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                events.add(fromPosition + ">" + toPosition + "," + itemCount);
            }
        });
        // The count is raised before the insert notice so the inner adapter agrees with the two
        // added rows. The recorded strings then show that start positions and counts passed to the
        // observer unchanged.
        rows.count = 5;
        rows.notifyItemRangeInserted(3, 2);
        rows.notifyItemRangeRemoved(0, 1);
        rows.notifyItemMoved(1, 3);
        assertEquals("[+3,2, -0,1, 1>3,1]", events.toString());
        // Nothing lowers count after the removal, so the wrapper reports 5 inner rows plus 1
        // appended row, which is 6.
        assertEquals(6, wrapper.getItemCount());
    }
}
