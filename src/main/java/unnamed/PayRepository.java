/*
 * Singleton that talks to the pay server through a Retrofit PayApi. The PayApi shares ApiService's
 * HTTP client and Jackson mapper and uses the app's server host as base URL. createOrder and
 * queryOrder are remote calls. pay wraps the payment channel's blocking call so that it runs only
 * when subscribed, on whatever scheduler the caller chooses.
 */
package unnamed;

import android.app.Activity;

import com.netease.gamecenter.AppContext;
import com.netease.gamecenter.api.ApiService;

import retrofit.JacksonConverterFactory;
import retrofit.Retrofit;
import retrofit.RxJavaCallAdapterFactory;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;
import rx.Observable;

/** Recharge orders on the pay server; pay hands an order to the payment channel. */
public class PayRepository {
    private static PayRepository instance;

    public static PayRepository getInstance() {
        if (instance == null) instance = new PayRepository();
        return instance;
    }

    interface PayApi {
        @POST("/pay/recharge")
        Observable<PrepayOrder> createOrder(@Query("amount") int amount, @Query("zone_id") int zoneId);

        @GET("/pay/recharge/{order_no}")
        Observable<RechargeRecord> queryOrder(@Path("order_no") String orderNo);
    }

    private PayApi api;

    private PayApi api() {
        // Built on first use, so the server host is read at that moment and later changes to it
        // are not picked up.
        if (api == null) {
            ApiService s = ApiService.getInstance();
            api = new Retrofit.Builder().baseUrl(AppContext.getInstance().getServerHost()).client(s.httpClient).addConverterFactory(JacksonConverterFactory.create(s.mapper)).addCallAdapterFactory(RxJavaCallAdapterFactory.create()).build().create(PayApi.class);
        }
        return api;
    }

    public Observable<PrepayOrder> createOrder(int amount, int zoneId) {
        return api().createOrder(amount, zoneId);
    }

    public Observable<PayResult> pay(String payInfo, Activity activity) {
        // fromCallable defers PayChannel.pay until subscription and turns an exception it throws
        // into onError.
        return Observable.fromCallable(() -> PayChannel.pay(payInfo, activity));
    }

    public Observable<RechargeRecord> queryOrder(String orderNo) {
        return api().queryOrder(orderNo);
    }
}
