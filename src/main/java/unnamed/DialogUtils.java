/*
 * Static helpers that build and at once show Android AlertDialogs from custom layouts, plus one
 * adapter for the list dialogs. The single-button, two-button and titled variants inflate a
 * layout, fill its text, switch between the single button and the button group, and make each
 * button dismiss the dialog before calling the caller's listener. The list variants map a tapped
 * row index to the listener at the same index. The apply and report variants route both buttons
 * through one listener that forwards text only for the positive button. Every method shows its
 * dialog, and only the list variants return it.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.gamecenter.R;
import com.netease.gamecenter.view.KzTextView;

import java.util.List;

public class DialogUtils {

    /**
     * Shows the message with the layout's default button label, cancelable, and a button that only
     * dismisses.
     */
    public static void showMessage(String message, Context context) {
        showSingleButtonDialog(message, null, true, context, null);
    }

    /**
     * Same as showMessage, but the listener runs after the button dismisses the dialog.
     */
    public static void showMessageWithListener(String message, Context context, final View.OnClickListener listener) {
        showSingleButtonDialog(message, null, true, context, listener);
    }

    /**
     * Returns without showing anything when message or context is null. A null text keeps the
     * layout's default button label, and a null listener makes the button only dismiss.
     */
    public static void showSingleButtonDialog(String message,
                                              String text,
                                              boolean cancelable,
                                              Context context,
                                              final View.OnClickListener listener) {

        if (message == null || context == null) return;

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View root = LayoutInflater.from(context).inflate(R.layout.dialog_custom, null);
        builder.setView(root);
        final AlertDialog dialog = builder.create();
        // This sets cancelability on the built dialog rather than the builder, as the other
        // variants do; the effect on back-press cancelling is the same.
        dialog.setCancelable(cancelable);
        // Showing before filling the views works because they belong to the inflated root, which
        // the dialog already holds.
        dialog.show();

        ((KzTextView) root.findViewById(R.id.dialog_content)).setText(message);

        // dialog_custom holds both a single button and a two-button group; this variant hides the
        // group and shows the single button.
        View group = root.findViewById(R.id.dialog_btns_group);
        group.setVisibility(View.GONE);

        KzTextView singleBtn = (KzTextView) root.findViewById(R.id.dialog_single_btn);
        if (text != null) singleBtn.setText(text);
        singleBtn.setVisibility(View.VISIBLE);

        // The dialog is dismissed first, so the listener runs after it has closed.
        singleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) listener.onClick(v);
            }
        });
    }

    /**
     * Two-button, cancelable dialog with both default labels; the negative button only dismisses
     * because its listener is null.
     */
    public static void showButtonDialog(String message, Context context, final View.OnClickListener listener) {
        showTwoButtonDialog(context, message, null, listener, null, null, true);
    }

    /**
     * Like showButtonDialog but with a custom positive label; text is the message body.
     */
    public static void showPositiveDialog(String text,
                                          Context context,
                                          String positiveText,
                                          final View.OnClickListener listener) {
        showTwoButtonDialog(context, text, positiveText, listener, null, null, true);
    }

    /**
     * Returns without showing when message or context is null. Null button texts keep the layout's
     * labels, and a null listener makes that button only dismiss. The content and single-button
     * lookups are null-checked, but the positive and negative buttons must exist in dialog_custom.
     */
    public static void showTwoButtonDialog(Context context, String message,
                                           String positiveText, final View.OnClickListener positiveListener,
                                           String negativeText, final View.OnClickListener negativeListener,
                                           boolean cancelable) {

        if (message == null || context == null) return;

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View root = LayoutInflater.from(context).inflate(R.layout.dialog_custom, null);
        builder.setView(root);
        builder.setCancelable(cancelable);
        final AlertDialog dialog = builder.create();
        dialog.show();

        KzTextView content = (KzTextView) root.findViewById(R.id.dialog_content);
        if (content != null)
            content.setText(message);

        KzTextView singleBtn = (KzTextView) root.findViewById(R.id.dialog_single_btn);
        if (singleBtn != null)
            singleBtn.setVisibility(View.GONE);

        // This is the reverse of the single-button case: the group is shown and the single button
        // above is hidden.
        root.findViewById(R.id.dialog_btns_group).setVisibility(View.VISIBLE);

        KzTextView positive = (KzTextView) root.findViewById(R.id.dialog_positive_btn);
        if (positiveText != null) positive.setText(positiveText);

        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (positiveListener != null) positiveListener.onClick(v);
            }
        });

        KzTextView negative = (KzTextView) root.findViewById(R.id.dialog_negative_btn);
        if (negativeText != null) negative.setText(negativeText);

        negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (negativeListener != null) negativeListener.onClick(v);
            }
        });
    }

    /**
     * Same flow as showTwoButtonDialog, but on the dialog_custom_title layout with a title.
     * messageStyle goes straight to setGravity, for example Gravity.CENTER. cancelListener runs
     * only when the dialog is cancelled by the back key or an outside touch, because the buttons
     * call dismiss, which does not trigger it.
     */
    public static void showTitledDialog(Context context, String title, String message, int messageStyle,
                                        String positiveText, final View.OnClickListener positiveListener,
                                        String negativeText, final View.OnClickListener negativeListener,
                                        boolean cancelable, DialogInterface.OnCancelListener cancelListener) {

        if (message == null || context == null) return;

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View root = LayoutInflater.from(context).inflate(R.layout.dialog_custom_title, null);
        builder.setView(root);
        builder.setCancelable(cancelable);
        final AlertDialog dialog = builder.create();
        if (cancelListener != null)
            dialog.setOnCancelListener(cancelListener);
        dialog.show();

        KzTextView titleView = (KzTextView) root.findViewById(R.id.dialog_title);
        // A null title is passed through; only a missing view is guarded.
        if (titleView != null) titleView.setText(title);

        KzTextView content = (KzTextView) root.findViewById(R.id.dialog_content);
        if (content != null) {
            content.setText(message);
            // style 1 keeps the layout's own gravity
            if (messageStyle != 1)
                content.setGravity(messageStyle);
        }

        KzTextView positive = (KzTextView) root.findViewById(R.id.dialog_positive_btn);
        if (positiveText != null) positive.setText(positiveText);

        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (positiveListener != null) positiveListener.onClick(v);
            }
        });

        KzTextView negative = (KzTextView) root.findViewById(R.id.dialog_negative_btn);
        if (negativeText != null) negative.setText(negativeText);

        negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (negativeListener != null) negativeListener.onClick(v);
            }
        });
    }

    /**
     * Returns null when items is null; otherwise it shows an untitled list in the dialog_list
     * style and returns the dialog. listeners is read by row position, so it must have at least as
     * many entries as items, and a null entry makes its row only dismiss. context is not
     * null-checked here.
     */
    public static Dialog showListDialog(Context context, List<String> items, List<View.OnClickListener> listeners) {
        if (items == null) return null;
        final AlertDialog dialog = new AlertDialog.Builder(context, R.style.dialog_list).create();
        View root = LayoutInflater.from(context).inflate(R.layout.dialog_list_no_title, null);
        dialog.setView(root);

        ListView list = (ListView) root.findViewById(R.id.dialog_pack_list);
        list.setAdapter(new TextListAdapter(items));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row's listener runs before dismiss, the reverse of the button dialogs.
                View.OnClickListener l = listeners.get(position);
                if (l != null) l.onClick(view);
                dialog.dismiss();
            }
        });

        dialog.show();
        // The window is narrowed to 200 dp after show; getWindow can return null, so it is checked
        // first.
        Window win = dialog.getWindow();
        if (win != null) {
            WindowManager.LayoutParams lp = win.getAttributes();
            lp.width = DensityUtil.dpToPx(200);
            win.setAttributes(lp);
        }
        return dialog;
    }

    /**
     * Titled list variant on the dialog_lists layout: a null or empty title hides the title view.
     * Rows behave as in showListDialog, including the rule on the size of listeners.
     */
    public static Dialog showTitledListDialog(Context context,
                                              String title,
                                              List<String> items,
                                              List<View.OnClickListener> listeners) {
        if (items == null) return null;

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View root = LayoutInflater.from(context).inflate(R.layout.dialog_lists, null);
        builder.setView(root);

        TextView titleView = (TextView) root.findViewById(R.id.dialog_title);
        if (TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }

        ListView list = (ListView) root.findViewById(R.id.dialog_pack_list);
        final AlertDialog dialog = builder.create();

        list.setAdapter(new TextListAdapter(items));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                View.OnClickListener l = listeners.get(position);
                if (l != null) l.onClick(view);
                dialog.dismiss();
            }
        });

        dialog.show();
        return dialog;
    }

    /**
     * Minimal adapter that renders each string in an item_tip row; the position doubles as the
     * item id.
     */
    static class TextListAdapter extends BaseAdapter {
        List<String> items;

        private TextListAdapter(List<String> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            // A null list shows as empty instead of throwing.
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call and convertView is ignored, so rows are never
            // recycled.
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // Passing parent with attachToRoot false applies the row's layout params without
            // adding the row to the list.
            View item = inflater.inflate(R.layout.item_tip, parent, false);

            TextView text = (TextView) item.findViewById(com.netease.gamecenter.R.id.text);
            text.setText(items.get(position));

            return item;
        }
    }

    /**
     * Shows an apply dialog with a prefilled text field. The positive button is enabled only while
     * the field is non-empty, and a tap on it dismisses the dialog and then passes the current
     * text to callback. The negative button only dismisses, and callback must not be null.
     */
    public static void showApplyDialog(Context context, String title, ValueCallback<String> callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View root = LayoutInflater.from(context).inflate(R.layout.dialog_apply, null);
        builder.setView(root);
        builder.setCancelable(true);
        final AlertDialog dialog = builder.create();

        final View positiveBtn = root.findViewById(R.id.dialog_positive_btn);
        final View negativeBtn = root.findViewById(R.id.dialog_negative_btn);
        final EditText applyInfo = (EditText) root.findViewById(R.id.apply_info);

        applyInfo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every edit, including the setText below, so the button state always
                // matches the field.
                if (s.toString().isEmpty()) {
                    positiveBtn.setEnabled(false);
                } else {
                    positiveBtn.setEnabled(true);
                }
            }
        });

        // The text is set after the watcher is attached, so the non-empty initial text enables the
        // positive button through the watcher.
        applyInfo.setText("我想加入你们小组");

        ((TextView) root.findViewById(com.netease.gamecenter.R.id.title)).setText("申请加入“" + title + "”小组");

        // One listener serves both buttons, and comparing the view with positiveBtn chooses the
        // action.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (v == positiveBtn) {
                    callback.accept(applyInfo.getText().toString());
                }
            }
        };

        positiveBtn.setOnClickListener(clickListener);
        negativeBtn.setOnClickListener(clickListener);

        dialog.show();

    }

    /**
     * Shows a report dialog with a title, a fixed reason line and a free-text description. Both
     * buttons dismiss; only the positive one submits the description, which may be empty, and only
     * when listener is non-null.
     */
    public static void showReportDialog(Context context, String title, String reasonText, final TextSubmitListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View root = LayoutInflater.from(context).inflate(R.layout.dialog_report, null);
        builder.setView(root);
        builder.setCancelable(true);
        final AlertDialog dialog = builder.create();

        final View positiveBtn = root.findViewById(R.id.dialog_positive_btn);
        final View negativeBtn = root.findViewById(R.id.dialog_negative_btn);
        final EditText descInput = (EditText) root.findViewById(R.id.desc);

        ((TextView) root.findViewById(com.netease.gamecenter.R.id.title)).setText(title);
        ((TextView) root.findViewById(R.id.reason)).setText(reasonText);

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (v == positiveBtn && listener != null) {
                    listener.submit(descInput.getText().toString());
                }
            }
        };

        positiveBtn.setOnClickListener(clickListener);
        negativeBtn.setOnClickListener(clickListener);

        dialog.show();
    }

    /**
     * Receives the text from the report dialog's description field when the positive button is
     * tapped.
     */
    public interface TextSubmitListener {
        void submit(String text);
    }

}
