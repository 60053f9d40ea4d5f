/*
 * Fetches a section's thread-creation configuration on an IO thread, then handles the result on
 * the main thread. There it stores the configuration, cuts the lifespan list down to one entry and
 * signals the view. A later submit passes the stored section id, media info and that trimmed
 * configuration back to the view, and submit does nothing before a configuration has arrived. The
 * loading flag makes a second loadConfig a no-op until the first request succeeds or its error
 * handler finishes.
 */
package unnamed;

import com.netease.gamecenter.api.ApiService;
import com.netease.gamecenter.mediaselect.bean.MediaInfo;

import java.util.ArrayList;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class CreateThreadPresenterImpl extends BasePresenter<CreateThreadContract.CreateThreadView> implements CreateThreadContract.CreateThreadPresenter {
    /**
     * Set once by the constructor, and submit sends this value rather than the id given to
     * loadConfig.
     */
    private int sectionId = -1;
    /**
     * Stays null until the first response arrives, which is why submit checks it.
     */
    private LifespanInfo config = null;
    private MediaInfo mediaInfo = null;
    /**
     * Cleared both on success and in onErrorFinished, so a failed load can be requested again.
     */
    private boolean loading = false;

    public CreateThreadPresenterImpl(CreateThreadContract.CreateThreadView view, int sectionId) {
        super(view);
        this.sectionId = sectionId;
    }

    @Override
    public void loadConfig(int id) {
        // With no view attached, the error handler is built with a null reporter.
        requestConfig(id, view != null ? view.getErrorHandler() : null);
    }

    @Override
    public void submit() {
        if (view != null && config != null) {
            view.submitThread(sectionId, mediaInfo, config.lifespans, config.rights, config.turningPoint);
        }
    }

    private void requestConfig(int id, ErrorReporter errorHandler) {
        if (!loading) {
            loading = true;
            Subscription subscription = ApiService.getInstance().threadDataSource.getCreateThreadConfig(id)
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<LifespanInfo>() {
                        @Override
                        public void call(LifespanInfo lifespanInfo) {
                            handleConfig(lifespanInfo);
                        }

                        public void handleConfig(LifespanInfo info) {
                            loading = false;
                            config = info;
                            // keep only the first lifespan option
                            if (!CollectionUtils.isEmpty(config.lifespans)) {
                                // For example, lifespans [7, 30, 90] becomes [7], and an empty
                                // list is left as it is.
                                ArrayList<Integer> temp = new ArrayList<>();
                                temp.add(config.lifespans.get(0));
                                config.lifespans = temp;
                            }

                            refreshView();
                        }
                    }, new WeakErrorHandler(1, errorHandler) {
                        @Override
                        public void onErrorFinished(int scene) {
                            super.onErrorFinished(scene);
                            loading = false;
                        }
                    });
            // Kept in the subscriptions collection inherited from BasePresenter, alongside any
            // other requests of this presenter.
            subscriptions.add(subscription);
        }
    }

    private void refreshView() {
        if (view != null) {
            view.onConfigReady();
        }
    }
}
