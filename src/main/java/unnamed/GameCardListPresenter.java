/*
 * Loads game card lists from ApiService into a CardListView: the user's own list, with or without
 * the cache, or another user's list by uid. Each load runs on the RxJava io scheduler, delivers on
 * the Android main thread, and adds its Subscription to the presenter's subscriptions from
 * BasePresenter. Own-list loads show a result only when it holds cards; another user's list is
 * shown as received. Errors from each load go to view.showError.
 */
package unnamed;

import com.netease.gamecenter.api.ApiService;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class GameCardListPresenter extends BasePresenter<GameCardListContract.CardListView> implements GameCardListContract.ListPresenter {
    public GameCardListPresenter(GameCardListContract.CardListView view) {
        super(view);
    }

    /**
     * Fetches the current user's card list through getGameCardList; a null result or an empty list
     * leaves the view untouched, so it keeps whatever it showed before.
     */
    public void loadCardList() {
        Subscription s = ApiService.getInstance().api.getGameCardList()
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<GameCardList>() {
                    @Override
                    public void call(GameCardList cardList) {
                        handleCardList(cardList);
                    }

                    private void handleCardList(GameCardList cardList) {
                        if (cardList != null && cardList.cards.size() > 0) {
                            view.showCardList(cardList);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        handleError(throwable);
                    }

                    private void handleError(Throwable throwable) {
                        view.showError(throwable);
                    }
                });
        // Stored in the subscriptions shared with the other loads of this presenter.
        subscriptions.add(s);
    }

    /**
     * Same flow and filtering as loadCardList, calling getGameCardListNoCache instead.
     */
    public void loadCardListNoCache() {
        Subscription s = ApiService.getInstance().api.getGameCardListNoCache()
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<GameCardList>() {
                    @Override
                    public void call(GameCardList cardList) {
                        handleCardList(cardList);
                    }

                    private void handleCardList(GameCardList cardList) {
                        if (cardList != null && cardList.cards.size() > 0) {
                            view.showCardList(cardList);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        handleError(throwable);
                    }

                    private void handleError(Throwable throwable) {
                        view.showError(throwable);
                    }
                });
        subscriptions.add(s);
    }

    /**
     * Loads the cards of the user with this uid; unlike the own-list loads it passes a null or
     * empty result straight to showCardList, so the view must handle both.
     */
    public void loadOthersCardList(int uid) {
        Subscription s = ApiService.getInstance().api.getOthersGameCardList(uid)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<GameCardList>() {
                    @Override
                    public void call(GameCardList cardList) {
                        handleOthersCardList(cardList);
                    }

                    private void handleOthersCardList(GameCardList cardList) {
                        view.showCardList(cardList);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        handleError(throwable);
                    }

                    private void handleError(Throwable throwable) {
                        view.showError(throwable);
                    }
                });
        subscriptions.add(s);
    }
}
