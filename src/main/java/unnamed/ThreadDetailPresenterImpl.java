/*
 * Loads one thread by id and source and cleans its HTML content. It shows the thread only when its
 * permission bits include FLAG_BIT_256, and otherwise posts an error message. It also deletes and
 * reports the thread. Loading and deleting share one loading flag, so while either request runs
 * the other call is ignored, but reporting has no such guard. Loading starts from onStart, and an
 * optional listener hears about each successful load whether or not the thread was shown.
 */
package unnamed;

import com.netease.gamecenter.api.ApiService;
import com.netease.gamecenter.domain.model.ThreadInfo;
import com.netease.ypw.android.business.data.dto.RequestReportInfo;
import com.netease.ypw.android.business.data.dto.Response;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class ThreadDetailPresenterImpl extends BasePresenter<ThreadDetailContract.ThreadDetailView>
        implements ThreadDetailContract.ThreadDetailPresenter {

    /**
     * Guards both loadThread and deleteThread, and is reset on success and when the error handler
     * finishes.
     */
    private boolean loading = false;
    private int threadId;
    private String source;
    /**
     * Null until the first load succeeds, so hasPermission answers false until then.
     */
    private ThreadInfo thread;
    /**
     * Optional, and a null value skips the load notification.
     */
    private ThreadDetailContract.ThreadLoadView listener;

    public ThreadDetailPresenterImpl(ThreadDetailContract.ThreadDetailView view,
                                     ThreadDetailContract.ThreadLoadView listener, int threadId, String source) {
        super(view);
        this.threadId = threadId;
        this.listener = listener;
        this.source = source;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every onStart, and the loading flag drops a call that arrives while a load is
        // still pending.
        loadThread();
    }

    public void loadThread() {
        if (!loading) {
            loading = true;
            Subscription subscription = ApiService.getInstance().threadDataSource.getThread(threadId, source)
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<ThreadInfo>() {
                        @Override
                        public void call(ThreadInfo threadInfo) {
                            handleThread(threadInfo);
                        }

                        public void handleThread(ThreadInfo info) {
                            loading = false;
                            thread = info;
                            // The content is replaced by its cleaned form, using the full
                            // whitelist, before anything is shown, so the view receives only the
                            // cleaned HTML.
                            thread.setContent(RichEditUtils.cleanHtml(thread.getContent(), RichEditUtils.newFullWhitelist(), true));
                            // Permission is read from the freshly stored thread. Without the bit
                            // the view never gets the thread, and the message is posted only if an
                            // error reporter exists.
                            if (hasPermission(BitFlags.FLAG_BIT_256)) {
                                showThread();
                            } else if (view.getErrorHandler() != null) {
                                view.getErrorHandler().showErrorMessage(2, "不能查看该帖子");
                            }
                            // Fires after either branch, so the listener is notified even when the
                            // thread is withheld.
                            if (listener != null) {
                                listener.onThreadLoaded();
                            }
                        }
                    }, new WeakErrorHandler(2, view != null ? view.getErrorHandler() : null) {
                        @Override
                        public void onErrorFinished(int scene) {
                            super.onErrorFinished(scene);
                            loading = false;
                        }
                    });
            subscriptions.add(subscription);
        }
    }

    public void deleteThread() {
        if (!loading) {
            loading = true;
            Subscription subscription = ApiService.getInstance().threadDataSource.deleteThread(threadId)
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Response>() {
                        @Override
                        public void call(Response response) {
                            handleDeleted(response);
                        }

                        public void handleDeleted(Response response) {
                            loading = false;
                            // The view learns of a deletion only on success, and failures go to
                            // the WeakErrorHandler built with 4 and the view's reporter.
                            onDeleted();
                        }
                    }, new WeakErrorHandler(4, view != null ? view.getErrorHandler() : null) {
                        @Override
                        public void onErrorFinished(int scene) {
                            super.onErrorFinished(scene);
                            loading = false;
                        }
                    });
            subscriptions.add(subscription);
        }
    }


    public void reportThread(String reason) {
        // Sends the thread id and the reason as a thread report.
        Subscription subscription = ApiService.getInstance().api.report(RequestReportInfo.createThread(threadId, reason))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Response>() {
                    @Override
                    public void onCompleted() {

                    }

                    // Errors and completion are ignored, so the view hears only of a successful
                    // report.
                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Response response) {
                        handleReported(response);
                    }

                    public void handleReported(Response response) {
                        view.onThreadReported();
                    }

                });
        subscriptions.add(subscription);
    }

    public ThreadInfo getThread() {
        return thread;
    }

    public boolean hasPermission(int bit) {
        // A null thread means no permission, and otherwise the bit is tested against
        // thread.permission through BitFlags.hasFlag.
        return thread == null ? false : BitFlags.hasFlag(thread.permission, bit);
    }

    private void showThread() {
        // Skipped when no view is attached.
        if (view != null) {
            view.showThread(thread);
        }
    }

    private void onDeleted() {
        if (view != null) {
            view.onThreadDeleted();
        }
    }
}
