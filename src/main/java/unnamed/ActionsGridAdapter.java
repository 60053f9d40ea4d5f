/*
 * Adapts a list of BaseAction objects for a grid, making each cell a centred TextView that shows
 * the action's title with its icon drawn above the text.
 */
package unnamed;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.netease.gamecenter.im.actions.BaseAction;

import java.util.List;

/**
 * One page of the "more" panel: each action as its icon above its title.
 */
public class ActionsGridAdapter extends BaseAdapter {
    private final Context context;
    private final List<BaseAction> actions;

    public ActionsGridAdapter(Context context, List<BaseAction> actions) {
        this.context = context;
        this.actions = actions;
    }

    @Override
    public int getCount() {
        return actions.size();
    }

    @Override
    public Object getItem(int position) {
        return actions.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it follows the item only while the list is unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses convertView only when it is already a TextView, otherwise makes a new one;
        // gravity, text and icon are set again either way.
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        BaseAction action = actions.get(position);
        view.setGravity(Gravity.CENTER);
        view.setText(action.getTitle());
        view.setCompoundDrawablesWithIntrinsicBounds(null, action.getIcon(), null, null);
        return view;
    }
}
