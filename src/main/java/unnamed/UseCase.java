package unnamed;

import rx.Observable;

/** One piece of work of a presenter, given its request values Q and giving a result P. */
public abstract class UseCase<Q, P> {

    public interface Callback<R> {
        void onSuccess(R response);

        void onError(Throwable throwable);
    }

    protected abstract Observable<P> buildObservable(Q requestValues);
}
