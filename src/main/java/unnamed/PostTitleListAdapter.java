/*
 * ArrayAdapter over posts that replaces the whole list at once and shows each post's title in the
 * stock one-line row.
 */
package unnamed;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/** A ListView of posts, one title per row. */
public class PostTitleListAdapter extends ArrayAdapter<Post> {
    public PostTitleListAdapter(Activity activity) {
        super(activity, android.R.layout.simple_list_item_1);
    }

    public void setData(List<Post> posts) {
        // Notification is off while clearing and adding, so the list redraws once; a null list
        // leaves it empty.
        setNotifyOnChange(false);
        clear();
        if (posts != null) addAll(posts);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The stock row is a TextView; its text is replaced with the title instead of the item's
        // toString.
        TextView row = (TextView) super.getView(position, convertView, parent);
        row.setText(getItem(position).title);
        return row;
    }
}
