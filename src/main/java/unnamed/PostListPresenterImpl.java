/*
 * Pages through a user's posts from PostRepository and shows the growing list in a PostListView.
 * Each request asks for pageSize posts at the current offset; on success the server's total is
 * recorded, the offset moves to the paging offset the server returns, new posts are appended after
 * skipping ids already seen, and the whole accumulated list is shown again. refresh clears the
 * offset, the list and the seen ids before asking; loadPosts, onStart and reload ask from the
 * current offset.
 */
package unnamed;

import com.netease.ypw.android.business.data.dto.ResponseList;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class PostListPresenterImpl extends BasePresenter<UserPostListContract.PostListView> implements UserPostListContract.PostListPresenter {
    /**
     * -1 makes PostRepository call getMyPosts; any other value is passed as the uid to
     * getUserPosts.
     */
    private int userId = -1;
    private List<ThreadInfo2> posts;
    /**
     * Ids already added to posts, used to drop repeats when pages overlap.
     */
    private Set<Integer> seenIds;
    private int offset = 0;
    private int pageSize = 20;
    private PostRepository repository;
    /**
     * -1 until a response with meta arrives.
     */
    private int totalCount = -1;
    public PostListPresenterImpl(UserPostListContract.PostListView view, PostRepository repository, int userId) {
        super(view);
        this.repository=repository;
        this.userId = userId;
        // The view receives this presenter before any request is made.
        view.setPresenter(this);
        posts = new ArrayList<ThreadInfo2>();
        seenIds=new HashSet<>();
    }

    @Override
    public void loadPosts() {
        requestPosts();
    }

    public void refresh() {
        // All three are reset before requesting so the next page rebuilds the list from empty
        // instead of extending it.
        offset = 0;
        seenIds.clear();
        posts.clear();
        requestPosts();
    }

    @Override
    public int getTotalCount() {
        return totalCount;
    }

    /**
     * Starting asks for the first page.
     */
    @Override
    public void onStart() {
        requestPosts();
    }

    public void reload() {
        requestPosts();
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getPostCount() {
        return posts == null ? 0 : posts.size();
    }

    private void requestPosts() {
        Subscription s = repository.requestPosts(pageSize, offset, userId)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ResponseList<ThreadInfo2>>() {
                    @Override
                    public void call(ResponseList<ThreadInfo2> paged) {
                        handleResponse(paged);
                    }

                    private void handleResponse(ResponseList<ThreadInfo2> paged) {
                        if (paged != null) {
                            if (paged.meta != null) {
                                // Keeps the last total the server reported; getTotalCount returns
                                // -1 before that.
                                totalCount = paged.meta.total;
                            }
                            // When the server reports the end, the offset stays and the view is
                            // told through onLoadMore; otherwise the next request starts at the
                            // server's paging offset.
                            if (paged.isFinish()) {
                                view.onLoadMore();
                            } else {
                                offset = paged.meta.paging.offset;
                            }
                        }

                        if (paged != null && !CollectionUtils.isEmpty(paged.data)) {
                            for (ThreadInfo2 paper : paged.data) {
                                // A post whose id came on an earlier page is skipped, e.g. pages
                                // with ids 5, 6 then 6, 7 leave posts 5, 6, 7.
                                if (!seenIds.contains(paper.id)) {
                                    seenIds.add(paper.id);
                                    posts.add(paper);
                                }
                            }
                        }
                        // Runs even for a null or empty page, showing the list as it stands.
                        view.showPosts(posts);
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
