/*
 * Base for list rows that draw one typed rich-text item: the builder and long-click callback are
 * fixed at construction, and subclasses fill the row in bind.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/** Holder of one rich-text item, built by a RichTextBuilder. */
public abstract class BaseViewHolder extends RecyclerView.ViewHolder {

    public interface Callback {
        void onItemLongClick();
    }

    protected RichTextBuilder richBuilder;
    protected Callback listener;

    public BaseViewHolder(View itemView, RichTextBuilder richBuilder, Callback listener) {
        super(itemView);
        this.richBuilder = richBuilder;
        this.listener = listener;
    }

    public abstract void bind(RichItemTypes.TypedItem item, int localImagesCount);
}
