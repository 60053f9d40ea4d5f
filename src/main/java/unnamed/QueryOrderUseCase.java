/*
 * Use case that fetches a recharge order's record by order number from PayRepository and maps it
 * through Response.wrap.
 */
package unnamed;

import rx.Observable;

public class QueryOrderUseCase extends UseCase<QueryOrderUseCase.RequestValues, UseCase.Response<RechargeRecord>> {
    private final PayRepository repository;

    public QueryOrderUseCase(PayRepository repository) {
        this.repository = repository;
    }

    @Override
    protected Observable<Response<RechargeRecord>> buildObservable(RequestValues values) {
        return repository.queryOrder(values.orderId).map(Response.<RechargeRecord>wrap());
    }

    public static class RequestValues {
        /**
         * Sent as the order_no path segment of the query.
         */
        final String orderId;

        public RequestValues(String orderId) {
            this.orderId = orderId;
        }
    }
}
