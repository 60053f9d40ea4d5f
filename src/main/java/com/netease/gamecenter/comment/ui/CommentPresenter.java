/*
 * Loads one comment and its replies from the comment data source, and sends reply, like, delete
 * and report requests. Every request is wrapped by on, so the work runs on io threads and results
 * reach the view on the main thread. reload fetches the comment first and only then the first page
 * of replies. Later pages move offset forward until the server marks the list finished. The shown
 * map caches every comment seen, so a like can read and update the liked state in place.
 */
package com.netease.gamecenter.comment.ui;

import com.netease.gamecenter.api.ApiService;
import com.netease.gamecenter.domain.model.CommentInfo;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import unnamed.BasePresenter;
import unnamed.CommentContract;
import unnamed.GroupInfo;
import unnamed.ReplyRequest;

/**
 * Presenter of the older one-comment screen: comment commentId of the target (type, targetId), its
 * replies in pages of 10, oldest first, and reply, like, delete and report. Failures go to the
 * view's CommentSource under the request's code.
 */
public class CommentPresenter extends BasePresenter<CommentContract.View> {
    private static final int PAGE = 10;
    private final int targetId;
    private final int commentId;
    private final String type;
    /**
     * Offset of the next reply page: 0 before the first page, and -1 once the server reports the
     * list finished, which makes loadComments(false) return at once.
     */
    private int offset = 0;
    /**
     * Set while a reply page is in flight, so a second call is dropped instead of fetching the
     * same offset twice; it is cleared on success and on error.
     */
    private boolean loadingReplies;
    /**
     * Comments by id, filled by reload and by every reply page and emptied only by deleteComment,
     * so likeComment can find the current liked state.
     */
    private final Map<Integer, CommentInfo> shown = new HashMap<>();

    public CommentPresenter(CommentContract.View view, int targetId, int commentId, String type) {
        super(view);
        this.targetId = targetId;
        this.commentId = commentId;
        this.type = type;
    }

    @Override
    public void onStart() {
        reload();
    }

    public void reload() {
        view.onLoading();
        // Only a "thread" target asks for the extra state; any other type, and a failed request,
        // gets an empty GroupInfo, so the view gets a state either way.
        if ("thread".equals(type)) {
            subscriptions.add(on(ApiService.getInstance().commentDataSource.getCommentExtra(null, targetId))
                    .subscribe(extra -> view.onCommentStateChanged(extra), e -> view.onCommentStateChanged(new GroupInfo())));
        } else {
            view.onCommentStateChanged(new GroupInfo());
        }
        run(ApiService.getInstance().commentDataSource.getComment(commentId), 101, c -> {
            shown.put(c.id, c);
            view.onCommentLoaded(c);
            // Replies load only after the comment itself has arrived; if that request fails, error
            // 101 is reported and no reply page is requested.
            loadComments(true);
        });
    }

    /** refresh starts again from the first page; otherwise the next page, if any, is appended. */
    public void loadComments(boolean refresh) {
        if (loadingReplies || (!refresh && offset < 0)) {
            return;
        }
        loadingReplies = true;
        if (refresh) {
            offset = 0;
        }
        // Taken before the request, so the view learns whether this page replaces the list even
        // though offset changes when the page arrives.
        final boolean first = offset == 0;
        subscriptions.add(on(ApiService.getInstance().commentDataSource.getReplys(commentId, offset, PAGE, 0)).subscribe(page -> {
            loadingReplies = false;
            for (CommentInfo c : page.data) {
                shown.put(c.id, c);
            }
            view.onHighlightIndex(0);
            view.onCommentsLoaded(page.data, first, page.getTotal());
            // A page that is not finished moves offset to getNextOffset(); a finished one sets -1,
            // so only a refresh loads again.
            offset = page.isFinish() ? -1 : page.getNextOffset();
            view.onLoadFinished(page.isFinish());
        }, e -> {
            loadingReplies = false;
            // An error leaves offset as it was, so the next call retries the same page.
            view.onLoadFinished(false);
            view.getCommentSource().onError(102, e);
        }));
    }

    public void loadReplies(int commentId) {
        loadComments(false);
    }

    /** Likes the comment, or takes the like back when it was liked already. */
    public void likeComment(final int id) {
        final CommentInfo c = shown.get(id);
        // A comment that is not in shown counts as not liked, so the add request is sent; the
        // cached copy, if there is one, then takes the count and state from the response.
        boolean undo = c != null && c.isLiked;
        run(undo ? ApiService.getInstance().api.deleteLikeGameComment(id) : ApiService.getInstance().api.addLikeGameComment(id), 103, r -> {
            if (c != null) {
                c.likeCount = r.likeCount;
                c.isLiked = r.isLiked;
            }
            view.onCommentLiked(id);
        });
    }

    public void deleteComment(final int id) {
        run(ApiService.getInstance().commentDataSource.commentDelete(id), 104, r -> {
            shown.remove(id);
            view.onCommentDeleted(id);
        });
    }

    public void reportComment(final int id) {
        run(ApiService.getInstance().commentDataSource.commentReport(id), 105, r -> view.onCommentReported(id));
    }

    /** Posts a reply to this comment addressed to user toUid, then reloads the replies. */
    public void sendComment(String content, int toUid) {
        run(ApiService.getInstance().commentDataSource.createReply(commentId, ReplyRequest.create(content, toUid)), 106, r -> {
            view.onCommentPosted();
            // Starts again from the first page, so the list is fetched anew with the new reply.
            loadComments(true);
        });
    }

    private static <T> Observable<T> on(Observable<T> o) {
        // Subscribes and unsubscribes on an io thread and delivers results on the main thread,
        // where the view may be touched.
        return o.subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    private <T> void run(Observable<T> o, final int code, Action1<T> ok) {
        // Each request is added to subscriptions; a failure goes to the view's comment source
        // under the given code instead of reaching ok.
        subscriptions.add(on(o).subscribe(ok, e -> view.getCommentSource().onError(code, e)));
    }
}
