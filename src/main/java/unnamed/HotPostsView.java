/*
 * Shows hot posts as a horizontal row of cards, with badges by position. The presenter hands posts
 * to showPosts, which replaces the adapter's list. Each card's holder keeps its thread id and,
 * when tapped, asks the presenter to open it; the presenter then calls openThread here to launch
 * the detail screen. The presenter passed to setPresenter is copied into the adapter, and from
 * there into each holder as it is created.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.gamecenter.R;
import com.netease.gamecenter.thread.ui.ThreadDetailActivity;
import com.netease.ypw.android.business.trace.TraceZone;

import java.util.List;

public class HotPostsView extends ViewDelegate implements HotPostContract.View2 {
    @Override
    public void setPresenter(HotPostContract.Presenter presenter) {
        attachPresenter(presenter);
    }

    private RecyclerView recyclerView;
    private View rootView;
    /**
     * Created with the view, so hasItems works even before onViewBound.
     */
    private HotPostAdapter adapter = new HotPostAdapter();

    /**
     * True once a non-empty list has been shown; a null list counts as empty.
     */
    public boolean hasItems() {
        return adapter.getItemCount() > 0;
    }

    private HotPostContract.Presenter presenter;
    private TraceZone zone;

    @Override
    protected int getLayoutId() {
        return R.layout.module_hotposts;
    }

    @Override
    protected void onViewBound(View view) {
        rootView = view;
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        // Horizontal and not reversed, so position 0 is the leftmost card.
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext(), LinearLayoutManager.HORIZONTAL, false));
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int padding = DensityUtil.dpToPx(12);
                // Every item gets 12 dp of left padding. Right padding is added only for the item
                // whose adapter position is the last one.
                if(parent.getChildAdapterPosition(view) != parent.getAdapter().getItemCount() - 1) {
                    // With 3 items, positions 0 and 1 get only left padding and position 2 gets
                    // both, leaving 12 dp at each end of the row.
                    outRect.set(padding, 0, 0, 0);
                } else {
                    outRect.set(padding, 0, padding, 0);
                }
            }
        });
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void release() {

    }

    /**
     * Holders copy the presenter when they are created, so a presenter attached later only reaches
     * rows created afterwards.
     */
    public void attachPresenter(HotPostContract.Presenter presenter) {
        this.presenter = presenter;
        adapter.setPresenter3(this.presenter);
    }

    @Override
    public void showPosts(List<ThreadInfo2> event) {
        // The list is set before listeners are notified, so a listener that calls hasItems sees
        // the new count.
        adapter.setItems(event);
        notifyListeners(0, null);
    }

    @Override
    public void showError(Throwable throwable) {

    }

    @Override
    public void openThread(int tid) {
        // Needs rootView's context, cast to Activity, so nothing launches before onViewBound.
        if (rootView != null)
            ThreadDetailActivity.launch((Activity) rootView.getContext(), tid, zone);
    }

    /**
     * Keeps the thread id of the row it is bound to. A tap sends that id to the presenter the
     * holder was created with, and does nothing if that presenter was null.
     */
    public static class HotPostHolder extends RecyclerView.ViewHolder {
        public int threadId;
        private HotPostContract.Presenter presenter;
        public ImageView rankIcon;
        public TextView titleView;
        public TextView lifeText;
        public ImageView lifeIcon;

        public HotPostHolder(View itemView, HotPostContract.Presenter presenter) {
            super(itemView);
            this.presenter = presenter;
            rankIcon = (ImageView) itemView.findViewById(R.id.rank);
            ImageUtils.tintWithMask(rankIcon);
            lifeText = (TextView) itemView.findViewById(R.id.life);
            titleView = (TextView) itemView.findViewById(R.id.title);
            lifeIcon = (ImageView) itemView.findViewById(R.id.life_icon);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(HotPostHolder.this.presenter != null) {
                        HotPostHolder.this.presenter.openThread(threadId);
                    }
                }
            });
        }
    }

    public static class HotPostAdapter extends RecyclerView.Adapter<HotPostHolder> {

        @Override
        public void onBindViewHolder(HotPostHolder holder, int position) {
            bindHolder(holder, position);
        }

        @Override
        public HotPostHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        /**
         * Badges for the first five positions, indexed by adapter position.
         */
        public static final int[] RANK_ICONS = {
                R.drawable.no1,
                R.drawable.no2,
                R.drawable.no3,
                R.drawable.no4,
                R.drawable.no5
        };

        private HotPostContract.Presenter presenter;
        private List<ThreadInfo2> items;

        /**
         * Replaces the list and redraws every card; a null list shows no cards.
         */
        public void setItems(List<ThreadInfo2> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        public void setPresenter3(HotPostContract.Presenter presenter) {
            this.presenter = presenter;
        }

        public HotPostHolder createHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_hotpost, parent, false);
            return new HotPostHolder(view, presenter);
        }

        public void bindHolder(HotPostHolder holder, int position) {
            ThreadInfo2 item = items.get(position);
            // Position 2, for example, shows no3. Positions from 5 on hide the badge as INVISIBLE,
            // which keeps its space in the layout.
            if(position < 5) {
                holder.rankIcon.setVisibility(View.VISIBLE);
                holder.rankIcon.setImageResource(RANK_ICONS[position]);
            } else {
                holder.rankIcon.setVisibility(View.INVISIBLE);
            }

            holder.titleView.setText(item.title);

            // Type 2 shows the hot icon with the score; every other type shows the time icon with
            // the remaining duration formatted from seconds.
            if(item.type == 2) {
                holder.lifeIcon.setImageDrawable(DrawableUtils.getVectorDrawable(R.drawable.icon_36_hot));
                holder.lifeText.setText(item.score + "");
            } else {
                holder.lifeIcon.setImageDrawable(DrawableUtils.getVectorDrawable(R.drawable.icon_36_time));
                holder.lifeText.setText("剩余" + DateUtils.formatDuration(item.seconds));
            }

            // Set on every bind because holders are reused across positions.
            holder.threadId = item.id;
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }
    }
}
