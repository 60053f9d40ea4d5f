/*
 * Keeps no-argument listeners and calls them in the order they were registered.
 */
package unnamed;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Listeners of one event, each registered once; fire tells them all. */
public class EventRegistry {
    public interface Listener {
        void onEvent();
    }

    /**
     * Because the list is copy-on-write, fire walks a snapshot, so a listener may unregister
     * itself during fire.
     */
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    public void register(Listener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void unregister(Listener listener) {
        listeners.remove(listener);
    }

    public void fire() {
        for (Listener listener : listeners) listener.onEvent();
    }
}
