package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.netease.gamecenter.R;
import com.netease.gamecenter.data.User;
import com.netease.gamecenter.view.FollowView;
import com.netease.gamecenter.view.UserAvatarView;

import java.util.List;

/**
 * Users in a ListView, one item_follow row each: avatar, name and a follow button bound with the
 * given source.
 */
public class UserListAdapter extends BaseAdapter {
    private final int source;
    private List<User> users;

    public UserListAdapter(int source) {
        this.source = source;
    }

    public void setData(List<User> users) {
        this.users = users;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return users == null ? 0 : users.size();
    }

    @Override
    public Object getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_follow, parent, false);
        }
        User user = users.get(position);
        ((UserAvatarView) convertView.findViewById(R.id.avatar_view)).setAvatarIdentity(user.avatar, user.identityType);
        ((TextView) convertView.findViewById(R.id.name)).setText(user.nickname);
        ((FollowView) convertView.findViewById(R.id.follow_view)).bindWithSource(user, source);
        return convertView;
    }
}
