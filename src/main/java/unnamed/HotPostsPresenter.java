/*
 * Loads hot posts from the data source when started and hands them to the view. Thread opens are
 * sent back to the view, which does the launching.
 */
package unnamed;

import com.netease.ypw.android.business.data.dto.ResponseList;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class HotPostsPresenter extends BasePresenter<HotPostContract.View2> implements HotPostContract.Presenter {

    HotPostsDataSource dataSource;

    /**
     * Registers itself with the view right away, so the view and its adapter hold this presenter
     * before start loads any posts.
     */
    public HotPostsPresenter(HotPostContract.View2 v, HotPostsDataSource dataSource) {
        super(v);
        v.setPresenter(this);
        this.dataSource = dataSource;
    }

    @Override
    public void start() {
        loadPosts();
    }

    @Override
    public void openThread(int tid) {
        view.openThread(tid);
    }

    /**
     * Loading runs on the io scheduler and results come back on the main thread, since the view
     * updates widgets. A null response or null data is ignored, and errors go to view.showError.
     */
    private void loadPosts() {
        dataSource.loadHotPosts().subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Action1<ResponseList<ThreadInfo2>>() {
                    @Override
                    public void call(ResponseList<ThreadInfo2> threadListResponse) {
                        onResponse(threadListResponse);
                    }

                    public void onResponse(ResponseList<ThreadInfo2> response) {
                        if (response != null && response.data != null) {
                            view.showPosts(response.data);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        onError(throwable);
                    }

                    public void onError(Throwable e) {
                        view.showError(e);
                    }
                });
    }
}
