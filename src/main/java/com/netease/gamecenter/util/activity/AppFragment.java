/*
 * Headless platform fragment that runs one startActivityForResult on behalf of a stored request.
 * setPendingRequest must be called before the fragment is attached, because onAttach launches the
 * request's intent. The result is published through ActivityResultHelper under the request's own
 * code, and the fragment then detaches itself.
 */
package com.netease.gamecenter.util.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;

import unnamed.ActivityResultHelper;
import unnamed.IntentRequest;
import unnamed.IntentResult;

public class AppFragment extends Fragment {
    IntentRequest pendingRequest;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // pendingRequest is null if this fragment was recreated after the request started. Its
        // requestCode is read before the field is cleared.
        if (pendingRequest != null) {
            ActivityResultHelper.publishResult(new IntentResult(data, pendingRequest.requestCode));
        }
        pendingRequest = null;
        // Detaching after publishing removes this helper from the activity; getActivity() must
        // still be non-null here.
        getActivity().getFragmentManager().beginTransaction().detach(this).commit();
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (pendingRequest != null) {
            // The platform request code is always 0; the caller's real code travels in
            // pendingRequest and is attached to the result in onActivityResult.
            startActivityForResult(pendingRequest.intent, 0);
        }
    }

    public void setPendingRequest(IntentRequest pendingRequest) {
        this.pendingRequest = pendingRequest;
    }
}
