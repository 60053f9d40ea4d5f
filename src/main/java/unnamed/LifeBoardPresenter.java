/*
 * Fetches the user list for one board and hands it to the view. onStart calls loadLifeBoard, which
 * makes the request on an IO thread and delivers the result on the main thread. The view gets the
 * whole list, then its first user. The subscription is added to the inherited subscriptions, and
 * failures go to a WeakErrorHandler built with the view's host context.
 */
package unnamed;

import com.netease.gamecenter.api.ApiService;
import com.netease.gamecenter.data.User;
import com.netease.ypw.android.business.data.dto.ResponseList;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class LifeBoardPresenter extends BasePresenter<LifeBoardContract.View> implements LifeBoardContract.Presenter {

    /**
     * -1 means no board, and loadLifeBoard then makes no request; the constructor overwrites this
     * value with the given board id.
     */
    private int boardId = -1;

    public LifeBoardPresenter(LifeBoardContract.View view, int lifeBoard) {
        super(view);
        this.view.setPresenter(this);
        this.boardId = lifeBoard;
    }


    public void loadLifeBoard() {
        if (boardId != -1) {
            Subscription subscription = ApiService.getInstance().threadDataSource.getLifeBoard(boardId)
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Object>() {
                        @Override
                        public void call(Object o) {
                            // The untyped result is cast to a ResponseList of users, so the data
                            // source must emit that type.
                            onListLoaded((ResponseList<User>) o);
                        }

                        public void onListLoaded(ResponseList<User> users) {
                            view.showUsers(users.data);
                            // For an empty list only showUsers runs; the first entry is shown on
                            // its own only when the list has items.
                            if (!CollectionUtils.isEmpty(users.data)) {
                                view.showUser(users.data.get(0));
                            }
                        }
                    }, new WeakErrorHandler(7, view != null ? view.getHostContext() : null));
            subscriptions.add(subscription);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        loadLifeBoard();
    }

}
