/*
 * View holder for a placeholder with an image, text and an optional button. bind stores the
 * BlankData and pushes it into the KzBlankView and the button. The click handler, set once in the
 * constructor, reads that stored data, so a click always passes whatever was bound last.
 */
package unnamed;

import android.view.View;
import android.widget.TextView;

import com.netease.gamecenter.R;
import com.netease.gamecenter.view.KzBlankView;

import rx.functions.Action2;

public class BlankViewHolder extends BaseViewHolder2<BlankViewHolder.BlankData> {
    private BlankClickListener listener;
    private KzBlankView blankView;
    private TextView button;
    /**
     * Last bound data; null until bind runs, and handed to the click action at click time.
     */
    private BlankData data;

    public BlankViewHolder(View itemView, BlankClickListener listener) {
        super(itemView);
        this.listener = listener;
        blankView = (KzBlankView) itemView.findViewById(R.id.blank);
        button = (TextView) itemView.findViewById(R.id.btn);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both the listener and its action may be null; either one makes the click a
                // no-op.
                if (BlankViewHolder.this.listener != null && BlankViewHolder.this.listener.clickAction != null) {
                    BlankViewHolder.this.listener.clickAction.call(v, data);
                }
            }
        });
    }

    @Override
    public void bind(BlankData data, Object... args) {
        this.data = data;
        // multiText picks setMultiText over setText for the same string.
        if (data.multiText) {
            blankView.setMultiText(data.text);
        } else {
            blankView.setText(data.text);
        }
        blankView.setImageDrawableId(data.imageResId);

        // GONE rather than INVISIBLE, so a hidden button takes no space in the layout.
        button.setVisibility(data.buttonVisible ? View.VISIBLE : View.GONE);
        button.setText(data.buttonText);
    }


    public static class BlankData {

        public int imageResId;
        public boolean multiText;
        public String text;
        public boolean buttonVisible;
        public String buttonText;

        /**
         * Short form with no button: buttonVisible false and buttonText null.
         */
        public BlankData(int imgResId, boolean multiLines, String text) {
            this(imgResId, multiLines, text, false, null);
        }

        public BlankData(int imageResId, boolean multiText, String text, boolean buttonVisible, String buttonText) {
            this.imageResId = imageResId;
            this.multiText = multiText;
            this.text = text;
            this.buttonVisible = buttonVisible;
            this.buttonText = buttonText;
        }
    }

    public static class BlankClickListener {
        /**
         * Public and assignable after construction; the holder reads it on each click, so a later
         * assignment still takes effect.
         */
        public Action2<View, BlankData> clickAction;

    }
}
