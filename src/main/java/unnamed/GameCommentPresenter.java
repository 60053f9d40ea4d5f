/*
 * Drives a comment detail screen: it fetches one parent comment and pages of its replies, keeps a
 * local reply list with no duplicate ids plus a total count, and pushes every change to a
 * GameCommentView. Each request runs on the io scheduler, is bound to the activity lifecycle and
 * delivers its result on the Android main thread, so the shared fields are only changed from
 * main-thread callbacks. Replying, liking and deleting update the local state and post a
 * "game_comment_change" or "game_comment_delete" event on RxBus. Paging is driven by replyOffset
 * and isFinished. Once every page is loaded, a sort toggle reorders the list locally; otherwise it
 * reloads from the server.
 */
package unnamed;

import com.hwangjr.rxbus.RxBus;
import com.netease.gamecenter.api.ApiService;
import com.netease.gamecenter.domain.model.CommentInfo;
import com.netease.ypw.android.business.activity.BaseActivity;
import com.netease.ypw.android.business.data.dto.ResponseList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import retrofit.HttpException;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class GameCommentPresenter {
    private GameCommentView view;
    private BaseActivity activity;
    private int gameId;
    private int targetId;
    private CommentInfo parentComment;
    /**
     * Kept in step with commentIds: an id is added to both or the list is cleared together with
     * the set, so a reply repeated across pages is shown once.
     */
    private List<CommentInfo> comments = new ArrayList<>();
    private Set<Integer> commentIds = new HashSet<>();
    /**
     * Next paging offset taken from the server's paging meta; 0 makes the next page replace the
     * list instead of appending to it.
     */
    private int replyOffset;
    private int totalCount;
    private int sortOrder = 0;
    /**
     * Blocks a second submit while one is in flight; it is reset when a non-null reply arrives or
     * when the error handler finishes.
     */
    private boolean submitting = false;
    /**
     * Set from the server's finish flag; it decides whether a new reply is appended locally and
     * whether a sort toggle can sort in memory.
     */
    private boolean isFinished = false;

    private Comparator<CommentInfo> timeComparator = new Comparator<CommentInfo>() {
        @Override
        public int compare(CommentInfo lhs, CommentInfo rhs) {
            // Orders by publishTime ascending, counting a null comment as time 0; publish times
            // 100 and 250 give -150, so the first comes first.
            return (int) ((lhs == null ? 0 : lhs.publishTime) - (rhs == null ? 0 : rhs.publishTime));
        }
    };

    public GameCommentPresenter(GameCommentView view, BaseActivity activity, int gameId, int targetId) {
        this.view = view;
        this.activity = activity;
        this.gameId = gameId;
        this.targetId = targetId;
    }

    public void loadInitial() {
        // The parent is fetched only while it is still null, so calling this again only loads the
        // next reply page.
        if (parentComment == null) {
            loadParentComment();
        }
        if (!isFinished) {
            loadReplies();
        }
    }

    public void submitReply(String content, int toUserId, int commentId) {
        // Skips when gameId, targetId and commentId are all -1 or a submit is pending; the reply
        // is always posted to targetId.
        if ((gameId == -1 && targetId == -1 && commentId == -1) || submitting) {
            return;
        }
        submitting = true;
        ApiService.getInstance().api.postReplyComment(targetId, ReplyRequest.create(content, toUserId))
                .compose(activity.<CommentInfo>bindToLifecycle())
                .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<CommentInfo>() {
                    @Override
                    public void call(CommentInfo commentInfo) {
                        handleReply(commentInfo);
                    }

                    void handleReply(CommentInfo reply) {
                        if (reply != null) {
                            if (parentComment != null) {
                                if (parentComment.replies == null) {
                                    parentComment.replies = new ArrayList<>();
                                }
                                parentComment.replies.add(reply);
                                ++parentComment.replyCount;
                            }
                            ++totalCount;
                            // With order 1 the newest reply goes to the head. With order 0 it is
                            // appended only when every page is loaded; otherwise only the counts
                            // change.
                            if (sortOrder == 1) {
                                comments.add(0, reply);
                                view.showComments(comments);
                            } else if (isFinished) {
                                comments.add(reply);
                                view.showComments(comments);
                            }
                            // parentComment may be null here if it never loaded.
                            RxBus.get().post("game_comment_change", parentComment);
                            view.showLoadResult(true, null);
                            submitting = false;
                        }
                    }
                }, new ActivityErrorHandler(activity, true) {
                    @Override
                    public void onErrorFinished(int errorCode) {
                        view.showLoadResult(false, null);
                        submitting = false;
                    }
                });
    }

    public void toggleSortOrder() {
        sortOrder = (sortOrder == 0) ? 1 : 0;
        // A fully loaded list can be reordered in memory; a partial one is refetched from offset 0
        // so the server returns pages in the new order.
        if (isFinished) {
            sortComments();
            view.showComments(comments);
        } else {
            reloadComments();
        }
    }

    public void likeComment(CommentInfo comment) {
        // Updates optimistically: the count and flag change before the request, and the error
        // handler does not undo them; the author's own comments and already-liked ones are
        // skipped.
        if (comment != null && !comment.isLiked && !AccountManager.isCurrentUser(comment.user)) {
            ++comment.likeCount;
            comment.isLiked = true;
            ApiService.getInstance().api.addLikeGameComment(comment.id)
                    .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(activity.<CommentInfo>bindToLifecycle())
                    .subscribe(new Action1<CommentInfo>() {
                        @Override
                        public void call(CommentInfo commentInfo) {
                            handleLike(commentInfo);
                        }

                        void handleLike(CommentInfo result) {
                            if (result != null && result.isLiked) {
                                // The id is recorded only when the server's answer confirms the
                                // like.
                                UserLikeList.addLike(result.id);
                                RxBus.get().post("game_comment_change", result);
                            }
                        }
                    }, new ActivityErrorHandler(activity, true));
        }
    }

    public void deleteComment(final CommentInfo comment) {
        ApiService.getInstance().api.deleteGameCommentRx(comment.id)
                .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(activity.<CommentInfo>bindToLifecycle())
                .subscribe(new Action1<CommentInfo>() {
                    @Override
                    public void call(CommentInfo commentInfo) {
                        handleDelete(commentInfo);
                    }

                    void handleDelete(CommentInfo result) {
                        // Deleting a reply prunes the list by id; deleting the parent itself
                        // clears it instead.
                        if (comment != parentComment) {
                            for (int i = 0; i < comments.size(); ++i) {
                                if (comments.get(i).id == comment.id) {
                                    comments.remove(i);
                                    --totalCount;
                                    if (parentComment != null) {
                                        // The parent's replyCount is overwritten with the
                                        // decremented total rather than decremented on its own.
                                        parentComment.replyCount = totalCount;
                                    }
                                    break;
                                }
                            }
                            // The parent's embedded replies list is pruned too, so a parent shown
                            // elsewhere through the RxBus event no longer includes the reply.
                            if (parentComment != null && !CollectionUtils.isEmpty(parentComment.replies)) {
                                Iterator<CommentInfo> iterator = parentComment.replies.iterator();
                                while (iterator.hasNext()) {
                                    CommentInfo item = iterator.next();
                                    if (comment.id == item.id) {
                                        iterator.remove();
                                        break;
                                    }
                                }
                            }
                            view.showComments(comments);
                            RxBus.get().post("game_comment_change", parentComment);
                        } else {
                            // The view is told to show a null parent, and a separate delete event
                            // carries the removed comment.
                            parentComment = null;
                            view.showParentComment(parentComment);
                            RxBus.get().post("game_comment_delete", comment);
                        }
                        view.onCommentChanged(comment, true, null);
                    }
                }, new NoOpErrorHandler() {
                    @Override
                    public void onErrorFinished(int errorCode) {
                        view.onCommentChanged(comment, false, null);
                    }
                });
    }

    private void loadParentComment() {
        ApiService.getInstance().api.getGameCommentsExt(targetId)
                .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(activity.<CommentInfo>bindToLifecycle())
                .subscribe(new Action1<CommentInfo>() {
                    @Override
                    public void call(CommentInfo commentInfo) {
                        handleParentComment(commentInfo);
                    }

                    void handleParentComment(CommentInfo result) {
                        if (result != null) {
                            parentComment = result;
                            view.showParentComment(parentComment);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        handleParentError(throwable);
                    }

                    void handleParentError(Throwable throwable) {
                        // Only HTTP 404 reaches the view; other errors are ignored.
                        if (throwable instanceof HttpException && ((HttpException) throwable).code() == 404) {
                            view.showNotFound();
                        }
                    }
                });
    }

    private void loadReplies() {
        // Requests pages of 10 replies from the current offset in the current sort order.
        ApiService.getInstance().api.getReplyComments(targetId, 10, replyOffset, sortOrder)
                .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(activity.<ResponseList<CommentInfo>>bindToLifecycle())
                .subscribe(new Action1<ResponseList<CommentInfo>>() {
                    @Override
                    public void call(ResponseList<CommentInfo> commentInfoResponseList) {
                        handleReplies(commentInfoResponseList);
                    }

                    void handleReplies(ResponseList<CommentInfo> result) {
                        if (result != null && result.data != null) {
                            isFinished = result.isFinish();
                            // Offset 0 marks a first page, as after reloadComments, so earlier
                            // entries and ids are dropped before the page is added.
                            if (replyOffset == 0) {
                                comments.clear();
                                commentIds.clear();
                            }
                            Iterator<CommentInfo> iterator = result.data.iterator();
                            while (iterator.hasNext()) {
                                CommentInfo comment = iterator.next();
                                // Example: if the second page repeats id 7 from the first, the
                                // repeat is skipped.
                                if (!commentIds.contains(comment.id)) {
                                    comments.add(comment);
                                    commentIds.add(comment.id);
                                }
                            }
                            if (result.meta != null) {
                                // totalCount follows the server total; if paging is absent the
                                // offset stays unchanged and the next call refetches the same
                                // page, relying on the id check.
                                totalCount = result.meta.total;
                                if (result.meta.paging != null) {
                                    replyOffset = result.meta.paging.nextOffset;
                                }
                            }
                        }
                        // Runs even for a null result, so the view always gets the current finish
                        // state and list.
                        view.setFinished(isFinished);
                        view.showComments(comments);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        handleReplyError(throwable);
                    }

                    void handleReplyError(Throwable throwable) {
                        // On failure the view receives the unchanged finish flag before the 404
                        // check.
                        view.setFinished(isFinished);
                        if (throwable instanceof HttpException && ((HttpException) throwable).code() == 404) {
                            view.showNotFound();
                        }
                    }
                });
    }

    private void reloadComments() {
        // The view shows an empty list at once; offset 0 also makes the page handler clear again
        // when results arrive.
        replyOffset = 0;
        comments.clear();
        commentIds.clear();
        view.showComments(comments);
        loadReplies();
    }

    private void sortComments() {
        if (!CollectionUtils.isEmpty(comments)) {
            // Order 0 sorts oldest first by publishTime, order 1 newest first.
            Comparator<CommentInfo> comparator = (sortOrder == 0) ? timeComparator : Collections.reverseOrder(timeComparator);
            Collections.sort(comments, comparator);
            view.showComments(comments);
        }
    }

    /**
     * Callbacks the presenter invokes from main-thread subscribers.
     */
    public interface GameCommentView {
        void showParentComment(CommentInfo comment);

        void showComments(List<CommentInfo> comments);

        void setFinished(boolean finished);

        void showLoadResult(boolean success, Throwable throwable);

        void onCommentChanged(CommentInfo comment, boolean success, Throwable throwable);

        void showNotFound();
    }

    public CommentInfo getParentComment() {
        return parentComment;
    }

    public List<CommentInfo> getComments() {
        return comments;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public int getSortOrder() {
        return sortOrder;
    }
}
