/*
 * Loads the comments for one target, given as an id and a source type, and pushes the results to
 * the bound view. onStart fires three independent requests: the extra group info (only for the
 * "thread" source type), the hot comments, and the first page of comments. Every request runs on
 * the IO scheduler and delivers on the Android main thread, so the callbacks that touch the view,
 * pageOffset, sortType and the busy flags all run there. Detail reload, delete and report each
 * have a busy flag, so a second call while one is in flight is ignored.
 */
package unnamed;

import com.netease.gamecenter.api.ApiService;
import com.netease.gamecenter.domain.model.CommentInfo;
import com.netease.ypw.android.business.data.dto.ResponseList;

import java.util.ArrayList;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class CommentPresenter extends BasePresenter<CommentContract.CommentView> implements CommentContract.CommentPresenter {

    /**
     * Offset sent with the next page request. A refresh resets it to 0, and it is -1 once the
     * server reports the list finished.
     */
    private int pageOffset = 0;
    /**
     * Sort order reused by refreshComments. It starts at 1 and is overwritten whenever
     * loadComments receives a different value.
     */
    private int sortType = 1;
    private int targetId;
    private String sourceType;

    /**
     * Registers itself with the view before storing the target. No request starts until onStart.
     */
    public CommentPresenter(CommentContract.CommentView view, int targetId, String sourceType) {
        super(view);
        view.setPresenter(this);
        this.targetId = targetId;
        this.sourceType = sourceType;
    }

    @Override
    public void onStart() {
        super.onStart();

        // These three loads may complete in any order. Each reports to its own view method:
        // setRatingSummary, setCommentList and appendComments.
        loadThreadExtra();
        loadHotComments();
        refreshComments(true);
    }

    /**
     * Only the "thread" source type has extra info. On failure the view receives null through
     * setRatingSummary instead.
     */
    public void loadThreadExtra() {
        if (sourceType.equals("thread")) {
            ApiService.getInstance().commentDataSource.getCommentExtra(null, targetId).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<GroupInfo>() {
                @Override
                public void call(GroupInfo groupInfo) {
                    onExtraLoaded(groupInfo);
                }

                public void onExtraLoaded(GroupInfo resp) {
                    view.setRatingSummary(resp);
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    onExtraError(throwable);
                }

                public void onExtraError(Throwable throwable) {
                    view.setRatingSummary(null);
                }
            });
        }

    }

    /**
     * Requests hot comments using the plural form of the source type. An error hands the view an
     * empty list rather than leaving it without a call.
     */
    public void loadHotComments() {
        ApiService.getInstance().commentDataSource.getHotComments(CommentUtils.pluralType(sourceType), targetId)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ResponseList<CommentInfo>>() {
                    @Override
                    public void call(ResponseList<CommentInfo> resp) {
                        onHotCommentsLoaded(resp);
                    }

                    public void onHotCommentsLoaded(ResponseList<CommentInfo> resp) {
                        // Cleans each comment's HTML in place with the paragraph whitelist before
                        // the list reaches the view.
                        for (CommentInfo commentInfo : resp.data) {
                            commentInfo.setContent(RichEditUtils.cleanHtml(commentInfo.getContent(), RichEditUtils.newParagraphWhitelist(), true));
                        }
                        view.setCommentList(resp.data);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        onHotCommentsError(throwable);
                    }

                    public void onHotCommentsError(Throwable t) {
                        view.setCommentList(new ArrayList<CommentInfo>());
                    }
                });
    }

    @Override
    public void refreshComments(boolean refresh) {
        loadComments(sortType, refresh);
    }

    @Override
    public void loadComments(int sortType, final boolean isRefresh) {
        if (this.sortType != sortType) {
            this.sortType = sortType;
        }

        // Discards paging progress so the request asks for the first page.
        if (isRefresh) {
            pageOffset = 0;
        }

        // Asks for PAGE_SIZE (10) comments starting at pageOffset, using the plural source type
        // and the current sort.
        Subscription subscription = ApiService.getInstance().commentDataSource.getComments(CommentUtils.pluralType(sourceType), targetId,
                pageOffset, PAGE_SIZE, this.sortType)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ResponseList<CommentInfo>>() {
                    @Override
                    public void call(ResponseList<CommentInfo> resp) {
                        onCommentsLoaded(resp);
                    }

                    public void onCommentsLoaded(ResponseList<CommentInfo> resp) {
                        boolean isFinish = resp.isFinish();
                        for (CommentInfo commentInfo : resp.data) {
                            commentInfo.setContent(RichEditUtils.cleanHtml(commentInfo.getContent(), RichEditUtils.newParagraphWhitelist(), true));
                        }
                        // pageOffset still holds the request offset here, so the flag is true only
                        // for a first page. For example, a refresh sends offset 0 and passes true;
                        // the server then returns nextOffset 10, and the next non-refresh call
                        // passes false.
                        view.appendComments(resp.data, pageOffset == 0, resp.getTotal());
                        // Finish wins over paging metadata and sets the offset to -1. Otherwise
                        // the offset moves to the server's nextOffset, and it stays unchanged when
                        // meta or paging is null.
                        if (isFinish) {
                            pageOffset = -1;
                        } else if (resp.meta != null) {
                            if (resp.meta.paging != null) {
                                pageOffset = resp.meta.paging.nextOffset;
                            }
                        }
                        view.setLoadFinished(isFinish);
                    }
                }, new WeakErrorHandler(REQ_COMMENT_LIST, view != null ? view.getToaster() : null) {

                    @Override
                    public void onErrorFinished(int tag) {
                        super.onErrorFinished(tag);
                    }
                });
        // Tracked in the inherited subscriptions collection together with the other list, detail,
        // delete and report requests.
        subscriptions.add(subscription);
    }

    @Override
    public void reloadComment(final int id) {
        // Ignored while a detail load is in flight. retry(2) resubscribes up to twice on error,
        // giving three attempts in all, before the error handler runs.
        if (!loadingDetail) {
            loadingDetail = true;

            Subscription subscription = ApiService.getInstance().commentDataSource.getComment(id)
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .retry(2)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<CommentInfo>() {
                        @Override
                        public void call(CommentInfo commentInfo) {
                            onCommentLoaded(commentInfo);
                        }

                        public void onCommentLoaded(CommentInfo comment) {
                            comment.setContent(RichEditUtils.cleanHtml(comment.getContent(), RichEditUtils.newParagraphWhitelist(), true));
                            view.updateComment(comment);
                            // Clears the flag after the view update; the error path clears it too,
                            // so a failure does not block later reloads.
                            loadingDetail = false;
                        }
                    }, new WeakErrorHandler(REQ_COMMENT_DETAIL, view != null ? view.getToaster() : null) {
                        @Override
                        public void onErrorFinished(int tag) {
                            super.onErrorFinished(tag);
                            loadingDetail = false;
                        }
                    });
            subscriptions.add(subscription);
        }
    }

    @Override
    public void deleteComment(final int id) {
        // Allows one delete at a time. The id sent to onCommentDeleted comes from the comment the
        // server returns, not from the argument.
        if (!deleting) {
            deleting = true;

            Subscription subscription = ApiService.getInstance().commentDataSource.commentDelete(id)
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<CommentInfo>() {
                        @Override
                        public void call(CommentInfo commentInfo) {
                            onDeleted(commentInfo);
                        }

                        public void onDeleted(CommentInfo v) {
                            view.onCommentDeleted(v.id);
                            deleting = false;
                        }
                    }, new WeakErrorHandler(REQ_COMMENT_DELETE, view != null ? view.getToaster() : null) {
                        @Override
                        public void onErrorFinished(int tag) {
                            super.onErrorFinished(tag);
                            deleting = false;
                        }
                    });
            subscriptions.add(subscription);
        }
    }

    @Override
    public void reportComment(final int id) {
        // Allows one report at a time. The view is told using the id of the returned comment.
        if (!reporting) {
            reporting = true;

            Subscription subscription = ApiService.getInstance().commentDataSource.commentReport(id).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<CommentInfo>() {
                @Override
                public void call(CommentInfo commentInfo) {
                    onReportDone(commentInfo);
                }

                public void onReportDone(CommentInfo v) {
                    view.onReported(v.id);
                    reporting = false;
                }
            }, new WeakErrorHandler(REQ_COMMENT_REPORT, view != null ? view.getToaster() : null) {
                @Override
                public void onErrorFinished(int tag) {
                    super.onErrorFinished(tag);
                    reporting = false;
                }
            });
            subscriptions.add(subscription);
        }
    }

    @Override
    public void openEditor(String title) {
        // Hands the editor the target id and source type, so a new comment goes to the same target
        // as this list.
        view.openEditor(targetId, sourceType, title);
    }

    /**
     * Busy flags for the one-at-a-time requests. Each is set before subscribing and cleared in
     * both the success and the error callback.
     */
    private boolean loadingDetail = false;
    private boolean deleting = false;
    private boolean reporting = false;

    /**
     * Number of comments requested per page.
     */
    private static final int PAGE_SIZE = 10;

    /**
     * Tags passed to WeakErrorHandler to identify which request failed.
     */
    private static final int REQ_COMMENT_LIST = 101;
    private static final int REQ_COMMENT_DELETE = 104;
    private static final int REQ_COMMENT_DETAIL = 107;
    private static final int REQ_COMMENT_REPORT = 105;
}
