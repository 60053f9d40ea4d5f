package unnamed;

import android.content.Context;

/** Told when a link in html text is tapped. */
public interface TagClickListener {
    void onTagClick(Context context, String url);
}
