/*
 * Base RecyclerView view holder whose subclasses fill their views from one item of type T plus
 * optional extra arguments.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class BaseViewHolder2<T> extends RecyclerView.ViewHolder {

    public BaseViewHolder2(View itemView) {
        super(itemView);
    }

    public abstract void bind(T item, Object... args);
}
