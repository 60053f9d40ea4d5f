/*
 * Splits the requested permissions into those already granted and those missing. Granted ones are
 * emitted first as ready results. Missing ones are asked through a new RequestFragment added to
 * the activity at once. Its ReplaySubject emits the system's answers and completes, and the
 * fragment then removes itself. request folds the per-permission results into one Boolean.
 */
package unnamed;

import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.functions.Func1;
import rx.subjects.ReplaySubject;

/**
 * Runtime permissions as Observables. Granted permissions answer at once; the others are asked
 * through a headless fragment that passes on the user's answer.
 */
public class PermissionRequester {
    private final FragmentActivity activity;

    public PermissionRequester(FragmentActivity activity) {
        this.activity = activity;
    }

    public boolean isGranted(String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * One result per permission, those already granted first.
     */
    public Observable<PermissionResult> requestEach(String... permissions) {
        List<PermissionResult> granted = new ArrayList<>();
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (isGranted(permission)) {
                granted.add(new PermissionResult(permission, true));
            } else {
                missing.add(permission);
            }
        }
        // With nothing missing, no fragment is added and the stream completes right after the
        // granted results.
        Observable<PermissionResult> asked = Observable.empty();
        if (!missing.isEmpty()) {
            RequestFragment fragment = new RequestFragment();
            // commitNow attaches the fragment before requestPermissions is called, which fails on
            // a fragment not attached to an activity.
            activity.getSupportFragmentManager().beginTransaction().add(fragment, "permission_requester").commitNow();
            fragment.requestPermissions(missing.toArray(new String[missing.size()]), 1);
            // A ReplaySubject keeps answers that arrive before anyone subscribes and hands them to
            // later subscribers.
            asked = fragment.results;
        }
        return Observable.from(granted).concatWith(asked);
    }

    /**
     * True only when every permission is granted.
     */
    public Observable<Boolean> request(String... permissions) {
        // all emits false at the first denial and true only after every result was granted; with
        // no permissions at all it emits true.
        return requestEach(permissions).all(new Func1<PermissionResult, Boolean>() {
            @Override
            public Boolean call(PermissionResult result) {
                return result.granted;
            }
        });
    }

    public static class RequestFragment extends Fragment {
        final ReplaySubject<PermissionResult> results = ReplaySubject.create();

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            for (int i = 0; i < permissions.length; i++) {
                results.onNext(new PermissionResult(permissions[i], grantResults[i] == PackageManager.PERMISSION_GRANTED));
            }
            results.onCompleted();
            // commitAllowingStateLoss lets the removal go through even if the activity has already
            // saved its state.
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
