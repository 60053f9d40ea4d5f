/*
 * Holds the message list, a selection map keyed by message id and an edit flag. The ListView click
 * listener, set once in the constructor, toggles selection in edit mode and otherwise reports an
 * open. Each row's delete button removes its message locally before telling the owner. setEditMode
 * does not redraw anything, so rows pick up a new mode only on the next redraw, for example after
 * notifyDataSetChanged.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.gamecenter.R;
import com.netease.gamecenter.data.GAMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Rows of the older message lists, with an edit mode that selects rows by message id. Tells its
 * owner through the handler: what 0 a selection changed (arg1 id, obj Boolean), what 1 a row was
 * deleted (arg1 id, obj the message), what 2 a row was opened (obj the message).
 */
public class MessageListAdapter extends BaseAdapter {
    private final Context context;
    private final Handler handler;
    /**
     * Keyed by id, not position, so a selection survives reordering or reloading; a missing key
     * and false both mean unselected.
     */
    private final Map<Integer, Boolean> selection = new HashMap<>();
    private List<GAMessage> messages = new ArrayList<>();
    private boolean editMode;

    public MessageListAdapter(Context context, final ListView listView, Handler handler) {
        this.context = context;
        this.handler = handler;
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // ListView positions count header views, so those are subtracted; taps on a header
                // or footer fall outside 0 to size-1 and are ignored. With one header, position 3
                // is message 2.
                int index = position - listView.getHeaderViewsCount();
                if (index < 0 || index >= messages.size()) {
                    return;
                }
                GAMessage msg = messages.get(index);
                if (editMode) {
                    // A missing entry counts as unselected, so the first tap stores true and the
                    // next one false, without removing the key.
                    boolean selected = !Boolean.TRUE.equals(selection.get(msg.id));
                    selection.put(msg.id, selected);
                    notifyDataSetChanged();
                    MessageListAdapter.this.handler.obtainMessage(0, msg.id, 0, selected).sendToTarget();
                } else {
                    // The id also goes in arg1, next to the message in obj.
                    MessageListAdapter.this.handler.obtainMessage(2, msg.id, 0, msg).sendToTarget();
                }
            }
        });
    }

    /**
     * Keeps the caller's list itself, so row deletes remove from it too and an unmodifiable list
     * makes delete throw; the selection map is left as is.
     */
    public void setData(List<GAMessage> messages) {
        this.messages = messages;
        notifyDataSetChanged();
    }

    /**
     * Returns the live map, so any changes the caller makes show on the next redraw.
     */
    public Map<Integer, Boolean> getSelection() {
        return selection;
    }

    /**
     * Marks a message selected without redrawing or notifying the handler; null is ignored.
     */
    public void select(GAMessage msg) {
        if (msg != null) {
            selection.put(msg.id, true);
        }
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    @Override
    public int getCount() {
        // After setData(null) the list shows zero rows.
        return messages == null ? 0 : messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return messages.get(position).id;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A recycled row is reused, and every field below is rebound, visibilities and the delete
        // listener included, so nothing from its previous message carries over.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_message_list, parent, false);
        }
        final GAMessage msg = messages.get(position);
        ((TextView) view.findViewById(R.id.message_item_title)).setText(msg.title);
        ((TextView) view.findViewById(R.id.message_item_content)).setText(msg.rawContent != null ? msg.rawContent : msg.content);
        ((TextView) view.findViewById(R.id.message_item_time)).setText(DateFormat.format("yyyy.M.d HH:mm", msg.createTime * 1000));
        // Unread rows show the marker; INVISIBLE rather than GONE keeps read rows the same size.
        view.findViewById(R.id.message_item_unread).setVisibility(msg.isRead ? View.INVISIBLE : View.VISIBLE);
        CheckBox check = (CheckBox) view.findViewById(R.id.message_item_check);
        check.setVisibility(editMode ? View.VISIBLE : View.GONE);
        check.setChecked(Boolean.TRUE.equals(selection.get(msg.id)));
        View delete = view.findViewById(R.id.message_item_delete);
        // The checkbox and the delete button swap places: delete shows only outside edit mode.
        delete.setVisibility(editMode ? View.GONE : View.VISIBLE);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes by object from the shared list, then drops the selection key and
                // redraws, so the owner gets what 1 after the message is already gone from the
                // list.
                messages.remove(msg);
                selection.remove(msg.id);
                notifyDataSetChanged();
                handler.obtainMessage(1, msg.id, 0, msg).sendToTarget();
            }
        });
        return view;
    }
}
