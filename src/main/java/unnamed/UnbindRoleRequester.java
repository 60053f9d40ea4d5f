/*
 * Sends an unbind-role request and reports its response or error to one callback. The request runs
 * on the RxJava io scheduler, and the callback is invoked on the Android main thread.
 */
package unnamed;

import com.netease.gamecenter.api.ApiService;
import com.netease.ypw.android.business.data.dto.Request;
import com.netease.ypw.android.business.data.dto.Response;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class UnbindRoleRequester {
    /**
     * Fixed at construction; every unbindRole call reports here.
     */
    private UnbindRoleContract.UnbindRoleCallback callback;
    public UnbindRoleRequester(UnbindRoleContract.UnbindRoleCallback c) {
        this.callback = c;
    }
    public void unbindRole(String roleId, String serverId) {
        Request request = new Request();
        // The server id goes under the "sid" key.
        request.addProperties("sid",serverId);
        // The Subscription is not stored, so once started the request runs until it completes or
        // fails.
        ApiService.getInstance().api.unbindRole(request)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Response>() {
                    @Override
                    public void call(Response res) {
                        handleResponse(res);
                    }

                    private void handleResponse(Response res) {
                        callback.onUnbindRoleResponse(res);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        handleError(e);
                    }

                    private void handleError(Throwable e) {
                        callback.onUnbindRoleError(e);
                    }
                });
    }
}
