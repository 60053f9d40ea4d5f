/*
 * Loads one comment, its replies and its group extra info through RxJava. Each request runs on the
 * io scheduler, its result reaches the list view on the Android main thread, and each Subscription
 * is added to the inherited subscriptions collection. The flags loadingDetail, loadingReplies,
 * deleting and reporting allow only one request of each kind at a time. The success handler and
 * the WeakErrorHandler's onErrorFinished both clear the matching flag. Replies are paged by
 * offset: replyOffset 0 marks a refresh, the server's finish flag sets it to -1, and otherwise the
 * server's nextOffset is stored.
 */
package unnamed;

import com.netease.gamecenter.api.ApiService;
import com.netease.gamecenter.domain.model.CommentInfo;
import com.netease.ypw.android.business.data.dto.ResponseList;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class CommentListPresenterImpl
        extends BasePresenter<CommentListContract.CommentListView> implements CommentListContract.CommentListPresenter {
    /**
     * Id of the comment whose detail and replies are loaded. removeComment and reportComment take
     * their own id argument instead.
     */
    private int commentId;
    /**
     * Only the value "thread" makes loadExtra fetch group info from the server. Any other value
     * gets CommentUtils.createDefaultInfo.
     */
    private String targetType;
    /**
     * Set from the constructor's sectionId and passed to getCommentExtra.
     */
    private int threadId;

    private boolean deleting;
    private boolean reporting;

    /**
     * -1 matches no real type, so the setReplyType(0) call in start always triggers a load.
     */
    private int replyType;
    private boolean loadingDetail;
    /**
     * Offset of the next reply page. 0 means the next result replaces the view's list, and -1 is
     * stored once the server reports the list finished.
     */
    private int replyOffset;
    /**
     * Also blocks setReplyType, so the reply type cannot change while a page is loading.
     */
    private boolean loadingReplies;

    public CommentListPresenterImpl(CommentListContract.CommentListView v, String targetType, int sectionId, int commentId) {
        super(v);
        replyType = -1;
        deleting = false;
        reporting = false;

        loadingDetail = false;
        replyOffset = 0;
        loadingReplies = false;
        this.targetType = targetType;
        this.threadId = sectionId;
        this.commentId = commentId;
    }

    /**
     * Calls are ignored while a detail load is running. Before the view gets the comment, its HTML
     * content is cleaned against the new-paragraph whitelist and the current reply type is pushed
     * to the view.
     */
    public void loadComment() {
        if (!this.loadingDetail) {
            this.loadingDetail = true;
            Subscription subscription = ApiService.getInstance().commentDataSource.getComment(commentId).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<CommentInfo>() {
                @Override
                public void call(CommentInfo commentInfo) {
                    handleComment(commentInfo);
                }

                public void handleComment(CommentInfo comment) {
                    comment.setContent(RichEditUtils.cleanHtml(comment.getContent(), RichEditUtils.newParagraphWhitelist(), true));
                    CommentListPresenterImpl.this.view.showReplyType(CommentListPresenterImpl.this.replyType);
                    CommentListPresenterImpl.this.view.showComment(comment);
                    loadingDetail = false;
                }
            }, new WeakErrorHandler(101, this.view != null ? this.view.getPresenterContext() : null) {
                @Override
                public void onErrorFinished(int errorCode) {
                    super.onErrorFinished(errorCode);
                    loadingDetail = false;
                }
            });
            subscriptions.add(subscription);
        }
    }

    /**
     * Requests a page of 10 replies of the current replyType, starting at replyOffset. With
     * refresh set, the offset is reset to 0, so the view replaces its list rather than appending
     * to it.
     */
    public void loadReplies(boolean refresh) {
        if (!this.loadingReplies) {
            this.loadingReplies = true;
            if (refresh) {
                replyOffset = 0;
            }
            Subscription subscription = ApiService.getInstance().commentDataSource.getReplys(commentId, replyOffset, 10, replyType).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<ResponseList<CommentInfo>>() {
                @Override
                public void call(ResponseList<CommentInfo> commentInfo) {
                    handleReplies(commentInfo);
                }

                public void handleReplies(ResponseList<CommentInfo> list) {
                    loadingReplies = false;
                    boolean finish = list.isFinish();
                    CommentListPresenterImpl.this.view.showReplyType(CommentListPresenterImpl.this.replyType);
                    // The replace-or-append flag is read from replyOffset before the lines below
                    // change it. A refresh sends offset 0, so the view replaces its list; a page
                    // fetched from any nonzero offset is appended.
                    CommentListPresenterImpl.this.view.showReplies(list.data, CommentListPresenterImpl.this.replyOffset == 0, list.getTotal());
                    if (finish) {
                        CommentListPresenterImpl.this.replyOffset = -1;
                    } else if (!(list.meta == null || list.meta.page == null)) {
                        CommentListPresenterImpl.this.replyOffset = list.meta.page.nextOffset;
                    }
                    CommentListPresenterImpl.this.view.setRepliesFinished(finish);
                }
            }, new WeakErrorHandler(101, this.view.getPresenterContext()) {
                @Override
                public void onErrorFinished(int errorCode) {
                    super.onErrorFinished(errorCode);
                    loadingReplies = false;
                    // On error the flag is cleared and the view is told the list is not finished.
                    CommentListPresenterImpl.this.view.setRepliesFinished(false);
                }
            });
            subscriptions.add(subscription);
        }
    }

    /**
     * A change of type reloads replies from offset 0. Nothing happens if the type is unchanged or
     * a reply load is running, so a type chosen during a load is dropped, not queued.
     */
    public void setReplyType(int type) {
        if (this.replyType != type && !this.loadingReplies) {
            replyType = type;
            // loadingReplies is false at this point, so this call always starts a request. It runs
            // before the view is told the new type.
            loadReplies(true);
            if (this.view != null) {
                this.view.showReplyType(this.replyType);
            }
        }
    }

    public void removeComment(int commentId) {
        // Only one delete runs at a time. The view drops the id the server returns, not the
        // argument, through onCommentDeleted.
        if (!this.deleting) {
            this.deleting = true;
            Subscription subscription = ApiService.getInstance().commentDataSource.commentDelete(commentId).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<CommentInfo>() {
                @Override
                public void call(CommentInfo commentInfo) {
                    handleDeleted(commentInfo);
                }

                public void handleDeleted(CommentInfo comment) {
                    CommentListPresenterImpl.this.view.onCommentDeleted(comment.id);
                    deleting = false;
                }
            }, new WeakErrorHandler(104, this.view != null ? this.view.getPresenterContext() : null) {
                @Override
                public void onErrorFinished(int errorCode) {
                    super.onErrorFinished(errorCode);
                    deleting = false;
                }
            });
            subscriptions.add(subscription);
        }
    }

    /**
     * Shows the loading state before starting the three loads. Replies are started through
     * setReplyType(0) rather than by calling loadReplies directly.
     */
    @Override
    public void start() {
        view.showLoading();
        loadExtra();
        loadComment();
        setReplyType(0);
    }

    /**
     * For a thread target, fetches group info for threadId and shows it; a failed fetch shows null
     * instead. No flag guards this request, so each call sends one. Other targets get a locally
     * built default without a network call.
     */
    public void loadExtra() {
        if (this.targetType.equals("thread")) {
            Subscription subscription = ApiService.getInstance().commentDataSource.getCommentExtra(null, threadId).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<GroupInfo>() {
                @Override
                public void call(GroupInfo groupInfo) {
                    handleExtra(groupInfo);
                }

                public void handleExtra(GroupInfo extra) {
                    CommentListPresenterImpl.this.view.showCommentExtra(extra);
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    handleError(throwable);
                }

                public void handleError(Throwable error) {
                    CommentListPresenterImpl.this.view.showCommentExtra((GroupInfo) null);
                }
            });
            subscriptions.add(subscription);
            // Returning here skips the default info below, which applies only to targets other
            // than threads.
            return;
        }
        this.view.showCommentExtra(CommentUtils.createDefaultInfo());
    }

    public void reportComment(int commentId) {
        // Only one report runs at a time. The returned comment's id is passed to the view's
        // onCommentReported, which confirms the report.
        if (!this.reporting) {
            this.reporting = true;
            Subscription subscription = ApiService.getInstance().commentDataSource.commentReport(commentId).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<CommentInfo>() {
                @Override
                public void call(CommentInfo commentInfo) {
                    handleReported(commentInfo);
                }

                public void handleReported(CommentInfo comment) {
                    CommentListPresenterImpl.this.view.onCommentReported(comment.id);
                    reporting = false;
                }
            }, new WeakErrorHandler(105, this.view.getPresenterContext()) {
                @Override
                public void onErrorFinished(int errorCode) {
                    super.onErrorFinished(errorCode);
                    reporting = false;
                }
            });
            subscriptions.add(subscription);
        }
    }
}
