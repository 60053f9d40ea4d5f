/*
 * Shows a full-screen dimmed popup with a copy action and a second action that acts as either
 * report or delete, placed vertically over a tapped view. The constructor inflates the layout and
 * wires the clicks once. show() then sets the mode, the listener and the menu position for each
 * use. The listener and mode stay in fields between shows, so each show call replaces the previous
 * ones. Every click listener set here ends by dismissing the popup.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.netease.gamecenter.R;

public class CommentMenuPopup extends PopupWindow {

    private TextView reportView;
    private View layout;
    private CommentMenuListener listener;
    /**
     * Set by show(). It decides whether the second action calls onDeleteClick or onReportClick and
     * which label that action shows.
     */
    private boolean deleteMode;

    public interface CommentMenuListener {
        void onCopyClick();
        void onReportClick();
        void onDeleteClick();
    }

    @SuppressLint("InflateParams")
    public CommentMenuPopup(Context context) {
        super(context);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        // The translucent black drawable together with the MATCH_PARENT size dims the whole window
        // behind the menu.
        setBackgroundDrawable(new ColorDrawable(0x90000000));
        setFocusable(true);

        View contentView = LayoutInflater.from(context).inflate(R.layout.menu_comment, null);
        layout = contentView.findViewById(R.id.layout1);
        TextView copyView = (TextView) contentView.findViewById(R.id.comment_copy);
        reportView = (TextView) contentView.findViewById(R.id.comment_report);
        // A tap on the dimmed area outside the menu items closes the popup without calling the
        // listener.
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        copyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCopyClick();
                }
                dismiss();
            }
        });
        reportView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    if (deleteMode) {
                        listener.onDeleteClick();
                    } else {
                        listener.onReportClick();
                    }
                }
                dismiss();
            }
        });
        setContentView(contentView);
    }

    public void show(final View anchor, boolean isDeleteMode, final CommentMenuListener listener) {
        // A null anchor leaves the popup hidden and keeps the listener and mode from the previous
        // show.
        if (anchor != null) {
            this.listener = listener;
            deleteMode = isDeleteMode;

            // The same TextView serves both actions; only its label changes, to the delete text in
            // delete mode and the report text otherwise.
            if (isDeleteMode) {
                reportView.setText("删除");
            } else {
                reportView.setText("举报");
            }

            int[] location = new int[2];
            anchor.getLocationInWindow(location);
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) layout.getLayoutParams();
            // Centres the menu block on the anchor. It takes the anchor's top in window
            // coordinates, subtracts the status bar height, and adds half the height difference.
            // Example: anchor top 500, status bar 60, anchor 100 tall and menu 40 tall give 500 -
            // 60 + 30 = 470. This only works when lp.height is a fixed pixel size.
            lp.topMargin = location[1] - ScreenUtils.getStatusBarHeight(anchor.getContext())
                    + (anchor.getHeight() - lp.height) / 2;
            layout.setLayoutParams(lp);
            showAtLocation(anchor, Gravity.CENTER, 0, 0);
        }
    }

}
