/*
 * Header row showing a title, an info text and an optional arrow from a TitleItem. A tap anywhere
 * on the row calls the listener. Views are found once in the constructor, and bind only updates
 * the texts and the arrow's visibility.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.gamecenter.R;

public class TitleViewHolder extends BaseViewHolder2<TitleViewHolder.TitleItem> {

    private TextView titleView;
    private TextView infoView;
    private ImageView arrowView;

    private ItemClickListener2 clickListener;

    public TitleViewHolder(View itemView, ItemClickListener2 clickListener) {
        super(itemView);
        this.clickListener = clickListener;
        titleView = (TextView) itemView.findViewById(R.id.title);
        infoView = (TextView) itemView.findViewById(R.id.info);
        arrowView = (ImageView) itemView.findViewById(com.netease.gamecenter.R.id.arrow);
        // The whole row is the click target, and the second argument passed to the listener is
        // always null.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TitleViewHolder.this.clickListener != null) {
                    TitleViewHolder.this.clickListener.onItemClick(v, null);
                }
            }
        });
    }

    @Override
    public void bind(TitleItem data, Object... params) {
        // A null item leaves the previous texts and arrow state in place, since nothing is reset.
        if (data != null) {
            titleView.setText(data.title);
            infoView.setText(data.info);
            // GONE removes the arrow's space from the layout, unlike the INVISIBLE button in the
            // action row.
            arrowView.setVisibility(data.arrowVisible ? View.VISIBLE : View.GONE);
        }
    }

    public static class TitleItem {
        public String title;
        public String info;
        /**
         * The default of true is always overwritten by the only constructor.
         */
        public boolean arrowVisible = true;

        public TitleItem(String t, String i, boolean av) {
            title = t;
            info = i;
            arrowVisible = av;
        }
    }
}
