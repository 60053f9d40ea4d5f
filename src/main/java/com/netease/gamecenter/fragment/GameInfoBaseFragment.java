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
}
