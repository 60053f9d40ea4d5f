/*
 * Sends a delete request for one game card by id and reports the response or error to one
 * callback. The request runs on the RxJava io scheduler, and the callback is invoked on the
 * Android main thread.
 */
package unnamed;

import com.netease.gamecenter.api.ApiService;
import com.netease.ypw.android.business.data.dto.Request;
import com.netease.ypw.android.business.data.dto.Response;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class DeleteCardRequester {
    /**
     * Fixed at construction; every deleteGameCard call reports here.
     */
    private DeleteCardContract.DeleteCardCallback callback;
    public DeleteCardRequester(DeleteCardContract.DeleteCardCallback c) {
        this.callback = c;
    }
    public void deleteGameCard(int id) {
        Request request = new Request();
        // The card id is the only property sent.
        request.addProperties("id",id);
        // The Subscription is not stored, so once started the request runs until it completes or
        // fails.
        ApiService.getInstance().api.deleteGameCard(request)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Response>() {
                    @Override
                    public void call(Response res) {
                        handleResponse(res);
                    }

                    private void handleResponse(Response res) {
                        callback.onDeleteCardResponse(res);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        handleError(e);
                    }

                    private void handleError(Throwable e) {
                        callback.onDeleteCardError(e);
                    }
                });
    }
}
