/*
 * A ListView that takes the full height of its items instead of scrolling within a bounded height.
 * onMeasure offers the list an almost unbounded AT_MOST height. setAdapter also adds up item and
 * divider heights and writes the total into the layout params.
 */
package com.netease.gamecenter.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

public class WrapContentListView extends ListView {

    public WrapContentListView(Context context) {
        super(context);
    }

    public WrapContentListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WrapContentListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // MeasureSpec keeps the size in its low 30 bits, so MAX_VALUE >> 2 is the largest size
        // that does not spill into the mode bits.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        setHeightWrapContent();
    }

    /**
     * Layout params must already exist here. Example: 3 items of 50 px with 2 px dividers give 150
     * + 2 * 2 = 154; an empty adapter gives 0 because of the max.
     */
    public void setHeightWrapContent() {
        ListAdapter adapter = getAdapter();
        if (adapter != null) {
            int totalHeight = 0;
            for (int i = 0; i < adapter.getCount(); i++) {
                View listItem = adapter.getView(i, null, this);
                // measure(0, 0) measures each row with UNSPECIFIED width and height, not the
                // list's real width.
                listItem.measure(0, 0);
                totalHeight += listItem.getMeasuredHeight();
            }
            ViewGroup.LayoutParams params = getLayoutParams();
            params.height = totalHeight + (getDividerHeight() * Math.max(0, adapter.getCount() - 1));
            setLayoutParams(params);
        }
    }

}
