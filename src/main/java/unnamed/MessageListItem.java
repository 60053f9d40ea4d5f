package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

/** One row of a chat list: given its context, event handler and position, it makes its view once and binds each item shown. */
public interface MessageListItem {
    void setContext(Context context);

    void setEventHandler(ChatEventHandler eventHandler);

    void setPosition(int position);

    View createView(LayoutInflater inflater);

    void bind(Object item);

    void onRecycle();
}
