/*
 * Keeps every tab label in the app's default font: after each add through either overridden
 * addTab, the whole view tree under the layout is walked and each TextView found gets AppContext's
 * defaultFont.
 */
package com.netease.gamecenter.view;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.gamecenter.AppContext;

public class KzTabLayout extends TabLayout {
    public KzTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public KzTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KzTabLayout(Context context) {
        super(context);
    }

    @Override
    public void addTab(Tab tab, boolean updateIndicator) {
        super.addTab(tab, updateIndicator);
        applyTypeface(this);
    }

    @Override
    public void addTab(Tab tab, int position, boolean setSelected) {
        super.addTab(tab, position, setSelected);
        applyTypeface(this);
    }

    /**
     * Depth-first walk that descends into every ViewGroup and skips other views; tabs added
     * earlier are visited again on each add, so the work grows with the number of tabs.
     */
    private void applyTypeface(ViewGroup layout) {
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            if (child instanceof TextView) {
                ((TextView) child).setTypeface(AppContext.getInstance().defaultFont);
            } else if (child instanceof ViewGroup) {
                applyTypeface((ViewGroup) child);
            }
        }
    }
}
