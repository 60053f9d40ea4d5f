/*
 * Creates a prepay order through PayRepository for an amount and zone id and wraps the result in a
 * UseCase.Response.
 */
package unnamed;

import rx.Observable;

public class CreateOrderUseCase extends UseCase<CreateOrderUseCase.RequestValues, UseCase.Response<PrepayOrder>> {
    private final PayRepository repository;

    public CreateOrderUseCase(PayRepository repository) {
        this.repository = repository;
    }

    @Override
    protected Observable<Response<PrepayOrder>> buildObservable(RequestValues values) {
        // Response.wrap turns each PrepayOrder emitted by the repository into a Response, which is
        // what the use case returns.
        return repository.createOrder(values.amount, values.zoneId).map(Response.<PrepayOrder>wrap());
    }

    /**
     * Immutable pair of inputs, read in buildObservable.
     */
    public static class RequestValues {
        final int amount;
        final int zoneId;

        public RequestValues(int amount, int zoneId) {
            this.amount = amount;
            this.zoneId = zoneId;
        }
    }
}
