/*
 * UI helpers. Dp conversions and screen width are delegated to DensityUtil, and keyboard show and
 * hide to KeyboardUtils. The class also formats file sizes, joins tags, sizes a ListView to fit
 * all its rows and colours a reply prefix in a TextView. Only setListViewHeight and setReplyText
 * compute anything here; the other methods forward a single call.
 */
package unnamed;

import android.app.Activity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.gamecenter.R;
import com.netease.gamecenter.data.User;

import java.util.ArrayList;

public class DimenUtil {

    public static int dpToPx(int dp) {
        return DensityUtil.dpToPx(dp);
    }

    public static int dpToPx(int dp, Activity activity) {
        // Uses the activity's own density instead of DensityUtil: 10 dp at density 2.75 is 27.5,
        // which rounds to 28.
        return Math.round(dp * activity.getResources().getDisplayMetrics().density);
    }

    public static int dp2px(int dp) {
        return DensityUtil.dpToPx(dp);
    }

    public static int dp(int dp) {
        return DensityUtil.dpToPx(dp);
    }

    public static int toPixels(int dp) {
        return DensityUtil.dpToPx(dp);
    }

    public static int getScreenWidth() {
        return DensityUtil.getScreenWidth();
    }

    public static boolean isEmpty(String s) {
        return TextUtils.isEmpty(s);
    }

    public static void showKeyboard(View v) {
        KeyboardUtils.showKeyboard(v);
    }

    public static void hideKeyboard(View v) {
        KeyboardUtils.hideKeyboard(v);
    }

    public static String formatSize(long size) {
        return FileSizeFormatter.format(size);
    }

    /** Tags joined with " | ": ["A","B"] gives "A | B". */
    public static String formatTags(ArrayList<String> tags) {
        // A null list gives an empty string rather than throwing.
        return tags == null ? "" : TextUtils.join(" | ", tags);
    }

    /** Sizes a list inside a scroll view to the sum of its rows and dividers. */
    public static void setListViewHeight(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        // A list without an adapter keeps its current height.
        if (adapter == null) return;
        int height = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row is built from the adapter with no recycled view and measured at most as
            // wide as the list is now, with unbounded height.
            View item = adapter.getView(i, null, listView);
            item.measure(View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST), View.MeasureSpec.UNSPECIFIED);
            height += item.getMeasuredHeight();
        }
        // Dividers sit only between rows, so n rows add n-1 divider heights: three rows of 40 px
        // with 1 px dividers give 122 px, and an empty adapter gives 0.
        listView.getLayoutParams().height = height + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
        listView.requestLayout();
    }

    /** Writes the reply prefix for user (its "@name: " coloured) followed by text; returns the prefix length. */
    public static int setReplyText(TextView view, User user, String text) {
        String prefix = String.format(view.getResources().getString(R.string.comment_reply_prefix), user.nickname);
        // A null text is treated as empty, so only the prefix is shown.
        SpannableString s = new SpannableString(prefix + (text == null ? "" : text));
        // Colouring starts at the '@' in the formatted prefix; if the format string has none,
        // indexOf gives -1 and the whole prefix is coloured from index 0.
        int start = prefix.indexOf("@");
        s.setSpan(new ForegroundColorSpan(view.getResources().getColor(R.color.color_6)), Math.max(start, 0), prefix.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        view.setText(s);
        // The returned length is the index where the text after the prefix begins.
        return prefix.length();
    }
}
