/*
 * A list view that reads swipe settings from layout attributes, hands them to a SwipeTouchListener
 * that it installs as its own touch and scroll listener, and decides in onInterceptTouchEvent
 * whether a gesture goes to row swiping or to normal vertical scrolling. The swipeState field
 * carries that decision across the events of one gesture. It is cleared on ACTION_DOWN, and
 * updateSwipeState sets it on ACTION_MOVE once movement passes the touch slop. The many public
 * item methods forward to an optional SwipeListViewListener and do nothing without one. A data-set
 * observer stays on the current adapter while the view is attached, and each data change refreshes
 * the layout and resets the touch listener's items.
 */
package com.fortysevendeg.swipelistview;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewConfigurationCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.netease.gamecenter.view.XListView;

import unnamed.SwipeListViewListener;
import unnamed.SwipeTouchListener;

public class CustomSwipeListView extends XListView {
	/**
	 * Once the value is 1, onInterceptTouchEvent passes every event straight to the touch listener
	 * before its switch runs, so ACTION_DOWN and ACTION_CANCEL no longer clear it. Only resetState
	 * returns it to 0.
	 */
	private int swipeState = 0;//0:不拦截全部,1:拦截左右滑动 2:拦截上下滑动
	
	private SwipeTouchListener touchListener;
	
	private SwipeListViewListener swipeListViewListener;
	
	/**
	 * Zero means no id was found yet. readAttributes either fills in both ids or throws.
	 */
	int frontViewId = 0;
	
	int backViewId = 0;

	/**
	 * This is the reference point for slop checks. It is set on ACTION_DOWN and moved each time
	 * the slop is exceeded, so distance is measured from the last crossing, not from the first
	 * touch.
	 */
	private float downX;
	
	private float downY;
	
	/**
	 * This is the scaled paging touch slop in pixels, used by updateSwipeState.
	 */
	private int touchSlop;
	
	/**
	 * Together with observerRegistered, this keeps register and unregister calls paired.
	 * DataSetObservable throws IllegalStateException on a double registration or on unregistering
	 * an observer that was never registered.
	 */
	private ListAdapter observedAdapter;
	
	private boolean observerRegistered;
	
	/**
	 * On each data change, the SwipeListViewListener is asked to refresh its layout first, and
	 * then the touch listener drops its per-row state.
	 */
	private final DataSetObserver dataSetObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			super.onChanged();
			refreshLayout();
			touchListener.resetItems();
		}
	};
	
    /**
     * Both constructors end in readAttributes, which creates touchListener. Every method that uses
     * touchListener relies on construction through one of them.
     */
    public CustomSwipeListView(Context context, AttributeSet attrs) {
    	super(context, attrs);
    	readAttributes(attrs);
    }
    
    public CustomSwipeListView(Context context, AttributeSet attrs, int defStyle) {
    	super(context, attrs, defStyle);
    	readAttributes(attrs);
    }
    
    /**
     * Settings are read from the SwipeListView styleable. Any attribute not given keeps the default
     * set above.
     */
    private void readAttributes(AttributeSet attrs) {
    	
    	// These are the defaults used when attrs is null or an attribute is absent. An animTime of
    	// 0 leaves the touch listener's own animation time, because it is only applied when
    	// greater than 0.
    	float leftOffset = 0;
		float rightOffset = 0;
		int action = 0;
		boolean anim = true;
		boolean openPress = true;
		long animTime = 0;
		int drawer = 1;
		int choiceChanged = 0;
		int swipeLeftDrawable = 0;
    	int swipeRightDrawable = 0;

		if (attrs != null) {
			TypedArray styled = getContext().obtainStyledAttributes(attrs, R.styleable.SwipeListView);
			drawer = styled.getInt(R.styleable.SwipeListView_swipeMode, 1);
			choiceChanged = styled.getInt(R.styleable.SwipeListView_swipeChoiceMode, 0);
			action = styled.getInt(R.styleable.SwipeListView_swipeAction, 0);
			leftOffset = styled.getDimension(R.styleable.SwipeListView_swipeOffsetLeft, 0);
			rightOffset = styled.getDimension(R.styleable.SwipeListView_swipeOffsetRight, 0);
			openPress = styled.getBoolean(R.styleable.SwipeListView_swipeOpenOnLongPress, true);
			animTime = styled.getInteger(R.styleable.SwipeListView_swipeAnimationTime, 0);
			// Despite its name, anim holds the close-all-items-on-list-move flag.
			anim = styled.getBoolean(R.styleable.SwipeListView_swipeCloseAllItemsWhenMoveList, true);
            swipeLeftDrawable = styled.getResourceId(R.styleable.SwipeListView_swipeDrawableLeft, 0);
			swipeRightDrawable = styled.getResourceId(R.styleable.SwipeListView_swipeDrawableRight, 0);

			frontViewId = styled.getResourceId(R.styleable.SwipeListView_swipeFrontView, 0);
	    	backViewId = styled.getResourceId(R.styleable.SwipeListView_swipeBackView, 0);
	    	
			// The TypedArray must not be read after recycle, so all values are copied out first.
			styled.recycle();
		}
		
		// If either id is missing, both are replaced by lookups by name. For example, a front id
		// from attributes with a back id of 0 gets overwritten by the swipelist_frontview lookup.
		if (frontViewId == 0 || backViewId == 0) {
			frontViewId = getContext().getResources().getIdentifier("swipelist_frontview", "id", getContext().getPackageName());
			backViewId = getContext().getResources().getIdentifier("swipelist_backview", "id", getContext().getPackageName());
			
			// Inflation fails here when neither the attributes nor the named ids supply both
			// views.
			if (frontViewId == 0 || backViewId == 0) {
				throw new RuntimeException(
					String.format("You forgot the attributes swipeFrontView or swipeBackView. You can add this attributes or use '%s' and '%s' identifiers", "swipelist_frontview", "swipelist_backview"));
			}
		}
		
		final ViewConfiguration configuration = ViewConfiguration.get(getContext());
		this.touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(configuration);

		touchListener = new SwipeTouchListener(this, frontViewId, backViewId);
		if (animTime > 0) touchListener.setAnimationTime(animTime);
		touchListener.setRightOffset(rightOffset);
		touchListener.setLeftOffset(leftOffset);
		// The value from swipeChoiceMode becomes the left swipe action, and swipeAction becomes
		// the right swipe action.
		touchListener.setSwipeActionLeft(choiceChanged);
		touchListener.setSwipeActionRight(action);
		touchListener.setSwipeMode(drawer);
		touchListener.setSwipeClosesAllItemsWhenListMoves(anim);
		touchListener.setSwipeOpenOnLongPress(openPress);
        touchListener.setSwipeLeftDrawable(swipeLeftDrawable);
		touchListener.setSwipeRightDrawable(swipeRightDrawable);
		// The touch listener gets touches both through this listener and through the direct calls
		// in onInterceptTouchEvent.
		setOnTouchListener(touchListener);
		setOnScrollListener(touchListener.makeScrollListener());
	}
    
	/**
	 * The order matters here. The old observer is unregistered while observedAdapter still points
	 * at the old adapter, and only then is the new adapter stored. A null adapter leaves nothing
	 * registered.
	 */
	@Override
    public void setAdapter(ListAdapter adapter) {
    	super.setAdapter(adapter);
		touchListener.resetItems();
		unregisterDataObserver();
		observedAdapter = adapter;
    	if (adapter != null) {
	    	adapter.registerDataSetObserver(dataSetObserver);
	    	observerRegistered = true;
    	}
    }

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// This re-registers after onDetachedFromWindow removed the observer. The flag prevents a
		// second registration when setAdapter already registered it.
		if (observedAdapter != null && !observerRegistered) {
			observedAdapter.registerDataSetObserver(dataSetObserver);
			observerRegistered = true;
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Unregistering on detach stops a detached view from being refreshed by adapter changes.
		unregisterDataObserver();
		super.onDetachedFromWindow();
	}

	private void unregisterDataObserver() {
		// observerRegistered is only true with a non-null observedAdapter, so the dereference
		// needs no null check.
		if (observerRegistered) {
			observedAdapter.unregisterDataSetObserver(dataSetObserver);
			observerRegistered = false;
		}
	}
	
	/**
	 * This and the methods below only forward to swipeListViewListener. They are silent when no
	 * listener is set, and the per-position ones also skip ListView.INVALID_POSITION.
	 */
	public void dismissItems(int[] position) {
		if (swipeListViewListener != null) {
			swipeListViewListener.onDismissItems(position);
		}
	}
	
	public void onStartOpen(int position, int action, boolean right) {
		if (swipeListViewListener != null && position != ListView.INVALID_POSITION) {
			swipeListViewListener.onStartOpen(position, action, right);
		}
	}
	
    public void openItem(int position, boolean anim) {
    	if (swipeListViewListener != null && position != ListView.INVALID_POSITION) {
			swipeListViewListener.onOpenItem(position, anim);
		}
	}
	
    public void closeItem(int position) {
    	if (swipeListViewListener != null && position != ListView.INVALID_POSITION) {
			swipeListViewListener.onCloseItem(position);
		}
	}
    
    public void setItemClosed(int position, boolean anim) {
    	if (swipeListViewListener != null && position != ListView.INVALID_POSITION) {
			swipeListViewListener.onItemClosed(position, anim);
		}
    }
    
    public void setItemOpened(int position, boolean anim) {
    	if (swipeListViewListener != null && position != ListView.INVALID_POSITION) {
			swipeListViewListener.onItemOpened(position, anim);
		}
    }
    
    public void setItemSelected(int position, boolean selected) {
    	if (swipeListViewListener != null && position != ListView.INVALID_POSITION) {
			swipeListViewListener.onItemSelected(position, selected);
		}
    }
    
    public void dismissItem(int position) {
    	if (swipeListViewListener != null && position != ListView.INVALID_POSITION) {
			swipeListViewListener.onDismissItem(position);
		}
    }
    
    public void setItemChoice(int position, boolean anim) {
    	if (swipeListViewListener != null && position != ListView.INVALID_POSITION) {
			swipeListViewListener.onItemChoice(position, anim);
		}
    }
    
    public void closeAllItems() {
    	if (swipeListViewListener != null) {
			swipeListViewListener.onCloseAllItems();
		}
    }
    
    public void openAllItems() {
    	if (swipeListViewListener != null) {
			swipeListViewListener.onOpenAllItems();
		}
    }
    
    public void resetAllItems() {
    	if (swipeListViewListener != null) {
			swipeListViewListener.onResetAllItems();
		}
    }
    
    public void choiceAllItems() {
    	if (swipeListViewListener != null) {
			swipeListViewListener.onChoiceAllItems();
		}
    }
    
    /**
     * This is called from the data-set observer on every adapter change.
     */
    protected void refreshLayout() {
    	if (swipeListViewListener != null) {
			swipeListViewListener.onRefreshLayout();
		}
	}
    
    public void setItemOffset(int position, float offset) {
		if (swipeListViewListener != null && position != ListView.INVALID_POSITION) {
			swipeListViewListener.onItemOffset(position, offset);
		}
	}
    
    /**
     * Returns the listener's state for the row, or INVALID_POSITION
     */
    public int getItemState(int position) {
    	// With no listener, or with INVALID_POSITION, the result is INVALID_POSITION (-1), so
    	// callers cannot tell the two cases apart.
    	if (swipeListViewListener != null && position != ListView.INVALID_POSITION) {
			return swipeListViewListener.getItemState(position);
    	}
    	return INVALID_POSITION;
	}
    
    public void setSwipeListViewListener(SwipeListViewListener onItemScrollListener) {
    	// Passing null turns off all the forwarding methods.
    	swipeListViewListener = onItemScrollListener;
	}
    
    /**
     * Resets the state of this SwipeListView
     */
    public void resetState() {
    	// This is the only way out of the horizontal-swipe state 1.
    	this.swipeState = 0;
    }
    
    /**
	 * Set the right offset
	 */
	public void setOffsetRight(float offsetRight) {
		// This setter and the ones below change the live touch listener, so they take effect on
		// the next gesture.
		touchListener.setRightOffset(offsetRight);
	}

	/**
	 * Set the left offset
	 */
	public void setOffsetLeft(float offsetLeft) {
		touchListener.setLeftOffset(offsetLeft);
	}

	/**
	 * Set if all item opened will be close when the user move ListView
	 */
	public void setSwipeCloseAllItemsWhenMoveList(boolean swipeCloseAllItemsWhenMoveList) {
		touchListener.setSwipeClosesAllItemsWhenListMoves(swipeCloseAllItemsWhenMoveList);
	}

	/**
	 * Set if the user can open an item with long press on cell
	 */
	public void setSwipeOpenOnLongPress(boolean swipeOpenOnLongPress) {
		touchListener.setSwipeOpenOnLongPress(swipeOpenOnLongPress);
	}

	/**
	 * Set the swipe mode
	 */
	public void setSwipeMode(int swipeMode) {
		touchListener.setSwipeMode(swipeMode);
	}

	/**
	 * Set action on left
	 */
	public void setSwipeActionLeft(int swipeActionLeft) {
		touchListener.setSwipeActionLeft(swipeActionLeft);
	}

	/**
	 * Set action on right
	 */
	public void setSwipeActionRight(int swipeActionRight) {
		touchListener.setSwipeActionRight(swipeActionRight);
	}

	/**
	 * Set animation time when the user drop the cell
	 */
	public void setAnimationTime(long animationTime) {
		touchListener.setAnimationTime(animationTime);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// The masked action strips the pointer index, so secondary-pointer events fall to the
		// default branch.
		final int action = MotionEventCompat.getActionMasked(ev);
		
		final float x = ev.getX();
		final float y = ev.getY();

		// When the view or swiping is disabled, interception is left entirely to the superclass.
		if (isEnabled() && touchListener.isSwipeEnabled()) {

            // With a horizontal swipe locked in, the touch listener both handles the event and
            // decides whether to intercept it.
            if(swipeState == 1) {
                return touchListener.onTouch(
                        CustomSwipeListView.this, ev);
            }
            switch (action) {
			case MotionEvent.ACTION_DOWN: {
                // Calling the superclass lets the list record the down event for its own scroll
                // tracking. Returning false keeps the children receiving the gesture.
                super.onInterceptTouchEvent(ev);
                touchListener.onTouch(CustomSwipeListView.this, ev);
                swipeState = 0;
                downX = x;
				downY = y;
                return false;
			}
			case MotionEvent.ACTION_UP: {
                touchListener.onTouch(CustomSwipeListView.this, ev);
                // The list intercepts only when the gesture was judged vertical.
                return swipeState == 2;
			}
			case MotionEvent.ACTION_MOVE: {
                updateSwipeState(x, y);
                // Returning true once swipeState is 2 hands the rest of the gesture to the list's
                // onTouchEvent for scrolling. When the state turns 1, this move is not
                // intercepted, but later events go through the first branch.
                return swipeState == 2;
            }
			case MotionEvent.ACTION_CANCEL: {
                swipeState = 0;
				break;
			}
				default:
					break;
			}
		}
		return super.onInterceptTouchEvent(ev);
	}
	
	/**
	 * Here is an example with a slop of 16 and a down point of (100,200). A move to (130,205)
	 * gives xDiff 30 and yDiff 5, so the state becomes 1 and the reference point becomes
	 * (130,205). Because the y check runs second, movement past the slop on both axes ends in
	 * state 2.
	 */
	private void updateSwipeState(float x, float y) {
		// The cast truncates the distance, so 16.9 px becomes 16, which does not exceed a slop of
		// 16.
		final int xDiff = (int) Math.abs(x - downX);
		final int yDiff = (int) Math.abs(y - downY);
		final int slop = touchSlop;
		
		final boolean xMoved = xDiff > slop;
		final boolean yMoved = yDiff > slop;
		
		if (xMoved) {
			swipeState = 1;
			downX = x;
			downY = y;
		}
		
		if(yMoved) {
			swipeState = 2;
			downX = x;
			downY = y;
		}
	}
}
