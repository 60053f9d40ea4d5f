/*
 * Paged list of one user's comments. onCreateView builds the views and starts the first load.
 * onLoadMore requests a page of 20 off the main thread and handles the result on it, merging new
 * comments into the list while skipping ids already present. It then advances the page from the
 * server's paging data. refreshViews hands the list to the adapter and switches between the list
 * and the empty view. Scrolling to the bottom and the loading view's retry both call onLoadMore.
 */
package com.netease.gamecenter.usercomments;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.netease.gamecenter.R;
import com.netease.gamecenter.api.ApiService;
import com.netease.gamecenter.data.User;
import com.netease.gamecenter.domain.model.CommentInfo;
import com.netease.gamecenter.fragment.BaseFragment;
import com.netease.gamecenter.view.KzBlankView;
import com.netease.gamecenter.view.KzTextView;
import com.netease.gamecenter.view.LikeView;
import com.netease.gamecenter.view.XRecyclerView;
import com.netease.ypw.android.business.data.dto.ResponseList;
import com.netease.ypw.android.business.view.LoadingView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import unnamed.AccountManager;
import unnamed.FrescoImageLoader;
import unnamed.ImageUtils;
import unnamed.LoadingCallbacks;
import unnamed.LoadingErrorHandler;
import unnamed.NotificationPopup;
import unnamed.UriRouter;

public class UserCommentListFragment extends BaseFragment {
    XRecyclerView commentList;
    LoadingView loadingView;
    KzBlankView emptyView;

    /**
     * -1 means no user; onCreate substitutes the current account, and if the id is still -1 no
     * request is ever made.
     */
    public int userId;

    /**
     * comments and commentIds are kept in step: an id is in the set exactly when its comment is in
     * the list, which makes deduplication across pages cheap.
     */
    private List<CommentInfo> comments;
    private HashSet<Integer> commentIds;
    private CommentAdapter adapter;
    private String zoneName;
    /**
     * Next page to request; it is replaced from the server's paging.next after each success, and 0
     * marks the response as a fresh first page.
     */
    int page = 0;

    /**
     * Stays false until the first successful response, which keeps the empty view hidden while
     * that request is pending.
     */
    private boolean loaded = false;
    private boolean autoTrace = false;

    public static UserCommentListFragment newInstance(int userId, String zoneName, boolean autoTrace) {
        UserCommentListFragment f = new UserCommentListFragment();
        Bundle args = new Bundle();
        args.putInt("userId", userId);
        args.putBoolean("autoTrace", autoTrace);
        args.putString("zoneName", zoneName);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Arguments are read before super.onCreate, so the id is already settled for anything the
        // base class does during creation.
        userId = getArguments().getInt("userId", -1);
        zoneName = getArguments().getString("zoneName", null);
        autoTrace = getArguments().getBoolean("autoTrace", false);
        if (userId == -1) {
            userId = AccountManager.getCurrentUserId();
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.recycler_fragment, null);

        commentList = (XRecyclerView) view.findViewById(R.id.recyclerview);
        adapter = new CommentAdapter();
        commentList.setLayoutManager(new LinearLayoutManager(getContext()));
        commentList.setAdapter(adapter);
        commentList.setOnBottomRefreshListener(new XRecyclerView.OnBottomRefreshListener() {
            @Override
            public void onLoadMore() {
                UserCommentListFragment.this.onLoadMore();
            }
        });

        loadingView = (LoadingView) view.findViewById(R.id.loading_view);
        loadingView.setOnLoadListener(new LoadingCallbacks.LoadListener() {
            @Override
            public void onLoad() {
                onLoadMore();
            }
        });

        emptyView = (KzBlankView) view.findViewById(R.id.empty);
        emptyView.setImageDrawableId(R.drawable.blankpage05);
        emptyView.setText("暂无评论");

        // Created here, before the first onLoadMore, because the response handler writes into
        // them.
        comments = new ArrayList<>();
        commentIds = new HashSet<>();

        // refreshViews runs while loaded is still false, so the empty list stays visible behind
        // the loading view instead of flashing the empty placeholder.
        loadingView.restartLoading();
        onLoadMore();

        refreshViews();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public String getTraceName() {
        return zoneName;
    }

    @Override
    public boolean isTrackable() {
        return autoTrace;
    }

    public void onLoadMore() {
        if (userId == -1) {
            return;
        }
        // Page size is fixed at 20; the request runs on the io scheduler, and results are
        // delivered on the main thread, where views may be touched.
        ApiService.getInstance().api.getUserComments(userId, page, 20)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<ResponseList<CommentInfo>>bindToLifecycle())
                .subscribe(new Action1<ResponseList<CommentInfo>>() {
                               @Override
                               public void call(ResponseList<CommentInfo> dataList) {
                                   onResponse(dataList);
                               }

                               public void onResponse(ResponseList<CommentInfo> response) {
                                   // The response can arrive after the fragment is gone, so views
                                   // are not touched then.
                                   if (isDestroyed()) {
                                       return;
                                   }
                                   loaded = true;
                                   boolean isFinish = response.isFinish();
                                   List<CommentInfo> list = response.data;
                                   // A response for page 0 replaces the list rather than appending
                                   // to it.
                                   if (page == 0) {
                                       comments.clear();
                                       commentIds.clear();
                                   }
                                   // Pages can overlap when comments shift between requests; for
                                   // example, if id 20 ends page 0 and also starts page 1, the
                                   // repeat is dropped.
                                   for (CommentInfo info : list) {
                                       if (!commentIds.contains(info.id)) {
                                           comments.add(info);
                                           commentIds.add(info.id);
                                       }
                                   }
                                   if (response.meta != null && response.meta.paging != null) {
                                       // Without paging data the page stays the same, so the next
                                       // load re-requests it, and the id set filters out the
                                       // repeats.
                                       page = response.meta.paging.next;
                                   }
                                   if (response.meta != null) {
                                       dispatchEvent(0, response.meta.total);
                                   }
                                   loadingView.finishLoading();
                                   commentList.loadComplete();
                                   // On the last page bottom refresh is switched off, so scrolling
                                   // triggers no further requests.
                                   if (isFinish) {
                                       commentList.setBottomRefreshable(false);
                                   }
                                   refreshViews();
                               }
                           }, new LoadingErrorHandler(loadingView) {
                               @Override
                               public void onErrorFinished(int statusCode) {
                                   // The error handler was given the loading view; here the
                                   // placeholder state is only re-evaluated, and the page is left
                                   // unchanged for a retry.
                                   if (isDestroyed()) {
                                       return;
                                   }
                                   refreshViews();
                               }
                           }
                );
    }

    private void refreshViews() {
        // The adapter shares this same list object, so later merges are shown after the next
        // setItems notifies it.
        if (adapter != null)
            adapter.setItems(comments);
        // The list is shown when it has items or before the first success; only a successful empty
        // result shows the placeholder.
        if (comments != null && (!comments.isEmpty() || !loaded)) {
            emptyView.setVisibility(View.GONE);
            commentList.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            commentList.setVisibility(View.GONE);
        }
    }


    /**
     * Tapping a row's icon or name opens the comment's target uri when canDetail allows it, and
     * otherwise shows the not-published error.
     */
    class CommentViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView gameIcon;
        KzTextView gameName;
        KzTextView content;
        int commentId;
        LikeView likeView;
        Activity activity;

        private CommentViewHolder(View itemView) {
            super(itemView);
            // The item view's context must be an Activity, since it is cast here and used for
            // routing and popups.
            activity = (Activity) itemView.getContext();
            gameIcon = (SimpleDraweeView) itemView.findViewById(R.id.user_comment_game_icon);
            gameName = (KzTextView) itemView.findViewById(R.id.user_comment_game_name);
            content = (KzTextView) itemView.findViewById(R.id.user_comment_content);
            likeView = (LikeView) itemView.findViewById(R.id.like_view);

            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag is the CommentInfo set in onBindViewHolder, so a recycled holder
                    // always acts on its current row.
                    CommentInfo info = (CommentInfo) v.getTag();
                    if (info.canDetail()) {
                        UriRouter.openUri(activity, info.extra.uri);
                    } else {
                        String message = activity.getResources().getString(R.string.alert_error_item_not_published);
                        NotificationPopup.showError(activity, message);
                    }

                }
            };
            gameIcon.setOnClickListener(onClickListener);
            gameName.setOnClickListener(onClickListener);
        }
    }


    class CommentAdapter extends RecyclerView.Adapter {
        private List<CommentInfo> items;
        Context context;

        private CommentAdapter() {}

        private void setItems(List<CommentInfo> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflating with null as the root drops the layout parameters of user_comment's root
            // element.
            context = parent.getContext();
            View view = View.inflate(context, R.layout.user_comment, null);

            return new CommentViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            CommentViewHolder viewHolder = (CommentViewHolder) holder;
            CommentInfo info = items.get(position);
            // A null entry returns early, leaving whatever the recycled holder last showed.
            if (info == null) {
                return;
            }
            viewHolder.commentId = info.id;
            if (info.extra != null) {
                viewHolder.gameName.setText(info.extra.name);
                // Collection entries always use a fixed local drawable instead of a remote icon.
                if ("collection".equals(info.type)) {
                    ImageUtils.setResourceImage(viewHolder.gameIcon, R.drawable.zhuanti_default);
                } else if (info.extra.icon != null) {
                    FrescoImageLoader.loadImage(viewHolder.gameIcon, info.extra.icon.getUrl());
                }
                ImageUtils.tintBackground(viewHolder.gameIcon);
            } else {
                // Rows without extra data are cleared so that recycled holders don't show another
                // row's game.
                viewHolder.gameName.setText("");
                viewHolder.gameIcon.setImageURI((Uri) null);
            }
            viewHolder.gameIcon.setTag(info);
            viewHolder.gameName.setTag(info);
            String text = "";

            // The reply target is replyUser, or else the author of the replied-to comment; a
            // nickname of Ann with the comment "ok" gives "回复@Ann ok".
            User reply = info.replyUser;
            if (reply == null && info.replyComment != null) {
                reply = info.replyComment.user;
            }
            if (reply != null) {
                text = "回复@" + reply.nickname + " ";
            }
            text += info.comment;
            viewHolder.content.setText(text);
            viewHolder.likeView.setLikeCount(info.likeCount, info.isLiked);
        }

        @Override
        public int getItemCount() {
            // Until setItems has run, items is null and the list reports zero rows.
            return items == null ? 0 : items.size();
        }
    }
}
