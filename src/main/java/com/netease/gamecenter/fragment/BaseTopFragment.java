/*
 * Extends BaseFragment with hooks for a top-level tab: a listener hub, refresh, load-more, tab
 * reselection and a ready listener. Each default does nothing or returns false, so subclasses
 * override only what they use.
 */
package com.netease.gamecenter.fragment;

import unnamed.CallbackHub;
import unnamed.FragmentReady;

public abstract class BaseTopFragment extends BaseFragment {

    protected CallbackHub observers = new CallbackHub();

    public BaseTopFragment() {
    }

    public void addListener(CallbackHub.Listener listener) {
        observers.addListener(listener);
    }

    /**
     * True when the hub has zero listeners.
     */
    public boolean hasNoObservers() {
        return observers.getListenerCount() == 0;
    }

    public boolean shouldRefresh() {
        return false;
    }

    public void onLoadMore() {
    }

    /**
     * Set through setReadyListener; null until then.
     */
    protected FragmentReady.Listener readyListener;

    /** A tab that answers true calls readyListener once its content shows; the bottom bar restyles then. */
    public boolean needsReadyListener() {
        return false;
    }

    public void setReadyListener(FragmentReady.Listener listener) {
        readyListener = listener;
    }

    public void onTabReselected() {
    }

    public void refresh() {
    }
}
