/*
 * A focusable popup shown at the bottom of the activity's content view, holding one text row for
 * each entry of TARGETS. A click on a row passes that row's index and the popup to the listener
 * set through setShareListener. The popup does not dismiss itself on a click, so closing it is up
 * to the listener.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/** The magic box's share menu: a bottom list of targets; the listener gets the chosen target's index (0..6, as ShareSender's methods go). */
public class ShareMenuPopup extends PopupWindow {
    public interface ShareMenuListener {
        void onItemSelected(int type, ShareMenuPopup popup);
    }

    /**
     * The index given to the listener is the position in this array, so reordering it changes
     * which target each index means.
     */
    static final String[] TARGETS = {"微信好友", "微信朋友圈", "新浪微博", "QQ好友", "QQ空间", "易信", "更多"};
    private final Activity activity;
    private ShareMenuListener listener;

    private ShareMenuPopup(Activity activity) {
        // The final argument makes the popup focusable, so it receives the back key and outside
        // touches.
        super(new LinearLayout(activity), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.activity = activity;
        LinearLayout menu = (LinearLayout) getContentView();
        menu.setOrientation(LinearLayout.VERTICAL);
        menu.setBackgroundColor(Color.WHITE);
        // An empty ColorDrawable background lets the focusable popup be dismissed by an outside
        // touch or the back key.
        setBackgroundDrawable(new ColorDrawable());
        for (int i = 0; i < TARGETS.length; i++) {
            // Copied into a final local so that each row's click listener captures its own index.
            final int type = i;
            TextView item = new TextView(activity);
            item.setText(TARGETS[i]);
            item.setTextColor(0xFF333333);
            item.setPadding(48, 32, 48, 32);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) listener.onItemSelected(type, ShareMenuPopup.this);
                }
            });
            menu.addView(item);
        }
    }

    public static ShareMenuPopup create(Activity activity) {
        return new ShareMenuPopup(activity);
    }

    public ShareMenuPopup setShareListener(ShareMenuListener listener) {
        this.listener = listener;
        return this;
    }

    public void show() {
        showAtLocation((View) activity.findViewById(android.R.id.content), Gravity.BOTTOM, 0, 0);
    }
}
