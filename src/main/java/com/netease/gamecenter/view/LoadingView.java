package com.netease.gamecenter.view;

import android.content.Context;
import android.util.AttributeSet;

import unnamed.LoadingCallbacks;

/** The loading view as the older screens use it, with their listener types. */
public class LoadingView extends com.netease.ypw.android.business.view.LoadingView {

    public interface OnLoadListener extends LoadingCallbacks.LoadListener {
    }

    public interface OnRetryListener extends OnLoadListener {
    }

    public LoadingView(Context context) {
        super(context);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void show(boolean fullScreen) {
        startLoading(fullScreen);
    }
}
