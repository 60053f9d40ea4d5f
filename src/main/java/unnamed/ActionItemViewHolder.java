/*
 * Binds one ActionItem onto a row with a title, a description and an optional button, and forwards
 * button taps to the ActionClickListener given at construction. Views are looked up once in the
 * constructor, and bind only sets text and the button's visibility, so a holder can be rebound to
 * different items.
 */
package unnamed;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.netease.gamecenter.R;

public class ActionItemViewHolder extends BaseViewHolder2<ActionItemViewHolder.ActionItem> {

    private TextView titleView;
    private TextView descView;
    private TextView buttonView;

    private ActionClickListener clickListener;

    public ActionItemViewHolder(View itemView, ActionClickListener clickListener) {
        super(itemView);
        this.clickListener = clickListener;
        titleView = (TextView) itemView.findViewById(R.id.title);
        descView = (TextView) itemView.findViewById(com.netease.gamecenter.R.id.desc);
        buttonView = (TextView) itemView.findViewById(com.netease.gamecenter.R.id.btn);
        // The handler reads the listener field when the tap happens, so a null listener makes taps
        // do nothing instead of failing.
        buttonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ActionItemViewHolder.this.clickListener != null) {
                    ActionItemViewHolder.this.clickListener.onButtonClick(v);
                }
            }
        });
    }

    @Override
    public void bind(ActionItem data, Object... params) {
        titleView.setText(data.title);
        descView.setText(data.description);
        // The button shows only when buttonText is non-empty and buttonVisible is true. For
        // example, ("", true) still hides it. INVISIBLE keeps the button's space in the layout, so
        // the row keeps the same shape either way.
        if (!TextUtils.isEmpty(data.buttonText) && data.buttonVisible) {
            buttonView.setVisibility(View.VISIBLE);
            buttonView.setText(data.buttonText);
        } else {
            buttonView.setVisibility(View.INVISIBLE);
        }
    }

    public interface ActionClickListener {
        void onButtonClick(View view);
    }

    /**
     * Plain value holder. Its fields are package-private, so only code in this package reads them
     * directly.
     */
    public static class ActionItem {
        String title;
        String description;
        String buttonText;
        boolean buttonVisible;

        public ActionItem(String title, String description, String buttonText, boolean buttonVisible) {
            this.title = title;
            this.buttonText = buttonText;
            this.description = description;
            this.buttonVisible = buttonVisible;
        }
    }
}
