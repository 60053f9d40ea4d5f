/*
 * Renders one user's album as a section through an AlbumViewHolder, passing the click listener
 * given at construction to each holder it creates. setUser replaces the user and asks the list to
 * rebind, so the album redraws when new user data arrives.
 */
package unnamed;

import com.alibaba.android.vlayout.LayoutHelper;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.gamecenter.R;
import com.netease.gamecenter.data.User;

public class AlbumSectionAdapter extends StatusAdapter<AlbumViewHolder> {

    private User user;
    private AlbumViewHolder.AlbumItemClickListener clickListener;

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        // The layout helper is created on the first request and reused afterwards, so repeated
        // calls return the same instance.
        if (stateLayout == null) {
            stateLayout = new DefaultItemStyle();
        }
        return stateLayout;
    }

    public AlbumSectionAdapter(AlbumViewHolder.AlbumItemClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public AlbumViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.module_album, parent, false);
        return new AlbumViewHolder(v, clickListener);
    }

    @Override
    public void onBindViewHolder(AlbumViewHolder holder, int position) {
        // Every position binds the same user. A null user is handled by the holder, which hides
        // both album views.
        holder.bind(user);
    }

    public void setUser(User user) {
        this.user = user;
        notifyDataSetChanged();
    }
}
