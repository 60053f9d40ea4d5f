package unnamed;

import rx.Observable;
import rx.functions.Func1;

/** One piece of work of a presenter, given its request values Q and giving a result P. */
public abstract class UseCase<Q, P> {

    public interface Callback<R> {
        void onSuccess(R response);

        void onError(Throwable throwable);
    }

    /** What a use case gives its callback. */
    public static class Response<T> {
        private final T data;

        public Response(T data) {
            this.data = data;
        }

        public T getData() {
            return data;
        }

        static <T> Func1<T, Response<T>> wrap() {
            return new Func1<T, Response<T>>() {
                @Override
                public Response<T> call(T data) {
                    return new Response<>(data);
                }
            };
        }
    }

    protected abstract Observable<P> buildObservable(Q requestValues);
}
