/*
 * Use case that runs the payment channel for a given pay info and activity, mapping each PayResult
 * through Response.wrap.
 */
package unnamed;

import android.app.Activity;

import rx.Observable;

public class PayUseCase extends UseCase<PayUseCase.RequestValues, UseCase.Response<PayResult>> {
    private final PayRepository repository;

    public PayUseCase(PayRepository repository) {
        this.repository = repository;
    }

    @Override
    protected Observable<Response<PayResult>> buildObservable(RequestValues values) {
        return repository.pay(values.payInfo, values.activity).map(Response.<PayResult>wrap());
    }

    /**
     * Inputs for one payment, passed unchanged to PayRepository.pay.
     */
    public static class RequestValues {
        final String payInfo;
        final Activity activity;

        public RequestValues(String payInfo, Activity activity) {
            this.payInfo = payInfo;
            this.activity = activity;
        }
    }
}
