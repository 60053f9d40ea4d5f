package unnamed;

import com.netease.ypw.android.business.data.dto.ResponseList;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Loads a user's activities on start and hands them to the view.
 */
public class UserActivitiesPresenter extends BasePresenter<UserActivitiesView> implements UserActivitiesContract.Presenter {
    private final UserActivitiesModel model;
    private final int uid;

    public UserActivitiesPresenter(UserActivitiesView view, UserActivitiesModel model, int uid) {
        super(view);
        this.model = model;
        this.uid = uid;
    }

    @Override
    public void onStart() {
        subscriptions.add(model.load(uid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ResponseList<UserActivity>>() {
                    @Override
                    public void call(ResponseList<UserActivity> response) {
                        if (response.data != null) {
                            view.showActivities(response.data);
                        }
                    }
                }, new NoOpErrorHandler()));
    }
}
