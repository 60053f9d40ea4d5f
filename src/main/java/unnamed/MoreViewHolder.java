/*
 * Shows the trailing "more" cell; bind supplies a MoreAction that provides the label and handles
 * taps.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.netease.gamecenter.R;

public class MoreViewHolder extends RecyclerView.ViewHolder {

    MoreAction action;
    TextView textView;

    public MoreViewHolder(View itemView) {
        super(itemView);
        textView = (TextView) itemView.findViewById(R.id.text);
        // Registered once and reads the current action at tap time, so rebinding swaps the
        // behavior; with a null action, taps are ignored.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (action != null) action.onClick2(v);
            }
        });
    }

    public void bind(MoreAction action) {
        this.action = action;
        if (this.action != null) {
            textView.setText(this.action.getText());
        }
    }

    public interface MoreAction {
        String getText();
        void onClick2(View v);
    }
}
