/*
 * Binds one option row: a title plus an info line that is hidden when empty. Taps on the row are
 * passed to the listener together with the row's data.
 */
package unnamed;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.gamecenter.R;

public class OptionItemHolder extends BaseViewHolder2<OptionItemHolder.ItemData> {

    private TextView titleView;
    private TextView infoView;
    private ImageView arrowView;
    private ItemData item;

    private ItemClickListener2<ItemData> clickListener;

    public OptionItemHolder(View itemView, ItemClickListener2<ItemData> clickListener) {
        super(itemView);

        this.clickListener = clickListener;

        titleView = (TextView) itemView.findViewById(R.id.title);
        infoView = (TextView) itemView.findViewById(R.id.info);
        arrowView = (ImageView) itemView.findViewById(com.netease.gamecenter.R.id.arrow);

        // The listener reads the item field at click time, so after the holder is rebound it
        // reports the newest bound data; a tap before any bind passes null.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(OptionItemHolder.this.clickListener != null) {
                    OptionItemHolder.this.clickListener.onItemClick(view, item);
                }
            }
        });
    }

    @Override
    public void bind(ItemData item, Object... args) {
        this.item = item;

        titleView.setText(item.title);
        // Both GONE and VISIBLE are set explicitly because a recycled holder may keep the
        // visibility from its previous row.
        if(TextUtils.isEmpty(item.info)) {
            infoView.setVisibility(View.GONE);
        } else {
            infoView.setVisibility(View.VISIBLE);
            infoView.setText(item.info);
        }
    }

    public static class ItemData {
        public String title;
        public String info;
        public boolean visible = true;

        public ItemData(String title, String info) {
            this.title = title;
            this.info = info;
        }
    }
}
