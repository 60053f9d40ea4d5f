package unnamed;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import rx.subscriptions.CompositeSubscription;

/**
 * A part ("division") of a screen: the screen asks it for its view, passes on its activity results
 * and destroys it with itself, which ends the part's subscriptions.
 */
public abstract class BaseFragment2 {
    protected CompositeSubscription subscriptions = new CompositeSubscription();
    private View contentView;

    protected abstract int getLayoutId();

    protected abstract void initViews(View view);

    public View createView(ViewGroup parent) {
        contentView = LayoutInflater.from(parent.getContext()).inflate(getLayoutId(), parent, false);
        initViews(contentView);
        return contentView;
    }

    public View getContentView() {
        return contentView;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void destroy() {
        subscriptions.clear();
    }
}
