/*
 * Shows a titled, horizontally scrolling strip of recommended users inside a view delegate. The
 * presenter pushes users through showUsers into the inner UserAdapter, which inflates one
 * UserItemViewHolder per user and gives each holder this view as its trace zone provider.
 * onViewBound sets up the list once the layout from getLayoutId is inflated. release removes the
 * decoration and destroys the presenter registered through setPresenter.
 */
package unnamed;

import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.gamecenter.R;
import com.netease.gamecenter.data.User;
import com.netease.ypw.android.business.trace.TraceZone;

import java.util.List;

public class RecommendUserView extends ViewDelegate implements UserListContract.View2,TraceZoneProvider {

    /**
     * Holds the list passed to setUsers by reference; a null list counts as zero items.
     */
    public class UserAdapter extends RecyclerView.Adapter {
        List<User> users;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recom_user, parent, false);
            return new UserItemViewHolder(v, RecommendUserView.this);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((UserItemViewHolder) holder).bind(users.get(position));
        }

        @Override
        public int getItemCount() {
            return users == null ? 0 : users.size();
        }

        public void setUsers(List users) {
            this.users = users;
            // Every item is rebound, because old and new lists are not compared.
            notifyDataSetChanged();
        }
    }

    private RecyclerView recyclerView;
    private UserListContract.Presenter presenter;
    private UserAdapter adapter = new UserAdapter();
    private RecyclerView.ItemDecoration itemDecoration;

    private TraceZone zone;

    @Override
    protected int getLayoutId() {
        return R.layout.module_recommend;
    }

    public RecommendUserView(TraceZone zone) {
        this.zone = zone;
    }

    @Override
    protected void onViewBound(View view) {
        TextView textView = (TextView) view.findViewById(com.netease.gamecenter.R.id.title);
        textView.setText("推荐用户");

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        // The layout is horizontal and not reversed, so the first user is at the left edge.
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext(), LinearLayoutManager.HORIZONTAL, false));
        itemDecoration = new RecyclerView.ItemDecoration() {

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int gap = DensityUtil.dp2px(12);
                // Every item gets a 12dp leading gap. Only when parent.getChildAdapterPosition(view) equals itemCount -
                // 1 is a 12dp trailing gap added as well.
                if (parent.getChildAdapterPosition(view) != parent.getAdapter().getItemCount() - 1) {
                    // Example with four users: positions 0 to 2 get only the left gap, and
                    // position 3 gets it on both sides, so the strip ends with the same margin it
                    // starts with.
                    outRect.set(gap, 0, 0, 0);
                } else {
                    outRect.set(gap, 0, gap, 0);
                }
            }
        };
        recyclerView.setFocusableInTouchMode(false);
        recyclerView.addItemDecoration(itemDecoration);
        // This tells RecyclerView that adapter changes do not change the list's own size.
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void release() {
        // recyclerView is still null if release runs before onViewBound; only the decoration
        // removal is skipped then.
        if (recyclerView != null) {
            recyclerView.removeItemDecoration(itemDecoration);
        }
        if (presenter != null) {
            presenter.destroy();
        }
    }

    @Override
    public void setPresenter(UserListContract.Presenter presenter) {
        this.addListener(presenter);
    }

    @Override
    public void showUsers(List<User> items) {
        adapter.setUsers(items);
    }

    /**
     * Stores the presenter that release will destroy.
     */
    public void addListener(UserListContract.Presenter listener) {
        this.presenter = listener;
    }

    @Override
    public TraceZone getZone() {
        return zone;
    }
}
