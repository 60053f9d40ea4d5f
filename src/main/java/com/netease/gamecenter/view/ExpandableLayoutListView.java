/*
 * Lists rows that hold ExpandableLayoutItem views and works like an accordion. A click toggles the
 * clicked row, collapses every other visible row and records the clicked adapter position. Rows
 * are recycled while scrolling, so a built-in scroll listener hides content on rows that do not
 * hold that position and reopens the recorded row when it comes back into view.
 */
package com.netease.gamecenter.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;

public class ExpandableLayoutListView extends XListView {
  private boolean clickExpandable;
  /**
   * Adapter position of the last clicked row, -1 until the first click. It is compared with child
   * indexes by subtracting getFirstVisiblePosition.
   */
  private Integer clickedPosition;

  public ExpandableLayoutListView(Context context) {
    super(context);
    this.clickedPosition = Integer.valueOf(-1);
    this.clickExpandable = true;
    setOnScrollListener(new ExpandableLayoutListView.ExpandableScrollListener());
  }

  public ExpandableLayoutListView(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.clickedPosition = Integer.valueOf(-1);
    this.clickExpandable = true;
    setOnScrollListener(new ExpandableLayoutListView.ExpandableScrollListener());
  }

  public ExpandableLayoutListView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    this.clickedPosition = Integer.valueOf(-1);
    this.clickExpandable = true;
    setOnScrollListener(new ExpandableLayoutListView.ExpandableScrollListener());
  }

  public void setClickExpandable(boolean clickExpandable) {
    this.clickExpandable = clickExpandable;
  }

  public boolean performItemClick(View view, int position, long id) {
    if (this.clickExpandable) {
      // Expansion starts before the normal click handling, so an item click listener already sees
      // the new expanded state.
      this.expandAt(position);
    }

    return super.performItemClick(view, position, id);
  }

  public void expandAt(int position) {
    this.clickedPosition = Integer.valueOf(position);

    int heightList;
    for (heightList = 0; heightList < this.getChildCount(); ++heightList) {
      // Child indexes count from the first visible row: with first visible 5 and position 7, child
      // 2 is the clicked row and children 0, 1, 3 and onward are collapsed.
      if (heightList != position - this.getFirstVisiblePosition()) {
        ExpandableLayoutItem temp = (ExpandableLayoutItem) this.getChildAt(heightList).
          findViewWithTag(ExpandableLayoutItem.class.getName());
        if (temp != null) {
          temp.collapse();
        }
      }
    }

    // The clicked row must be on screen; its item is toggled rather than always opened.
    ExpandableLayoutItem curr = (ExpandableLayoutItem) this.getChildAt(position - this.getFirstVisiblePosition()).
      findViewWithTag(ExpandableLayoutItem.class.getName());
    if (curr != null) {
      if (curr.getExpanded()) {
        curr.collapse();
      } else {
        curr.expand();
      }
    }

  }

  /**
   * Any other listener is rejected with an exception, because row recycling depends on this one;
   * each constructor installs it.
   */
  public void setOnScrollListener(OnScrollListener listener) {
    if (listener instanceof ExpandableLayoutListView.ExpandableScrollListener) {
      super.setOnScrollListener(listener);
    } else {
      throw new IllegalArgumentException("OnScrollListner must be an OnExpandableLayoutScrollListener");
    }
  }

  public class ExpandableScrollListener implements OnScrollListener {
    private int scrollState = SCROLL_STATE_IDLE;

    public ExpandableScrollListener() {
    }

    public void onScrollStateChanged(AbsListView view, int scrollState) {
      this.scrollState = scrollState;
    }

    // While scrolling, recycled rows hide their content unless they hold the clicked position
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
      // Rows are adjusted only while scrolling. The clicked row is shown again unless the user
      // closed it from its header, which sets closeByUser to true.
      if (this.scrollState != SCROLL_STATE_IDLE) {
        for (int i = 0; i < ExpandableLayoutListView.this.getChildCount(); ++i) {
          ExpandableLayoutItem curr = (ExpandableLayoutItem) ExpandableLayoutListView.this.getChildAt(i).
            findViewWithTag(ExpandableLayoutItem.class.getName());
          if (curr != null) {
            // An open row at any index other than the clicked one is closed instantly, without
            // animation.
            if (curr.getExpanded() && i != ExpandableLayoutListView.this.clickedPosition.intValue() -
              ExpandableLayoutListView.this.getFirstVisiblePosition()) {
              curr.hideContent(); } else if (!curr.getCloseByUser() && !curr.getExpanded() && i ==
              ExpandableLayoutListView.this.clickedPosition.intValue() -
                ExpandableLayoutListView.this.getFirstVisiblePosition()) {
              curr.showContent();
            }
          }
        }
      }

    }

  }
}
