/*
 * Builds, without showing, a non-cancelable two-button dialog with an optional bold heading and a
 * message, and returns it to the caller. The layout's single button is hidden and the button group
 * is shown, and each button only passes its click to the listener.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.netease.gamecenter.R;

public class TipDialogs {

    public static Dialog createTipDialog(Activity activity,
                                         CharSequence boldTitle,
                                         CharSequence title,
                                         CharSequence negativeText,
                                         CharSequence positiveText,
                                         final TipDialogListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View root = LayoutInflater.from(activity).inflate(R.layout.dialog_tip, null);
        builder.setView(root);
        builder.setCancelable(false);
        TextView boldTitleView = (TextView) root.findViewById(R.id.dialog_title_bold);
        TextView titleView = (TextView) root.findViewById(R.id.dialog_title);
        Button singleBtn = (Button) root.findViewById(R.id.dialog_single_btn);
        View btnsGroup = root.findViewById(R.id.dialog_btns_group);
        Button negativeBtn = (Button) root.findViewById(R.id.dialog_negative_btn);
        Button positiveBtn = (Button) root.findViewById(R.id.dialog_positive_btn);

        // An empty or null boldTitle leaves the layout's own text in the bold view.
        if (!TextUtils.isEmpty(boldTitle)) {
            boldTitleView.setText(boldTitle);
        }
        titleView.setText(title);

        singleBtn.setVisibility(View.GONE);
        btnsGroup.setVisibility(View.VISIBLE);

        negativeBtn.setText(negativeText);
        // Neither button dismisses the dialog, so it stays open until the listener or caller
        // closes it; listener must be non-null by the time a button is tapped.
        negativeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCancel();
            }
        });

        positiveBtn.setText(positiveText);
        positiveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onConfirm();
            }
        });

        return builder.create();
    }

    /**
     * Receives the positive and negative button taps from a tip dialog.
     */
    public interface TipDialogListener {
        void onConfirm();

        void onCancel();
    }

}
