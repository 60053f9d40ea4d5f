/*
 * Base for objects that own one view. It inflates or adopts the view, passes it to onViewBound for
 * setup, and broadcasts events to registered listeners with itself as the source.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class ViewDelegate {
    protected List<Listener> listeners = new ArrayList<>();
    private View view;

    public View inflate2(ViewGroup parent, boolean attachToRoot) {
        int layoutId = getLayoutId();
        // getLayoutId must return a positive id, otherwise this throws before the parent is
        // touched.
        if(layoutId <= 0) {
            throw new IllegalStateException("Please check your layout id in resLayoutId() method");
        }
        // The parent supplies the Context and layout params. With attachToRoot true,
        // LayoutInflater returns the parent rather than the inflated layout, and that is what view
        // then holds.
        view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, attachToRoot);
        onViewBound(view);
        return view;
    }

    /**
     * @param view  the view which is bound to this delegate
     */
    public void bindView(View view) {
        this.view = view;
        onViewBound(this.view);
    }

    public View getView() {
        return view;
    }

    /**
     * @return return the layout res id
     */
    protected abstract int getLayoutId();

    protected abstract void onViewBound(View view);

    public abstract void release();

    public void addListener(Listener listener) {
        this.listeners.add(listener);
    }

    protected void notifyListeners(int event, Object data) {
        for(Listener listener : listeners) {
            listener.onEvent(event, this, data);
        }
    }

    public interface Listener {
        void onEvent(int event, Object source, Object data);
    }
}
