/*
 * Loads recommended content for a type string from a SquareRecommendSource and pushes each result
 * to its view. The constructor registers this presenter with the view. The simple type of each
 * response decides which list the view builds and which type later reloads ask for.
 */
package unnamed;

import com.netease.gamecenter.data.UnknowData;
import com.netease.ypw.android.business.data.dto.ResponseList;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class RecommendPresenter extends BasePresenter<RecommendContract.RecommendView> implements RecommendContract.Presenter {

    private SquareRecommendSource source;
    private String currentType = "";
    private String defaultType = "";

    public RecommendPresenter(RecommendContract.RecommendView view, SquareRecommendSource source, String defaultType) {
        super(view);
        view.setPresenter(this);
        this.defaultType = defaultType;
        currentType = defaultType;
        this.source = source;
    }

    @Override
    public void refresh(boolean reset) {
        // With reset, the type goes back to the constructor's default; otherwise the type set by
        // the last response is reused.
        if (reset) {
            currentType = defaultType;
        }
        load(currentType);
    }

    @Override
    public void start() {
        load(currentType);
    }

    private void load(String type) {
        // Without a source, nothing is loaded and the view is not called.
        if (source != null) {
            // The fetch runs on the io scheduler and results arrive on the main thread, where the
            // view is updated; the subscription is added to the inherited set.
            Subscription subscription = source.loadRecommend(type)
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<UnknowData>() {
                        @Override
                        public void call(UnknowData unknowData) {
                            onResult(unknowData);
                        }

                        public void onResult(UnknowData data) {
                            ResponseList responseList = (ResponseList) data.data;
                            // Type 2 switches later loads to "group", type 1 to "user", and any
                            // other type keeps the current one. For example, a type-2 response
                            // makes the next refresh(false) request "group".
                            if (data.getSimpleType() == 2) {
                                currentType = "group";
                            } else if (data.getSimpleType() == 1) {
                                currentType = "user";
                            }
                            view.showItems(data.getSimpleType(), responseList.data);
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            onError(throwable);
                        }

                        public void onError(Throwable error) {
                            view.showError(error);
                        }
                    });
            subscriptions.add(subscription);
        }
    }
}
