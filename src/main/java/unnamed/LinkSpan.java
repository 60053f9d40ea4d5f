package unnamed;

import android.content.Context;
import android.text.style.ClickableSpan;
import android.view.View;

/** A link in html text; a tap hands its url to the tag listener. */
public class LinkSpan extends ClickableSpan {
    private final Context context;
    private final String url;
    private TagClickListener tagListener;

    public LinkSpan(Context context, String url) {
        this.context = context;
        this.url = url;
    }

    public void setTagListener(TagClickListener tagListener) {
        this.tagListener = tagListener;
    }

    @Override
    public void onClick(View widget) {
        if (tagListener != null) {
            tagListener.onTagClick(context, url);
        }
    }
}
