/*
 * A Runnable that starts a new smooth scroll on the list's layout manager each time it runs. The
 * LinearSmoothScroller is adjusted in three ways: it snaps the target item to the top, shifts the
 * stop point by offset, and runs faster by the speed factor. onStop is chained after the
 * scroller's own stop.
 */
package unnamed;

import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;

/**
 * Smooth-scrolls a list until the item at position sits offset pixels below its top; setSpeed
 * divides the time per pixel. onStop runs when the scroll ends.
 */
public class ScrollRunner implements Runnable {
    private final RecyclerView recyclerView;
    private final int position;
    private final int offset;
    private final Runnable onStop;
    private int speed = 1;

    public ScrollRunner(RecyclerView recyclerView, int position, int offset, Runnable onStop) {
        this.recyclerView = recyclerView;
        this.position = position;
        this.offset = offset;
        this.onStop = onStop;
    }

    public void setSpeed(int speed) {
        // Values below 1, including 0 and negatives, become 1, which also keeps the division in
        // calculateSpeedPerPixel from dividing by zero.
        this.speed = Math.max(1, speed);
    }

    @Override
    public void run() {
        LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            protected int getVerticalSnapPreference() {
                return SNAP_TO_START;
            }

            @Override
            public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
                // The base distance lines up the item's start with the list's start. Adding offset
                // makes the item stop that much lower: offset 100 leaves it 100 px below the top
                // edge.
                return super.calculateDtToFit(viewStart, viewEnd, boxStart, boxEnd, snapPreference) + offset;
            }

            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // Speed 2 halves the milliseconds per pixel, so the same distance takes half as
                // long.
                return super.calculateSpeedPerPixel(displayMetrics) / speed;
            }

            @Override
            protected void onStop() {
                super.onStop();
                if (onStop != null) {
                    onStop.run();
                }
            }
        };
        scroller.setTargetPosition(position);
        // A layout manager must already be attached, otherwise getLayoutManager() returns null
        // here.
        recyclerView.getLayoutManager().startSmoothScroll(scroller);
    }
}
