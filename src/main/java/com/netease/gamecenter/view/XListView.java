/*
 * Extends ListView with a pull-down refresh header and a load-more footer. Touch moves at the top
 * grow the header. On release, a header pulled to its trigger height sets pullState to 2 and calls
 * onRefresh. resetHeader and startRefresh drive a Scroller, and computeScroll copies its current Y
 * into the header height. stopRefresh moves to state 3 and polls through the handler until the
 * header reports it is done, then collapses it. The list listens to its own scrolling: onScroll
 * notes when the last row is visible, and the next idle state calls onLoadMore, with both
 * callbacks then passed on to the listener given to setOnScrollListener.
 */
package com.netease.gamecenter.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Scroller;

import java.lang.reflect.Field;

public class XListView extends ListView implements AbsListView.OnScrollListener {
  /**
   * -1 means there is no reference point, so the next touch event records its raw Y before any
   * delta is taken.
   */
  private float lastY = -1;
  private OnScrollListener scrollListener;
  private XListViewListener listener;
  private PullHeaderView header;
  private CustomHeaderView customHeader = null;
  /**
   * Only 0, 2 and 3 are assigned: 2 once onRefresh is called, 3 from stopRefresh until the header
   * reports it is done, and 0 otherwise.
   */
  private int pullState = 0;
  private boolean pullRefreshEnabled = true;
  private Scroller scroller;
  /**
   * computeScroll copies the scroller position into the header only while this is 0, which is the
   * only value assigned to it here.
   */
  private int scrollPhase;

  private XListViewFooter footer;
  private boolean loadingMore = false;
  private boolean loadFinished = false;
  private boolean footerEnabled = true;
  /**
   * Set by onScroll when the last row shows, and cleared by the next idle scroll state.
   */
  private boolean reachedBottom = false;

  public XListView(Context context) {
    super(context);
    initView(context);
  }

  public XListView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initView(context);
  }

  public XListView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initView(context);
  }

  /**
   * The header must be a View, since it is cast for addHeaderView; while it is set, touch moves
   * and resets size it instead of the pull header.
   */
  public void addCustomHeader(CustomHeaderView header) {
    customHeader = header;
    addHeaderView((View) customHeader);
    invalidate();
  }

  public void setCustomFooterView(View view) {
    addFooterView(view);
    invalidate();
  }

  public CustomHeaderView getHeader() {
    return customHeader;
  }

  /**
   * Clears customHeader whichever view is removed.
   */
  public void removeHeader(View view) {
    removeHeaderView(view);
    customHeader = null;
  }

  public void setFooterVisiableHeight(int height) {
    footer.setVisiableHeight(height);
  }

  public void setPullRefreshEnabled(boolean enabled) {
    pullRefreshEnabled = enabled;
    if (header != null) {
      header.setPullRefreshEnable(pullRefreshEnabled);
    }
  }

  public void setPullRefreshEnable(boolean enabled) {
    setPullRefreshEnabled(enabled);
  }

  public void setRefreshEnabled(boolean enabled) {
    setPullRefreshEnabled(enabled);
  }

  /**
   * Acts only in state 3. If the header says its finish is done, it returns to state 0 and
   * collapses the header; otherwise it asks again through handler message 0 in 20 ms.
   */
  private void checkRefreshDone() {
    switch (pullState) {
      case 3: {
        if (header != null) {
          if (header.isRefreshing()) {
            pullState = 0;
            resetHeader();
            header.setState(0);
          } else {
            handler.sendEmptyMessageDelayed(0, 20);
          }
        }
        break;
      }
    }
  }

  /**
   * Has no effect unless a refresh is running (state 2).
   */
  public void stopRefresh() {
    if (pullState == 2) {
      if (header != null) {
        header.setState(3);
      }
      pullState = 3;
      checkRefreshDone();
    }
  }

  private void moveHeader(float deltaY) {
    // A custom header is set to its base height plus this move's delta. The pull header instead
    // adds the delta to its current height, which it clamps at zero.
    if (customHeader != null) {
      customHeader.setCustomHeight(customHeader.getCustomBaseHeight() + (int) deltaY);
    } else {
      header.setVisiableHeight(((int) deltaY) + header.getVisibleHeight());
    }
    setSelection(0);  // scroll to top each time
  }

  /**
   * Starts a 400 ms scroll from baseline by distance, and computeScroll applies each step as the
   * header height.
   */
  private void resetHeader() {
    int distance;
    int baseline;

    if (customHeader != null) {
      baseline = customHeader.getCustomBaseHeight();
      distance = customHeader.getCustomHeight() - baseline;
    } else {
      int curHeight = header.getVisibleHeight();
      if (curHeight == 0) return; // already reset, nothing to do

      // while refreshing, a header that is not pulled far enough stays as it is
      if (pullState != 0 && !header.isPulledEnough()) return;

      // Example with trigger 66: at 80 px during a refresh it scrolls from 80 by -14 and rests at
      // 66; when idle it scrolls from 80 by -80 to 0.
      baseline = curHeight;
      if (pullState != 0 && header.isPulledEnough()) {
        distance = header.getTriggerHeight() - curHeight;
      } else {
        distance = 0 - curHeight;
      }
    }

    scrollPhase = 0;
    scroller.startScroll(0, baseline, 0, distance, 400);
    invalidate();
  }

  /**
   * Besides hiding the footer, a false value also stops onScrollStateChanged from calling
   * onLoadMore.
   */
  public void setFooterEnabled(boolean enabled) {
    footerEnabled = enabled;
    if (!footerEnabled) {
      footer.setVisibility(View.GONE);
      setFooterDividersEnabled(false);
    } else {
      footer.setVisibility(View.VISIBLE);
      setFooterDividersEnabled(true);
    }
  }

  public void setPullLoadEnable(boolean enabled) {
    setFooterEnabled(enabled);
  }

  public void setLoadMoreEnabled(boolean enabled) {
    setFooterEnabled(enabled);
  }

  public void scrollToTop() {
    setSelection(0);
  }

  public void stopLoadMore() {
    // A finished footer is left in state 3 so its hint stays shown.
    if (loadingMore == true) {
      loadingMore = false;
      if (!loadFinished) {
        footer.setState(0);
      }
    }
  }

  public void setFinish(boolean finished) {
    loadFinished = finished;
    int cnt = getAdapter() != null ? getAdapter().getCount() : 0;
    // The finish hint is shown only when loading is finished, the adapter has rows and the list is
    // scrolled off its top (first visible position past 0, or the first item partly above the
    // top); otherwise the footer collapses.
    boolean visibility = getFirstItemView() == null ? false :
        (getFirstVisiblePosition() > 0 || getFirstItemView().getY() < 0);
    if (loadFinished && cnt > 0 && visibility) {
      footer.setState(3);
    } else {
      footer.setState(0);
    }
  }

  private void initView(Context context) {
    scroller = new Scroller(context, new DecelerateInterpolator());
    // Registered through super because setOnScrollListener is overridden to store the caller's
    // listener; this keeps this class as the list's own listener, and it forwards the calls.
    super.setOnScrollListener(this);
    setOverScrollMode(View.OVER_SCROLL_NEVER);

    header = new XListViewAnimHeader(context);
    addHeaderView((View) header);

    footer = new XListViewFooter(context);
    footer.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Tapping the footer scrolls back to the top over 200 ms.
        smoothScrollToPositionFromTop(0, 0, 200);
      }
    });
    addFooterView(footer);

    // Halves the fling speed limit held in AbsListView's mMaximumVelocity field through
    // reflection; any failure leaves the default in place.
    try {
      Field field;
      field = getClass().getSuperclass().getSuperclass().getDeclaredField("mMaximumVelocity");
      field.setAccessible(true);
      int mMaximumVelocity = ((Integer) field.get(this)).intValue();
      field.set(this, (int) (mMaximumVelocity * 0.5));
    } catch (Exception ex) {}

    // Half the default friction makes flings slow down more gradually.
    setFriction(ViewConfiguration.getScrollFriction() * 0.5f);
  }

  /**
   * A listener that implements this also hears onScrolled for each header move and scroller step,
   * which plain scroll events do not report.
   */
  public interface ScrollCallback extends OnScrollListener {
    void onScrolled(View view);
  }

  private void notifyScrollChanged() {
    if (scrollListener instanceof ScrollCallback) {
      ((ScrollCallback) scrollListener).onScrolled(this);
    }
  }

  private Handler handler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      // Message 0 repeats checkRefreshDone. Message 1 arrives after startRefresh's 400 ms
      // animation and pins the header at its trigger height before starting the refresh.
      switch (msg.what) {
        case 0:
          checkRefreshDone();
          break;
        case 1:
          header.setVisiableHeight(header.getTriggerHeight());
          pullState = 2;
          header.setState(2);
          if (listener != null) {
            listener.onRefresh();
          }
          break;
      }
    }
  };

  /**
   * Starts a refresh from code: animates the header to its trigger height, then message 1, sent at
   * the same 400 ms, sets state 2 and calls onRefresh.
   */
  public void startRefresh() {
    int baseline, distance;

    if (customHeader != null) {
      baseline = customHeader.getCustomBaseHeight();
      distance = customHeader.getCustomHeight() - baseline;
    } else {
      int curHeight = header.getVisibleHeight();
      baseline = curHeight;
      distance = header.getTriggerHeight() - curHeight;
    }

    scrollPhase = 0;
    scroller.startScroll(0, baseline, 0, distance, 400);
    invalidate();
    handler.sendEmptyMessageDelayed(1, 400);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    if (lastY == -1) {
      lastY = event.getRawY();
    }

    switch (event.getActionMasked()) {
      case MotionEvent.ACTION_DOWN:
        lastY = event.getRawY();
        break;
      case MotionEvent.ACTION_POINTER_DOWN:
      case MotionEvent.ACTION_POINTER_UP:
        // A second finger going down or up resets the reference, so the next event gives a zero
        // delta instead of jumping by the distance between the fingers.
        lastY = -1;
        break;
      case MotionEvent.ACTION_MOVE:
        float deltaY = event.getRawY() - lastY;
        lastY = event.getRawY();
        // The header follows the finger only when the first row is at the top and there is a
        // custom header, a header already open or a downward move. Dividing by 1.8 adds
        // resistance, so a 90 px move changes the header by 50 px.
        if (getFirstVisiblePosition() == 0 && (customHeader!=null || header.getVisibleHeight()>0 || deltaY>0)) {
          moveHeader(deltaY / 1.8f);
          notifyScrollChanged();
        }
        break;
      // Up, cancel and any other action end the gesture.
      default:
        lastY = -1;
        // The custom header is added after the pull header, so it counts as the top when position
        // 1 is the first visible.
        if (getFirstVisiblePosition() == 0 ||
            (getFirstVisiblePosition() == 1 && customHeader != null)) {
          // A release past the trigger height starts a refresh unless one is running or refresh is
          // disabled; either way the header is then eased to its rest height.
          if (pullRefreshEnabled && pullState != 2 && header.isPulledEnough()) {
            pullState = 2;
            header.setState(2);
            if (listener != null) {
              listener.onRefresh();
            }
          }
          resetHeader();
        }
        break;
    }

    // The event always goes on to ListView, so normal scrolling continues alongside the header
    // changes.
    return super.onTouchEvent(event);
  }

  @Override
  public void computeScroll() {
    // While the scroller runs, each frame sets the header height and posts another invalidate to
    // reach the next frame.
    if (scroller.computeScrollOffset()) {
      if (scrollPhase == 0) {
        if (customHeader != null) {
          customHeader.setCustomHeight(scroller.getCurrY());
        } else {
          header.setVisiableHeight(scroller.getCurrY());
        }
      }
      postInvalidate();
      notifyScrollChanged();
    }
    super.computeScroll();
  }

  @Override
  public void setOnScrollListener(OnScrollListener l) {
    // Stores the caller's listener only; the list's real listener stays this object, which
    // forwards both callbacks after its own handling.
    scrollListener = l;
  }

  @Override
  public void onScrollStateChanged(AbsListView view, int scrollState) {
    // Load-more fires on the first idle state after the last row showed, and only with a listener,
    // no load running, the footer enabled and loading not finished. reachedBottom is cleared on
    // that idle state in every case.
    if (reachedBottom && scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
      if (listener != null && !loadingMore && footerEnabled && !loadFinished) {
        footer.setState(2);
        loadingMore = true;
        listener.onLoadMore();
      }
      reachedBottom = false;
    }
    if (scrollListener != null) {
      scrollListener.onScrollStateChanged(view, scrollState);
    }
  }

  @Override
  public void onScroll(AbsListView view, int firstVisibleItem,
                       int visibleItemCount, int totalItemCount) {
    // Example: first visible 17 with 3 visible out of 20 gives 17 + 3 = 20, so the last row is on
    // screen.
    if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > 0) {
      reachedBottom = true;
    }
    if (scrollListener != null) {
      scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
    }
  }

  public void setXListViewListener(XListViewListener l) {
    listener = l;
  }

  /**
   * @return 获取第一个内容view，即去除xheader和xfooter
   */
  public View getFirstItemView() {
    View view;
    // Looks at the first two children only: a header in slot 0 makes slot 1 the candidate, and a
    // footer there gives null.
    if (getChildAt(0) != null && !(getChildAt(0) instanceof XListViewHeader)) {
      view = getChildAt(0);
    } else {
      view = getChildAt(1);
    }
    if (view != null && view instanceof XListViewFooter) {
      view = null;
    }
    return view;
  }

  /**
   * onRefresh follows a release past the trigger or a call to startRefresh; onLoadMore follows an
   * idle stop at the bottom. stopRefresh and stopLoadMore end each one.
   */
  public interface XListViewListener {
    void onRefresh();

    void onLoadMore();
  }

  /**
   * Implementations are cast to View when added as a header.
   */
  public interface CustomHeaderView {
    int getCustomHeight();
    int getCustomBaseHeight();
    void setCustomHeight(int height);
  }

  /**
   * setState is called here with 0, 2 and 3; isRefreshing reports whether the finish after state 3
   * has gone far enough for the header to collapse.
   */
  public interface PullHeaderView {
    void setVisiableHeight(int height);
    int getVisibleHeight();
    void setState(int state);
    boolean isRefreshing();
    void setPullRefreshEnable(boolean enable);
    int getTriggerHeight();
    boolean isPulledEnough();
  }
}
