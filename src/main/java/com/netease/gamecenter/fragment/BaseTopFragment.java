package com.netease.gamecenter.fragment;

import unnamed.CallbackHub;

/**
 * Adds a CallbackHub of listeners. shouldRefresh is false and onLoadMore does nothing unless
 * overridden.
 */
public abstract class BaseTopFragment extends BaseFragment {

    protected CallbackHub observers = new CallbackHub();

    public BaseTopFragment() {
    }

    public void addListener(CallbackHub.Listener listener) {
        observers.addListener(listener);
    }

    public boolean hasNoObservers() {
        return observers.getListenerCount() == 0;
    }

    public boolean shouldRefresh() {
        return false;
    }

    public void onLoadMore() {
    }
}
