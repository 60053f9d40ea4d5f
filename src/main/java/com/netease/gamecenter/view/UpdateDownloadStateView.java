/*
 * A DownloadStateView variant for updates. Both the pending and the downloading state show the
 * pause label with green/white text and an empty framed image in place of the progress layout. The
 * paused state reuses the parent's appearance but hides the progress layout.
 */
package com.netease.gamecenter.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.netease.gamecenter.R;

public class UpdateDownloadStateView extends DownloadStateView {
    public UpdateDownloadStateView(Context context) {
        super(context);
    }

    public UpdateDownloadStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UpdateDownloadStateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Only this three-argument constructor collapses `secondaryImage` to a 0×0, right-aligned
        // size. The other two constructors keep the parent's layout for it.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(0, 0, Gravity.RIGHT);
        secondaryImage.setLayoutParams(params);
    }

    @Override
    public void setPending() {
        // Identical to `setDownloading`, so pending and downloading look the same.
        primaryText.setText("暂停");
        primaryText.setTextColor(getResources().getColorStateList(R.color.text_green_white));
        primaryText.setBackgroundResource(getDefaultBackground());
        primaryImage.setVisibility(VISIBLE);
        primaryImage.setImageResource(R.drawable.shape_empty_color_8_radius_3dp);
        // INVISIBLE hides progress while keeping its layout space.
        progressLayout.setVisibility(INVISIBLE);
    }

    @Override
    public void setDownloading() {
        primaryText.setText("暂停");
        primaryText.setTextColor(getResources().getColorStateList(R.color.text_green_white));
        primaryText.setBackgroundResource(getDefaultBackground());
        primaryImage.setVisibility(VISIBLE);
        primaryImage.setImageResource(R.drawable.shape_empty_color_8_radius_3dp);
        progressLayout.setVisibility(INVISIBLE);
    }

    @Override
    public void setPaused() {
        super.setPaused();
        // Runs after `super.setPaused()`, so this hide overrides whatever visibility the parent
        // set.
        progressLayout.setVisibility(INVISIBLE);
    }
}
