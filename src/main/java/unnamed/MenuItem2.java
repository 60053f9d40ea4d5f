package unnamed;

import android.view.View;

/** One entry of a menu dialog: its label and what a tap does. */
public class MenuItem2 {
    public final String title;
    public final View.OnClickListener listener;

    private MenuItem2(String title, View.OnClickListener listener) {
        this.title = title;
        this.listener = listener;
    }

    public static MenuItem2 create(String title, View.OnClickListener listener) {
        return new MenuItem2(title, listener);
    }
}
