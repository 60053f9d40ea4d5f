/*
 * A view holder that only forwards clicks on its whole item view to a listener and binds no data.
 */
package unnamed;

import android.view.View;

public class ClickableViewHolder extends BaseViewHolder2 {
    ItemClickListener listener;

    public ClickableViewHolder(View itemView, ItemClickListener listener) {
        super(itemView);
        this.listener = listener;
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The field is read at click time, so a listener assigned later still receives
                // clicks; the item argument sent is always null.
                if(ClickableViewHolder.this.listener != null)
                    ClickableViewHolder.this.listener.onItemClick(view, null);
            }
        });
    }

    @Override
    public void bind(Object item, Object... args) {

    }
}
