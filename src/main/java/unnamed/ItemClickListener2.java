package unnamed;

import android.view.View;

public interface ItemClickListener2<T> {
    /** extras are specific to each caller and may be empty. */
    void onItemClick(View view, T item, Object... extras);
}
