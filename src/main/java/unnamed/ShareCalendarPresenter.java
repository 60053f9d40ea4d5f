/*
 * Fetches share calendar info on an io thread and delivers the result to the view on the main
 * thread. The subscription is kept with the presenter's inherited subscriptions.
 */
package unnamed;

import com.netease.gamecenter.api.ApiService;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class ShareCalendarPresenter extends BasePresenter<ShareCalendarContract.View2> implements ShareCalendarContract.Presenter {
    public ShareCalendarPresenter(ShareCalendarContract.View2 view2) {
        super(view2);
    }

    /**
     * A response with data goes to showCalendarInfo; otherwise a non-null msg goes to showMessage.
     * A null response, or one with neither field, produces no view call, and a failed request
     * reaches showError.
     */
    public void loadShareCalendar() {
        Subscription subscription = ApiService.getInstance().api.getShareCalendarInfo()
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ShareCalendarResponse>() {
                    @Override
                    public void call(ShareCalendarResponse resp) {
                        if (resp != null && resp.data != null) {
                            view.showCalendarInfo(resp.data);
                        } else if (resp != null && resp.msg != null) {
                            view.showMessage(resp.msg);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        view.showError(throwable);
                    }
                });

        subscriptions.add(subscription);
    }
}
