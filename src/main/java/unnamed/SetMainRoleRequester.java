/*
 * Sends a request that marks a role, given by role id and server id, as the main role, and reports
 * the response or error to one callback. The request runs on the RxJava io scheduler, and the
 * callback is invoked on the Android main thread.
 */
package unnamed;

import com.netease.gamecenter.api.ApiService;
import com.netease.ypw.android.business.data.dto.Request;
import com.netease.ypw.android.business.data.dto.Response;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class SetMainRoleRequester {
    /**
     * Fixed at construction; every setMainRole call reports here.
     */
    private SetMainRoleContract.SetMainRoleCallback callback;
    public SetMainRoleRequester(SetMainRoleContract.SetMainRoleCallback c) {
        this.callback = c;
    }
    public void setMainRole(String roleId, String serverId) {
        Request request = new Request();
        request.addProperties("role_id",roleId);
        // Same "role_id" and "sid" keys as the bind request in RoleRepository.
        request.addProperties("sid",serverId);
        // The Subscription is not stored, so once started the request runs until it completes or
        // fails.
        ApiService.getInstance().api.setMainRole(request)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Response>() {
                    @Override
                    public void call(Response res) {
                        handleResponse(res);
                    }

                    private void handleResponse(Response res) {
                        callback.onResponse(res);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        handleError(e);
                    }

                    private void handleError(Throwable e) {
                        callback.onError(e);
                    }
                });
    }
}
