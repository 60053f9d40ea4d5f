package unnamed;

import rx.subscriptions.CompositeSubscription;

/**
 * Holds the view and the requests a presenter runs. start and subscribe run onStart; stop,
 * unsubscribe and destroy run onStop, which drops the running requests.
 */
public abstract class BasePresenter<V> implements Presenter, IPresenter {
    protected V view;
    protected UseCaseHandler useCaseHandler;
    protected CompositeSubscription subscriptions = new CompositeSubscription();

    public BasePresenter(V view) {
        this.view = view;
    }

    public BasePresenter(UseCaseHandler useCaseHandler, V view) {
        this(view);
        this.useCaseHandler = useCaseHandler;
    }

    @Override
    public void start() {
        onStart();
    }

    @Override
    public void onStart() {
    }

    public void onStop() {
        subscriptions.clear();
    }

    @Override
    public void stop() {
        onStop();
    }

    @Override
    public void subscribe() {
        start();
    }

    @Override
    public void unsubscribe() {
        stop();
    }

    @Override
    public void destroy() {
        onStop();
    }
}
