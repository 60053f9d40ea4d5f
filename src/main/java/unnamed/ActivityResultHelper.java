/*
 * Starts an activity for its result through a fragment and hands the result back as an Observable.
 * builder picks the support or platform fragment manager from the context and opens a transaction.
 * The Builder collects extras, and startForResult adds them to the intent, commits a fragment
 * holding the pending request, and returns a filtered view of one static subject. publishResult
 * pushes each IntentResult into that subject, and each pending Observable keeps only results whose
 * request code matches its own. The subject replays nothing, so a result published before a
 * subscriber exists never reaches that subscriber.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.netease.gamecenter.util.activity.AppFragment;
import com.netease.gamecenter.util.activity.V4Fragment;

import java.io.Serializable;

import rx.Observable;
import rx.functions.Func1;
import rx.subjects.PublishSubject;

public class ActivityResultHelper {
    /**
     * Shared by every builder and caller in the process; it emits only to subscribers present when
     * publishResult runs, so results are not buffered.
     */
    static PublishSubject<IntentResult> resultSubject = PublishSubject.create();
    /**
     * Holds one open fragment transaction and the extras for the intent. The transaction is
     * committed in startForResult, and a committed transaction cannot be committed again, so a
     * builder serves a single call.
     */
    public static class Builder {
        boolean useSupport;
        FragmentTransaction activityTransaction;
        android.support.v4.app.FragmentTransaction supportTransaction;
        Bundle extras = new Bundle();
        /**
         * When false, results whose intent is null are dropped, so an activity that returns no
         * data intent produces no emission.
         */
        boolean allowAnyResult = false;

        @SuppressLint("CommitTransaction")
        private Builder(Activity activity) {
            this.activityTransaction = activity.getFragmentManager().beginTransaction();
        }

        @SuppressLint("CommitTransaction")
        private Builder(FragmentActivity activity) {
            this.useSupport = true;
            this.supportTransaction = activity.getSupportFragmentManager().beginTransaction();
        }

        private Builder() {

        }

        /**
         * Throws on a null intent. The fragment transaction is committed during this call, not on
         * subscription, so subscribe right away to avoid missing the result.
         */
        public Observable<Intent> startForResult(Intent intent) {
            if (intent == null) {
                throw new RuntimeException("intent can not be null");
            }
            // Extras set through the put methods are merged in here and overwrite extras of the
            // same name already on the intent.
            intent.putExtras(extras);
            // The intent's hash code serves as the request code, and the filter below compares it
            // with IntentResult.requestCode. Whatever publishes the result must therefore echo
            // this same value.
            final IntentRequest request = new IntentRequest(intent, intent.hashCode());
            if (this.useSupport) {
                V4Fragment fragment = new V4Fragment();
                fragment.setPendingRequest(request);
                // Replaces whatever fills the activity's content view with the fragment.
                // commitAllowingStateLoss lets this run even after the activity state was saved,
                // but the commit can then be lost if the activity is restored.
                supportTransaction.replace(android.R.id.content, fragment).commitAllowingStateLoss();
                this.supportTransaction = null;
            } else {
                AppFragment fragment = new AppFragment();
                fragment.setPendingRequest(request);
                activityTransaction.replace(android.R.id.content, fragment).commitAllowingStateLoss();
                this.supportTransaction = null;
            }

            // Each subscriber filters the shared stream first by request code, so concurrent
            // requests do not see each other's results, and then by the null-intent rule.
            return resultSubject
                    .filter(new Func1<IntentResult, Boolean>() {
                        @Override
                        public Boolean call(IntentResult intentResult) {
                            return request.requestCode == intentResult.requestCode;
                        }
                    })
                    .filter(new Func1<IntentResult, Boolean>() {
                        @Override
                        public Boolean call(IntentResult intentResult) {
                            // Equivalent to allowAnyResult || intentResult.intent != null.
                            return allowAnyResult
                                    ? true
                                    : (!allowAnyResult && intentResult.intent != null);
                        }
                    })
                    .map(new Func1<IntentResult, Intent>() {
                        @Override
                        public Intent call(IntentResult intentResult) {
                            return intentResult.intent;
                        }
                    });
        }

        public Builder putBoolean(String key, boolean value) {
            extras.putBoolean(key, value);
            return this;
        }

        public Builder putInt(String key, int value) {
            extras.putInt(key, value);
            return this;
        }

        public Builder putString(String key, String value) {
            extras.putString(key, value);
            return this;
        }

        public Builder putSerializable(String key, Serializable value) {
            extras.putSerializable(key, value);
            return this;
        }
    }

    /**
     * FragmentActivity is tested first because it is also an Activity; testing Activity first
     * would never pick the support manager. Any other Context, such as an application context,
     * throws.
     */
    public static Builder builder(Context context) {
        if (context instanceof FragmentActivity) {
            return new Builder((FragmentActivity) context);
        }
        if (context instanceof Activity) {
            return new Builder((Activity) context);
        }
        throw new RuntimeException("context must be activity or fragment");
    }

    /**
     * Emits synchronously to every current subscriber, and each subscriber's filter decides
     * whether the result is its own.
     */
    public static void publishResult(IntentResult result) {
        resultSubject.onNext(result);
    }
}
