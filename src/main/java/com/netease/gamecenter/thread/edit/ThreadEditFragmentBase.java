/*
 * Base for the pages of the thread editor. Each subclass reports to its host through a Callback
 * set with setCallback, and must handle back presses, the onLoadMore hook and title hints. reload
 * and onTitleChanged do nothing by default, and getEditorConfig returns null. Every lifecycle
 * override calls super first and then logs the concrete class name with the stage.
 */
package com.netease.gamecenter.thread.edit;

import com.netease.gamecenter.fragment.BaseFragment;

import unnamed.RichImageContract;
import unnamed.Logger2;

public abstract class ThreadEditFragmentBase extends BaseFragment {
    /**
     * Null until setCallback runs, so subclasses must check it before each use.
     */
    protected Callback currentCallback;

    public interface Callback {
        void onNext();

        void onGroupChanged(int groupId, boolean isRecommend);

        void showToast(String msg);

        void setActionBarTitle(String message);

        void setActionEnabled(String text, boolean enable);
    }

    public void setCallback(Callback subTabCallback) {
        currentCallback = subTabCallback;
    }

    /**
     * Subclasses decide what the returned flag means to the host. ThreadEditFragmentGroup always
     * returns true.
     */
    public abstract boolean handleBack(boolean isNewPost);

    public abstract void onLoadMore();

    public void reload() {

    }

    public abstract void updateTitleHint();

    public RichImageContract.View2 getEditorConfig() {
        return null;
    }

    public void onTitleChanged(String title) {
        //do nothing
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger2.logPlain(getClass().toString() + " onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger2.logPlain(getClass().toString() + " onPause");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger2.logPlain(getClass().toString() + " onDestroy");
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger2.logPlain(getClass().toString() + " onStart");
    }

    @Override
    public void onStop() {
        super.onStop();
        Logger2.logPlain(getClass().toString() + " onStop");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logger2.logPlain(getClass().toString() + " onDestroyView");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Logger2.logPlain(getClass().toString() + " onDetach");
    }

}
