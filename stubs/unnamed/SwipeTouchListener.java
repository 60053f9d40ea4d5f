// Stand-in for the SwipeListView library's touch listener: drags a row's front view sideways and opens it past a third of
// its width (stopping at the side offset), else closes it; reports start/offset/opened/closed to the list.
package unnamed;

import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.fortysevendeg.swipelistview.CustomSwipeListView;

public class SwipeTouchListener implements View.OnTouchListener {
    public static final int SWIPE_MODE_NONE = 0, SWIPE_MODE_BOTH = 1, SWIPE_MODE_RIGHT = 2, SWIPE_MODE_LEFT = 3;
    private final CustomSwipeListView list;
    private final int frontViewId;
    private final int backViewId;
    private long animationTime = 200;
    private float leftOffset, rightOffset;
    private int actionLeft, actionRight, swipeMode = SWIPE_MODE_BOTH, leftDrawable, rightDrawable;
    private boolean closeAllOnMove = true, openOnLongPress = true;
    private View front;
    private int position = ListView.INVALID_POSITION;
    private float downX;
    private boolean started;

    public SwipeTouchListener(CustomSwipeListView list, int frontViewId, int backViewId) {
        this.list = list;
        this.frontViewId = frontViewId;
        this.backViewId = backViewId;
    }

    public void setAnimationTime(long time) { animationTime = time; }
    public void setLeftOffset(float offset) { leftOffset = offset; }
    public void setRightOffset(float offset) { rightOffset = offset; }
    public void setSwipeActionLeft(int action) { actionLeft = action; }
    public void setSwipeActionRight(int action) { actionRight = action; }
    public void setSwipeMode(int mode) { swipeMode = mode; }
    public void setSwipeClosesAllItemsWhenListMoves(boolean close) { closeAllOnMove = close; }
    /**
     * The long-press flag is only stored and never read here, whereas the library's listener opens
     * a row on long press when it is set.
     */
    public void setSwipeOpenOnLongPress(boolean open) { openOnLongPress = open; }
    public void setSwipeLeftDrawable(int res) { leftDrawable = res; }
    public void setSwipeRightDrawable(int res) { rightDrawable = res; }
    public boolean isSwipeEnabled() { return swipeMode != SWIPE_MODE_NONE; }

    public void resetItems() {
        front = null;
        position = ListView.INVALID_POSITION;
        started = false;
    }

    public AbsListView.OnScrollListener makeScrollListener() {
        return new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int state) {
                if (closeAllOnMove && state == SCROLL_STATE_TOUCH_SCROLL) list.closeAllItems();
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {}
        };
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                resetItems();
                position = list.pointToPosition((int) ev.getX(), (int) ev.getY());
                View row = position == ListView.INVALID_POSITION ? null : list.getChildAt(position - list.getFirstVisiblePosition());
                front = row == null ? null : row.findViewById(frontViewId);
                downX = ev.getX();
                return false;
            case MotionEvent.ACTION_MOVE:
                if (front == null) return false;
                float dx = ev.getX() - downX;
                if ((dx > 0 && swipeMode == SWIPE_MODE_LEFT) || (dx < 0 && swipeMode == SWIPE_MODE_RIGHT)) return false;
                // The swipe action is only passed on to the list, so a dismiss action never
                // removes a row here, unlike the library's listener.
                if (!started) list.onStartOpen(position, dx > 0 ? actionRight : actionLeft, dx > 0);
                started = true;
                front.setTranslationX(dx);
                list.setItemOffset(position, dx);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (front == null || !started) return false;
                float x = front.getTranslationX();
                boolean right = x > 0;
                // A row opens here only when it is dragged past a third of its width; the
                // library's listener also opens one on a fast fling.
                boolean open = ev.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(x) > front.getWidth() / 3f;
                float target = open ? (right ? front.getWidth() - leftOffset : rightOffset - front.getWidth()) : 0;
                front.animate().translationX(target).setDuration(animationTime);
                if (open) list.setItemOpened(position, right); else list.setItemClosed(position, right);
                resetItems();
                return true;
        }
        return false;
    }
}
