/*
 * Gives a RecyclerView elastic over-scroll along one axis and turns off the platform glow. The
 * touch listener remembers the last raw pointer position between events. Moves go to the list
 * until it cannot scroll further in the drag's direction; from then on they shift the view's
 * translation, and a release animates that translation back to zero.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

/** Elastic over-scroll: dragging past the list's end moves the list a third of the drag; release springs it back. */
public final class RecyclerViewHelper {
    public static final int ORIENTATION_VERTICAL = 0;
    public static final int ORIENTATION_HORIZONTAL = 1;

    public static void setUp(RecyclerView recyclerView, int orientation) {
        // Any orientation other than ORIENTATION_HORIZONTAL is treated as vertical.
        final boolean horizontal = orientation == ORIENTATION_HORIZONTAL;
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            private float last;

            @Override
            public boolean onTouch(View v, MotionEvent e) {
                float pos = horizontal ? e.getRawX() : e.getRawY();
                float offset = horizontal ? v.getTranslationX() : v.getTranslationY();
                switch (e.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        last = pos;
                        return false;
                    case MotionEvent.ACTION_MOVE:
                        float delta = pos - last;
                        last = pos;
                        // A positive delta (finger moving down or right) asks whether the list can
                        // still scroll backward (-1). For example, dragging down at the top makes
                        // canScrollVertically(-1) false, so atEnd is true.
                        int direction = delta > 0 ? -1 : 1;
                        boolean atEnd = horizontal ? !v.canScrollHorizontally(direction) : !v.canScrollVertically(direction);
                        if (offset == 0 && !atEnd) return false;
                        float next = offset + delta / 3;
                        // Keeps the translation from crossing zero. With offset 10 and delta -45,
                        // next would be -5, so it is set to 0 and normal scrolling resumes on the
                        // next move.
                        if (offset != 0 && Math.signum(next) != Math.signum(offset)) next = 0;
                        if (horizontal) v.setTranslationX(next); else v.setTranslationY(next);
                        return true;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // With no displacement there is nothing to spring back, so the release is
                        // left to the list, for example for item clicks.
                        if (offset == 0) return false;
                        if (horizontal) v.animate().translationX(0).setDuration(200).start();
                        else v.animate().translationY(0).setDuration(200).start();
                        return true;
                }
                return false;
            }
        });
    }
}
