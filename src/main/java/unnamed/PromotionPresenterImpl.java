/*
 * Loads the first page of promotions for one tag and hands the result to the view. start and
 * refresh issue the same request. It runs on an io thread, results are delivered on the main
 * thread, and each subscription is added to the inherited subscriptions collection.
 */
package unnamed;

import com.netease.ypw.android.business.data.dto.ResponseList;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class PromotionPresenterImpl extends BasePresenter<PromotionContract.PromotionView> implements PromotionContract.PromotionPresenter {

    private PromotionService service;
    private String tag;

    public PromotionPresenterImpl(PromotionContract.PromotionView promotionView, PromotionService service, String promotionTag) {
        super(promotionView);
        // The presenter registers itself with the view during construction, so the view holds it
        // before start is called.
        promotionView.setPresenter(this);
        this.service = service;
        tag = promotionTag;
    }

    @Override
    public void refresh() {
        loadPromotions();
    }

    @Override
    public void start() {
        loadPromotions();
    }

    private void loadPromotions() {
        // Requests 10 items from offset 0, so a refresh repeats this exact request rather than
        // fetching a further page. Unsubscription also runs on an io thread.
        Subscription s = service.fetchPromotions(10, 0, tag)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ResponseList<PromotionInfo>>() {
                    @Override
                    public void call(ResponseList<PromotionInfo> result) {
                        onSuccess(result);
                    }

                    private void onSuccess(ResponseList<PromotionInfo> result) {
                        // A null response or a null data list is dropped, and the view keeps what
                        // it showed. An empty list is still passed on.
                        if (result != null && result.data != null) {
                            view.showPromotions(result.data);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        onError(throwable);
                    }

                    // Errors go straight to the view, with no retry here.
                    private void onError(Throwable t) {
                        view.showError(t);
                    }
                });
        subscriptions.add(s);
    }
}
