/*
 * Section header inflated from a layout, with setters for the title text, a numeric count and the
 * visibility of an arrow view.
 */
package com.netease.gamecenter.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.gamecenter.R;

public class SectionTitleView extends LinearLayout {
    public SectionTitleView(Context context) {
        super(context);
        initView(context);
    }

    public SectionTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SectionTitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private TextView titleView;
    private TextView countView;
    private View arrowView;
    
    /**
     * Inflates into this layout itself and caches the three child views. The setters rely on the
     * layout containing these ids, since findViewById gives null for a missing one.
     */
    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.section_title_view, this);
        titleView = (TextView) findViewById(R.id.section_title_view_title);
        countView = (TextView) findViewById(R.id.section_title_view_count);
        arrowView = findViewById(R.id.section_title_view_arrow);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setCount(int count) {
        // The int is turned into a string first, because setText with an int would be read as a
        // string resource id.
        countView.setText(String.valueOf(count));
    }

    public void setArrowVisible(boolean shown) {
        if (shown) {
            arrowView.setVisibility(View.GONE);
        }else {
            arrowView.setVisibility(View.VISIBLE);
        }
    }
}
