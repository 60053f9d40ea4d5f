/*
 * Tracks and controls the soft keyboard. addKeyboardListener guesses on each global layout whether
 * the keyboard is showing, from how much of the root view falls outside the visible window frame,
 * and reports only changes. showKeyboard focuses a view, then asks the input method to show after
 * a short delay on the main thread. hideKeyboard closes the keyboard for the view's window.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class KeyboardUtils {

    public interface KeyboardStateListener {
        void onKeyboardStateChanged(boolean show);
    }

    public static void addKeyboardListener(Activity activity, final KeyboardStateListener keyboardListener) {
        // The listener is attached to the first child of the content frame, so the activity's
        // content view must already be set, or getChildAt(0) returns null.
        ViewGroup contentView = (ViewGroup) activity.findViewById(android.R.id.content);
        final View view = contentView.getChildAt(0);

        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private final int baseThreshold = 100;
            // The threshold in dp is 148 on API 21 and later and 100 on older levels.
            private final int thresholdDp = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? 48 + baseThreshold : baseThreshold;
            private final Rect visibleFrame = new Rect();
            // Starts false, so a keyboard that is already hidden at the first layout is not
            // reported; only later transitions reach the listener.
            private boolean lastKeyboardShown;

            @Override
            public void onGlobalLayout() {
                // Converted on each layout using the current display metrics; for example, 148 dp
                // at density 3.0 is 444 px.
                int thresholdPxl = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, thresholdDp,
                        view.getResources().getDisplayMetrics());
                view.getWindowVisibleDisplayFrame(visibleFrame);
                // Root height minus visible frame height is the covered height. With a 2000 px
                // root and a 1300 px frame the difference is 700, which is at least 444, so the
                // keyboard counts as shown.
                int heightDiff = view.getRootView().getHeight() - (visibleFrame.bottom - visibleFrame.top);
                boolean currentKeyboardShown = heightDiff >= thresholdPxl;
                if (currentKeyboardShown == lastKeyboardShown) {
                    Log.d("Keyboard state", "Ignoring global layout change...");
                    return;
                }
                lastKeyboardShown = currentKeyboardShown;
                keyboardListener.onKeyboardStateChanged(currentKeyboardShown);
            }
        });
    }

    public static void showKeyboard(final View view) {
        view.requestFocus();
        // The 100 ms delay lets the focus request settle before the input method is asked to show.
        // Errors are swallowed by the empty handler, and the returned subscription is discarded.
        Observable.timer(100, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Long>() {
            @Override
            public void call(Long aLong) {
                InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(view, 0);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
            }
        });
    }

    public static void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // HIDE_NOT_ALWAYS leaves up a keyboard that was opened with SHOW_FORCED.
        imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }


}
