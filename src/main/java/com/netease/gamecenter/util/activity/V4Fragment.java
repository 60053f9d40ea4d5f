/*
 * Support-library counterpart of AppFragment. Attaching with a pending request starts that
 * request's intent for a result. When the result comes back, it is published through
 * ActivityResultHelper with the request's own code, and the fragment detaches itself through the
 * support fragment manager.
 */
package com.netease.gamecenter.util.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import unnamed.ActivityResultHelper;
import unnamed.IntentRequest;
import unnamed.IntentResult;

public class V4Fragment extends Fragment {
    IntentRequest pendingRequest;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // pendingRequest is null here if the fragment was recreated. Its requestCode is read
        // before the field is cleared.
        if (pendingRequest != null) {
            ActivityResultHelper.publishResult(new IntentResult(data, pendingRequest.requestCode));
        }
        pendingRequest = null;
        // Uses the support fragment manager, matching how this fragment was added; getActivity()
        // must be non-null at this point.
        getActivity().getSupportFragmentManager().beginTransaction().detach(this).commit();
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (pendingRequest != null) {
            // Always requests with code 0, so any caller's distinction between requests comes from
            // pendingRequest.requestCode, not from this value.
            startActivityForResult(pendingRequest.intent, 0);
        }
    }

    public void setPendingRequest(IntentRequest pendingRequest) {
        this.pendingRequest = pendingRequest;
    }
}
