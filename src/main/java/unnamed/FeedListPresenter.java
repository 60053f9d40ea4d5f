/*
 * Loads a page of feed posts for a tag on the io scheduler and hands it to the view on the Android
 * main thread. The two load methods differ only in which data source call they use; both send
 * errors to showError2. No state is kept between calls, and start and stop do nothing.
 */
package unnamed;

import com.netease.gamecenter.api.ApiService;
import com.netease.ypw.android.business.data.dto.ResponseV3;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class FeedListPresenter implements PostListContract.Presenter {
    private PostListContract.View2 view;

    public FeedListPresenter(PostListContract.View2 view2) {
        this.view = view2;
    }

    /**
     * offset and limit go to the data source unchanged, so paging is up to the caller; a response
     * with null data is dropped with no call to the view.
     */
    public void loadFeed(int tagId, int offset, int limit) {
        ApiService.getInstance().threadDataSource.getFeedList(tagId, offset, limit)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ResponseV3<PostListResponse>>() {
                               @Override
                               public void call(ResponseV3<PostListResponse> response) {
                                   if (response.data != null) {
                                       view.showPosts(response);
                                   }
                               }
                           }
                        , new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                view.showError2(throwable);
                            }
                        });
    }

    /**
     * Same scheduling and callbacks as loadFeed; only the data source method differs.
     */
    public void loadFeedNoCache(int tagId, int offset, int limit) {
        ApiService.getInstance().threadDataSource.getFeedListNoCache(tagId, offset, limit)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ResponseV3<PostListResponse>>() {
                               @Override
                               public void call(ResponseV3<PostListResponse> response) {
                                   if (response.data != null) {
                                       view.showPosts(response);
                                   }
                               }
                           }
                        , new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                view.showError2(throwable);
                            }
                        });
    }

    @Override
    public void start() {

    }

    @Override
    public void stop() {

    }
}
