/*
 * Measures each adapter item at its natural size and fixes the list's width to the largest of
 * these plus the left and right padding. The height spec is passed through unchanged.
 */
package com.netease.ypw.android.business.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * Custom {@link ListView} for use in dialog, as wide as its widest item.
 */
public class DialogListView extends ListView {
    public DialogListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// For example, items 120, 200 and 150 px wide with 16 px of padding on each side give an
		// exact width of 232; an empty adapter gives just the padding.
		super.onMeasure(View.MeasureSpec.makeMeasureSpec(measureMaxItemWidth() + getPaddingLeft()+getPaddingRight(),View.MeasureSpec.EXACTLY), heightMeasureSpec);
	}
    
    public int measureMaxItemWidth(){
    	View itemView = null;
    	int maxWidth = 0;
    	for(int position = 0; position < getAdapter().getCount(); position++){
    		// The previous item view is passed back as convertView, so adapters that reuse it
    		// measure with one view for the whole pass.
    		itemView = getAdapter().getView(position, itemView, this);
    		// Zero specs are UNSPECIFIED, which lets each item report its natural width.
    		itemView.measure(0, 0);
    		if(itemView.getMeasuredWidth() > maxWidth){
    			maxWidth = itemView.getMeasuredWidth();
    		}
    	}
    	return maxWidth;
    }
}
