/*
 * Base for fragments that adds a trace zone for screen tracking, a small event-listener list and a
 * destroyed flag. onCreate builds the zone from getTraceName and from the zone of the parent
 * fragment or the activity. onResume, onHiddenChanged and setUserVisibleHint call notifyVisible.
 * For subclasses whose isTrackable returns true, notifyVisible records a screen view when the
 * fragment is shown and user-visible. When a parent triggered it, notifyVisible also passes the
 * notice down to child BaseFragments.
 */
package com.netease.gamecenter.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import com.netease.ypw.android.business.activity.BaseActivity;
import com.netease.ypw.android.business.trace.TraceZone;
import com.trello.rxlifecycle.components.support.RxFragment;

import java.util.ArrayList;
import java.util.List;

import unnamed.EventListener;
import unnamed.Logger2;
import unnamed.PageTraceZones;
import unnamed.TraceManager;
import unnamed.TraceZoneProvider;

public abstract class BaseFragment extends RxFragment implements TraceZoneProvider {

    /**
     * True from onPause until the next onResume.
     */
    protected boolean isPaused = false;
    protected View rootView = null;
    private boolean destroyed = false;
    private TraceZone zone;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger2.d("BaseFragment", getClass().getSimpleName());
        initZone();
    }


    @Override
    public void onResume() {
        isPaused = false;
        super.onResume();
        // Passes false, so this fragment records its own visibility without notifying its
        // children.
        notifyVisible(false);
    }

    @Override
    public void onPause() {
        isPaused = true;
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyed = true;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only becoming shown triggers tracking; hiding does nothing.
        if (!hidden) {
            notifyVisible(true);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The zone is checked because the visibility hint can be set before onCreate has built the
        // zone.
        if (isVisibleToUser && getZone() != null) {
            notifyVisible(true);
        }
    }

    public boolean isDestroyed() {
        return destroyed;
    }


    /*
    ------------------- 消息相关 -----------------------
     */
    private java.util.List<EventListener> listeners;

    {
        // Instance initializer, so the list exists before any constructor body runs.
        listeners = new ArrayList<>();
    }

    public void addCallback(EventListener callback) {
        // A listener already in the list, by equals, is not added again.
        if (!listeners.contains(callback)) {
            listeners.add(callback);
        }
    }

    /**
     * Listeners are called in the order they were added, each with the same event code and
     * parameters.
     */
    protected void dispatchEvent(int event, Object... param) {
        for (EventListener callback: listeners) {
            callback.onEvent(event, param);
        }
    }

    /*
    ------------------- 统计相关 ----------------------
     */

    public boolean isTrackable() {
        return false;
    }

    protected void initZone() {
        // With no trace name the fragment takes its parent's zone as its own, so its screen is
        // traced under the parent; otherwise a new named zone is created beneath the parent.
        if (TextUtils.isEmpty(getTraceName())) {
            zone = resolveParentZone();
        } else {
            zone = PageTraceZones.createTraceZone(getTraceName(), resolveParentZone());
        }
    }

    protected void trackVisible() {
        // Both conditions are needed: not hidden and the user-visible hint set.
        if (!isHidden() && getUserVisibleHint()) {
            TraceManager.getInstance().traceScreen(zone);
        }
    }

    public void notifyVisible(boolean isFromParentNotify) {
        if (isTrackable()) {
            trackVisible();
            if (isFromParentNotify) {
                notifyChildren();
            }
        }
    }

    protected void notifyChildren() {
        // getFragments can return null. Only BaseFragment children are notified, each with true,
        // so the notice recurses through trackable descendants.
        List<Fragment> children = getChildFragmentManager().getFragments();
        if (children != null) {
            for (Fragment child : children) {
                if (child instanceof BaseFragment) {
                    ((BaseFragment) child).notifyVisible(true);
                }
            }
        }
    }

    @Override
    public TraceZone getZone() {
        return zone;
    }

    public String getTraceName() {
        return null;
    }


    public void resetZone() {
        initZone();
    }

    /**
     * A BaseFragment parent's zone takes precedence over the activity's; the result is null if
     * neither is a BaseFragment or BaseActivity.
     */
    private TraceZone resolveParentZone() {
        TraceZone parent;
        Fragment parentFragment = getParentFragment();
        if(parentFragment instanceof BaseFragment) {
            parent = ((BaseFragment)parentFragment).getZone();
        } else {
            if(getActivity() instanceof BaseActivity){
                parent = ((BaseActivity)getActivity()).getZone();
            } else {
                parent = null;
            }
        }
        return parent;
    }

}
