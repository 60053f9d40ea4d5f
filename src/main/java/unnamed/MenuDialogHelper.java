/*
 * showMenuDialog builds a platform Dialog around a DialogListView whose adapter shows each item's
 * title in a one-line row, in list order, so a tapped position maps straight back to the MenuItem2
 * at that index.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.netease.ypw.android.business.view.DialogListView;

import java.util.ArrayList;
import java.util.List;

/** Shows a list of actions in a dialog; a tap closes it and runs the action. */
public class MenuDialogHelper {

    /**
     * items must not be null, or the title loop throws; cancelable goes straight to
     * Dialog.setCancelable.
     */
    public static class MenuDialogParams {
        public List<MenuItem2> items;
        public boolean cancelable;
    }

    public static Dialog showMenuDialog(final MenuDialogParams params, Activity activity) {
        final Dialog dialog = new Dialog(activity);
        List<String> titles = new ArrayList<>();
        for (MenuItem2 item : params.items) {
            titles.add(item.title);
        }
        DialogListView list = new DialogListView(activity, null);
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, titles));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dismissed first, so the action runs with this dialog already closing; a null
                // listener would throw only after the dismiss.
                dialog.dismiss();
                params.items.get(position).listener.onClick(view);
            }
        });
        dialog.setContentView(list);
        dialog.setCancelable(params.cancelable);
        dialog.show();
        return dialog;
    }
}
