/*
 * Binds one text item of rich content to an HtmlTextView, styling it from the shared
 * RichTextBuilder before setting its html.
 */
package unnamed;

import android.util.TypedValue;
import android.view.View;

import com.netease.gamecenter.R;
import com.netease.gamecenter.richwidget.widget.HtmlTextView;

/** A text or quote block of rich content, in the builder's text colour and size; a long click reaches the listener. */
public class TextViewHolder extends BaseViewHolder {
    private final HtmlTextView html;

    public TextViewHolder(View itemView, RichTextBuilder richBuilder, Callback listener) {
        super(itemView, richBuilder, listener);
        html = (HtmlTextView) itemView.findViewById(R.id.html);
        html.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (TextViewHolder.this.listener != null) {
                    TextViewHolder.this.listener.onItemLongClick();
                }
                // Returning false leaves the long click unconsumed, so other long-click handling
                // can still run.
                return false;
            }
        });
    }

    @Override
    public void bind(RichItemTypes.TypedItem item, int localImagesCount) {
        html.setTextColor(richBuilder.getTextColor());
        // A size of 0 or less keeps the view's own text size. The size is applied in raw pixels,
        // not sp.
        if (richBuilder.getTextSize() > 0) {
            html.setTextSize(TypedValue.COMPLEX_UNIT_PX, richBuilder.getTextSize());
        }
        // The item must be a TextItem, otherwise the cast throws.
        html.setHtml(((RichItemTypes.TextItem) item).text);
    }
}
