/*
 * Fetches one page of tags by name, offset and limit and passes the result or the error straight
 * to the view. Each load adds its subscription to the inherited subscriptions collection.
 */
package unnamed;

import com.netease.gamecenter.api.ApiService;
import com.netease.ypw.android.business.data.dto.ResponseList;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * The view is given at construction; both callbacks of loadTags call it.
 */
public class TagListPresenter extends BasePresenter<TagContract.TagView> implements TagContract.TagPresenter {
    public TagListPresenter(TagContract.TagView view) {
        super(view);
    }

    /**
     * The fetch runs on io and the callbacks on the main thread. The response goes to the view
     * unchecked. The returned Subscription is added to subscriptions.
     */
    public void loadTags(String tag, int offset, int limit) {
        subscriptions.add(ApiService.getInstance().threadDataSource.getTagList(tag, offset, limit)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ResponseList<RecommendedUser>>() {
                    @Override
                    public void call(ResponseList<RecommendedUser> response) {
                        onResponse(response);
                    }

                    private void onResponse(ResponseList<RecommendedUser> response) {
                        view.showTags(response);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        onError(throwable);
                    }

                    private void onError(Throwable error) {
                        view.showError(error);
                    }
                }));
    }
}
