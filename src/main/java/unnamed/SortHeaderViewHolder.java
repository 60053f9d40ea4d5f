/*
 * Header row for a comment section. It sets the title by group (1, 2 or 3), shows a total taken
 * from the listener, and for groups 2 and 3 may show an order control. In group 2 the control
 * opens a popup of three sort options and reports a changed choice through onSortTypeChanged. In
 * group 3 it flips the item's flag between 0 and 1 through onOrderChanged. selectedSort stays with
 * the holder across binds; it is used both to skip repeated picks and to highlight the current
 * option.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.netease.gamecenter.R;

public class SortHeaderViewHolder extends RecyclerView.ViewHolder {

    private TextView titleText;
    private TextView totalText;
    private View orderChunk;
    private ImageView orderIcon;

    private CommentViewHolder.CommentActionListener actionListener;
    // header type of the bound item
    private int sortType;
    /**
     * Sort last picked in this holder's popup. It starts at 1, the same value as
     * CommentPresenter's initial sortType.
     */
    private int selectedSort;

    public SortHeaderViewHolder(View itemView, CommentViewHolder.CommentActionListener actionListener) {
        super(itemView);
        this.actionListener = actionListener;

        titleText = (TextView) itemView.findViewById(R.id.title);
        totalText = (TextView) itemView.findViewById(com.netease.gamecenter.R.id.total);
        orderChunk = itemView.findViewById(com.netease.gamecenter.R.id.order_chunk);
        this.selectedSort = 1;
        orderIcon = (ImageView) itemView.findViewById(com.netease.gamecenter.R.id.order_icon);
    }

    public void bind(final CommentListAdapter3.CommentItem item, boolean hideSortChunk) {
        // Stored because the popup's click handler, created later, reads it to decide whether to
        // report.
        this.sortType = item.group;
        // Groups other than 1, 2 and 3 leave the title and sort chunk as they were.
        switch (item.group) {
            case 1:
                titleText.setText("精彩评论");
                break;
            case 2:
                titleText.setText("评论");
                break;
            case 3:
                titleText.setText("相关回复");
                break;
        }

        // The count comes from the listener per item, followed by "条".
        totalText.setText(this.actionListener.getTotalCount(item) + "条");
        // Group 1 (the hot section) never shows the order control.
        if (item.group == 1) {
            orderChunk.setVisibility(View.GONE);
        } else if (item.group == 2) {
            if (!hideSortChunk) {
                orderChunk.setVisibility(View.VISIBLE);
                orderIcon.setImageResource(com.netease.gamecenter.R.drawable.icon_72_sort);
                // Each tap builds a new popup, which reads selectedSort for its highlight.
                orderChunk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        new SortPopupWindow(titleText.getContext()).showAt(orderChunk);
                    }
                });
            } else {
                orderChunk.setVisibility(View.GONE);
            }
        } else if (item.group == 3) {
            if (!hideSortChunk) {
                orderChunk.setVisibility(View.VISIBLE);
                orderIcon.setImageResource(com.netease.gamecenter.R.drawable.icon_60_array_2);
                // Flag 0 turns the arrow 180 degrees and flag 1 resets it. Any other flag leaves
                // the rotation as it was.
                switch (item.flag) {
                    case 0:
                        orderIcon.setRotation(180);
                        break;
                    case 1:
                        orderIcon.setRotation(0);
                        break;
                }

                orderChunk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Asks for the opposite order: 0 becomes 1, and any other value becomes 0.
                        actionListener.onOrderChanged(item.flag == 0 ? 1 : 0);
                    }
                });
            } else {
                orderChunk.setVisibility(View.GONE);
            }
        }
    }

    class SortPopupWindow extends PopupWindow {
        /**
         * Parallel arrays: position i shows sortLabels[i] and selects sortValues[i]. For example,
         * position 1 maps to sort 1, and the popup lists them in the order 2, 1, 3.
         */
        private final int[] sortValues = new int[]{2, 1, 3};
        private final String[] sortLabels = new String[]{"按时间正序", "按时间倒序", "按点赞排序"};

        private Context context;

        @SuppressLint("InflateParams")
        private SortPopupWindow(Context context) {
            super(context);
            this.context = context;

            setWidth(ScreenUtils.dp2px(120));
            setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            // A background drawable together with outside-touchable and focusable lets a touch
            // outside the popup dismiss it.
            setBackgroundDrawable(new ColorDrawable());
            setOutsideTouchable(true);
            setFocusable(true);

            View view = LayoutInflater.from(this.context).inflate(com.netease.gamecenter.R.layout.pop_select_comment_sort_type, null, false);
            view.setPadding(3, 3, 3, 3);
            ListView list = (ListView) view.findViewById(com.netease.gamecenter.R.id.listview);

            this.setContentView(view);

            list.setAdapter(new SortAdapter());
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // Always dismisses first. Picking the current sort again changes nothing.
                    dismiss();

                    int newSort = sortValues[i];
                    if (newSort != selectedSort) {
                        selectedSort = newSort;
                        // selectedSort updates for any group, but only a group 2 header reports
                        // the change.
                        if (sortType == 2) {
                            actionListener.onSortTypeChanged(selectedSort);
                        }
                    }
                }
            });
        }

        /**
         * Aligns the popup's right edge 2dp past the anchor's right edge and 3dp below it. The x
         * offset is negated: anchor width w and popup width W give xoff = w + 2dp − W. If less
         * than 125dp remains below the anchor, the popup is instead shifted up by the anchor
         * height plus 130dp so it opens above.
         */
        private void showAt(View v) {
            int padding = ScreenUtils.dp2px(2);
            int offsetX = (getWidth() - v.getWidth() - padding);
            int offsetY = -ScreenUtils.dp2px(3);

            Rect rect = new Rect();
            v.getGlobalVisibleRect(rect);
            int locationY = rect.bottom;
            if (ScreenUtils.getScreenHeight() - locationY < ScreenUtils.dp2px(125)) {
                offsetY = v.getHeight() + ScreenUtils.dp2px(130);
            }

            this.showAsDropDown(v, -offsetX, -offsetY);
        }

        class SortAdapter extends BaseAdapter {

            private SortAdapter() {}

            class SortItemHolder {
                TextView label;

                private SortItemHolder() {}
            }

            @Override
            public int getCount() {
                // Three options, taken from sortValues. getItem and getItemId are stubs; the click
                // handler works from the position.
                return sortValues.length;
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                SortItemHolder holder = null;
                // Reuses a recycled row and its cached label when one is given, inflating only on
                // the first use.
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(com.netease.gamecenter.R.layout.pop_select_comment_sort_type_item, parent, false);
                    holder = new SortItemHolder();
                    holder.label = (TextView) convertView.findViewById(com.netease.gamecenter.R.id.textView1);
                    convertView.setTag(holder);
                } else {
                    holder = (SortItemHolder) convertView.getTag();
                }

                holder.label.setText(sortLabels[position]);
                // The option equal to selectedSort uses the strong colour, and the others use the
                // body colour.
                holder.label.setTextColor(
                        selectedSort == sortValues[position] ?
                        context.getResources().getColor(com.netease.gamecenter.R.color.ColorStrongBody) :
                        context.getResources().getColor(com.netease.gamecenter.R.color.ColorBody)
                );
                return convertView;
            }
        }
    }
}
