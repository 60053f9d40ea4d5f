package unnamed;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/** Runs use cases on an io thread and calls back on the main thread. */
public class UseCaseHandler {

    public <Q, P> void execute(UseCase<Q, P> useCase, Q values, UseCase.Callback<P> callback) {
        executeDelayed(0, TimeUnit.MILLISECONDS, useCase, values, callback);
    }

    public <Q, P> void executeDelayed(long delay, TimeUnit unit, final UseCase<Q, P> useCase, final Q values,
                                      final UseCase.Callback<P> callback) {
        Observable.timer(delay, unit, Schedulers.io())
                .flatMap(new Func1<Long, Observable<P>>() {
                    @Override
                    public Observable<P> call(Long ignored) {
                        return useCase.buildObservable(values);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<P>() {
                    @Override
                    public void call(P response) {
                        callback.onSuccess(response);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        callback.onError(throwable);
                    }
                });
    }
}
