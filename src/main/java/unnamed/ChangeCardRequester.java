/*
 * Sends an edit of an existing game card, chosen by id, with a new name, copy text and background,
 * and reports the outcome to one callback. The call runs on the RxJava io scheduler, and both
 * callback methods run on the Android main thread.
 */
package unnamed;

import com.netease.gamecenter.api.ApiService;
import com.netease.ypw.android.business.data.dto.Request;
import com.netease.ypw.android.business.data.dto.Response;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class ChangeCardRequester {
    /**
     * Fixed at construction; every changeGameCard call reports its result or error here.
     */
    private ChangeCardContract.ChangeCardCallback callback;
    public ChangeCardRequester(ChangeCardContract.ChangeCardCallback c) {
        this.callback = c;
    }
    public void changeGameCard(String gname,String copywriter,String background,int id) {
        Request request = new Request();
        request.addProperties("gname",gname);
        request.addProperties("copywriter",copywriter);
        request.addProperties("background",background);
        // Same fields and type 0 as AddCardRequester, plus the id that selects which card is
        // changed.
        request.addProperties("type",0);
        request.addProperties("id",id);
        // The Subscription is not stored, so once started the request runs until it completes or
        // fails.
        ApiService.getInstance().api.changeGameCard(request)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Response>() {
                    @Override
                    public void call(Response res) {
                        handleResponse(res);
                    }

                    private void handleResponse(Response res) {
                        callback.onChangeCardResponse(res);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        handleError(e);
                    }

                    private void handleError(Throwable e) {
                        callback.onChangeCardError(e);
                    }
                });
    }
}
