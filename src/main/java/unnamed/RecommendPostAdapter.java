/*
 * Adapter for recommended posts in a vlayout list: it inflates one item layout per post, binds
 * ThreadInfo2 items through ThreadItemViewHolder with a shared click listener, and supplies a
 * layout helper with 30 dp spacing.
 */
package unnamed;

import com.alibaba.android.vlayout.LayoutHelper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.gamecenter.R;

public class RecommendPostAdapter extends ListItemAdapter<ThreadInfo2, ThreadItemViewHolder> {
    protected LayoutHelper itemDecoration;
    protected ItemClickListener2<ThreadInfo2> itemListener;

    public RecommendPostAdapter(ItemClickListener2<ThreadInfo2> itemListener) {
        super();
        this.itemListener = itemListener;
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        // Built on first request and reused, so each call returns the same helper.
        if (itemDecoration == null) {
            DefaultLayoutRegistry decoration = new DefaultLayoutRegistry();
            decoration.setSpacing(DensityUtils.dpToPx(30));
            itemDecoration = decoration;
        }
        return itemDecoration;
    }


    @Override
    public ThreadItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();

        View itemView = LayoutInflater.from(context)
                .inflate(R.layout.item_recommend_post, parent, false);

        return new ThreadItemViewHolder(itemView, itemListener);
    }

    @Override
    public void onBindViewHolder(ThreadItemViewHolder holder, int position) {
        // Hides the short divider on the last item only; with 5 items, position 4 hides it.
        holder.setShortDividerHidden(position == getCount() - 1);
        holder.bind(items.get(position));
    }
}
