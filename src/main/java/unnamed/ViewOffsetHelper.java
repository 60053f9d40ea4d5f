/*
 * Keeps a view shifted by chosen top and left offsets from its laid-out position. captureLayout
 * records that position and reapplies the offsets after layout; each setter changes one offset and
 * moves the view by the difference.
 */
package unnamed;

import android.support.v4.view.ViewCompat;
import android.view.View;

public class ViewOffsetHelper {
    private final View view;

    private int topOffset, layoutTop, layoutLeft, leftOffset;

    public ViewOffsetHelper(View view) {
        this.view = view;
    }

    public void captureLayout() {
        layoutTop = view.getTop();
        layoutLeft = view.getLeft();
        applyOffsets();
    }

    private void applyOffsets() {
        // Moves by the wanted shift minus the current one: layoutTop 100, top 110, offset 25 moves
        // 15, to 125.
        ViewCompat.offsetTopAndBottom(view, topOffset - (view.getTop() - layoutTop));
        ViewCompat.offsetLeftAndRight(view, leftOffset - (view.getLeft() - layoutLeft));
    }

    public boolean setTopOffset(int offset) {
        if (topOffset != offset) {
            topOffset = offset;
            applyOffsets();
            return true;
        }
        return false;
    }

    public boolean setLeftOffset(int offset) {
        if (leftOffset != offset) {
            leftOffset = offset;
            applyOffsets();
            return true;
        }
        return false;
    }

    public int getTopOffset() {
        return topOffset;
    }

    public int getLayoutTop() {
        return layoutTop;
    }
}
