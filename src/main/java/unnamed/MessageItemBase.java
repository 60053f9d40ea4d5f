/*
 * Holds the context, inflated row view, event handler and position shared by chat list items. It
 * fixes the setup order: createView inflates the subclass layout and calls initViews at once,
 * after which bind can fill the views.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

public abstract class MessageItemBase implements MessageListItem {
    /* 信息项所需的上下文环境 */
    protected Context context;
    /* 对应的View */
    protected View itemView;
    /* 事件委托 */
    protected ChatEventHandler eventHandler;
    /* 序号 */
    protected int position;

    public void setContext(Context context) {
        this.context = context;
    }

    public void setEventHandler(ChatEventHandler eventHandler) {
        this.eventHandler = eventHandler;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public View createView(LayoutInflater inflater) {
        itemView = inflater.inflate(getLayoutRes(), null);
        initViews();
        return itemView;
    }

    public void onRecycle() {
    }

    /**
     * Same lookup as BaseMessageItem.findItemView, and only valid after createView has set
     * itemView.
     */
    protected <T extends View> T findView(int id) {
        return itemView.findViewById(id);
    }

    public abstract void bind(Object item);

    protected abstract int getLayoutRes();

    protected abstract void initViews();
}
