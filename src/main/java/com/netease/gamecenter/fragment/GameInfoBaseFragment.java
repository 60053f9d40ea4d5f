package com.netease.gamecenter.fragment;

public class GameInfoBaseFragment extends BaseFragment {
    public GameInfoBaseFragment() {
    }

    /**
     * No trace name by default; subclasses override this to supply their own.
     */
    @Override
    public String getTraceName() {
        return null;
    }

    /** True once the fragment left its activity, so a late reply must not touch its views. */
    protected boolean isInvalid() {
        return getActivity() == null || isDetached() || isRemoving();
    }
}
