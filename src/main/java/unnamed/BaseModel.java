/*
 * Base for models that broadcast events to registered ViewDelegate listeners, passing themselves
 * as the event source along with an event code and a payload.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseModel {
    protected int state = 0;
    protected List<ViewDelegate.Listener> listeners = new ArrayList<>();

    public void addListener(ViewDelegate.Listener listener) {
        this.listeners.add(listener);
    }

    protected void notifyListeners(int event, Object data) {
        for(ViewDelegate.Listener listener : this.listeners) {
            listener.onEvent(event, this, data);
        }
    }

}
