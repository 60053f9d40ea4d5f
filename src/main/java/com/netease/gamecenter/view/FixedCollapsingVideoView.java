/*
 * Gives CollapsingVideoView this app's own layouts, choosing the full-screen or the collapsing one
 * from the inherited fullScreen flag.
 */
package com.netease.gamecenter.view;

import android.content.Context;
import android.util.AttributeSet;

import com.netease.gamecenter.R;
import com.netease.ypw.android.business.view.CollapsingVideoView;

public class FixedCollapsingVideoView extends CollapsingVideoView {
    public FixedCollapsingVideoView(Context context, Boolean mIsFullScreen) {
        super(context, mIsFullScreen);
    }

    public FixedCollapsingVideoView(Context context) {
        super(context);
    }

    public FixedCollapsingVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getLayoutId() {
        // fullScreen is a superclass field, so the layout follows whatever value it holds when
        // getLayoutId is called.
        return fullScreen ? R.layout.video_full_screen : R.layout.view_collapsing_video;
    }
}
