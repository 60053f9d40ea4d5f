package com.netease.gamecenter.fragment;

import java.util.ArrayList;
import java.util.List;

import retrofit.Call;
import retrofit.Callback;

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

    private final List<Call<?>> calls = new ArrayList<>();

    /** Sends a Call-based request; requests still pending when the fragment is destroyed are cancelled. */
    public <T> void enqueue(Call<T> call, Callback<T> callback) {
        calls.add(call);
        call.enqueue(callback);
    }

    @Override
    public void onDestroy() {
        for (Call<?> call : calls) call.cancel();
        calls.clear();
        super.onDestroy();
    }

    /** True once the fragment left its activity, so a late reply must not touch its views. */
    protected boolean isInvalid() {
        return getActivity() == null || isDetached() || isRemoving();
    }
}
