/*
 * Dialog built through CustomDialogBuilder. The builder collects a view, a cancelable flag and a
 * dismiss listener. create hands the view to a new dialog, and the dialog installs it in onCreate,
 * which runs on the first show. show on the builder creates and shows in one step.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

/** Dialog around one custom view; the view is installed when the dialog is first shown. */
public class CustomDialog extends Dialog {

    /**
     * Set by the builder before the dialog is shown, then read once in onCreate.
     */
    private View contentView;

    public CustomDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no view set, the dialog is created without content.
        if (contentView != null) setContentView(contentView);
    }

    public static class CustomDialogBuilder {
        private final Context context;
        private final int theme;
        private View view;
        /**
         * Dialogs can be cancelled by back or outside touch unless the builder turns this off.
         */
        private boolean cancelable = true;
        private DialogInterface.OnDismissListener dismissListener;

        public CustomDialogBuilder(Context context) {
            // Theme 0 makes Dialog fall back to the dialog theme of the context.
            this(context, 0);
        }

        public CustomDialogBuilder(Context context, int theme) {
            this.context = context;
            this.theme = theme;
        }

        public CustomDialogBuilder setView(View view) {
            this.view = view;
            return this;
        }

        public CustomDialogBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public CustomDialogBuilder setOnDismissListener(DialogInterface.OnDismissListener listener) {
            this.dismissListener = listener;
            return this;
        }

        public CustomDialog create() {
            CustomDialog dialog = new CustomDialog(context, theme);
            // Each create makes a new dialog but hands over the same view. A View can have only
            // one parent, so one builder's view should be in only one shown dialog at a time.
            dialog.contentView = view;
            dialog.setCancelable(cancelable);
            // A null listener clears any dismiss listener.
            dialog.setOnDismissListener(dismissListener);
            return dialog;
        }

        public CustomDialog build() {
            return create();
        }

        public CustomDialog show() {
            CustomDialog dialog = create();
            // Dialog.show must run on the UI thread, so this builder call must too.
            dialog.show();
            return dialog;
        }
    }
}
