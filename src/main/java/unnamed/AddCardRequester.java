/*
 * Sends an add-card request built from a name, copy text and background, with type fixed at 0, and
 * reports the outcome to one callback. The call is subscribed on the RxJava io scheduler and
 * observed on the Android main thread, so both callback methods run on the main thread. Each call
 * to addGameCard starts a separate request.
 */
package unnamed;

import com.netease.gamecenter.api.ApiService;
import com.netease.ypw.android.business.data.dto.Request;
import com.netease.ypw.android.business.data.dto.Response;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class AddCardRequester {
    /**
     * Set once in the constructor; every response or error from addGameCard is passed here.
     */
    private AddCardContract.AddCardCallback callback;
    public AddCardRequester(AddCardContract.AddCardCallback c) {
        this.callback = c;
    }
    public void addGameCard(String gname, String copywriter, String background) {
        Request request = new Request();
        request.addProperties("gname",gname);
        request.addProperties("copywriter",copywriter);
        request.addProperties("background",background);
        // Type is always 0 in this request; ChangeCardRequester sends the same value.
        request.addProperties("type",0);
        // The Subscription is not stored, so once started the request runs until it completes or
        // fails.
        ApiService.getInstance().api.addGameCard(request)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Response>() {
                    @Override
                    public void call(Response res) {
                        handleResponse(res);
                    }

                    private void handleResponse(Response res) {
                        callback.onAddCardResponse(res);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        handleError(e);
                    }

                    private void handleError(Throwable e) {
                        callback.onAddCardError(e);
                    }
                });
    }
}
