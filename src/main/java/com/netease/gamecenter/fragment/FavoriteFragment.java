/*
 * Shows a paged list of favorited games, either the signed-in user's own list (user id -1) or
 * another user's, and lets each row toggle the game's collected state. newInstance stores the id
 * and a mine flag in the arguments, onCreate reads them, and onCreateView points both the
 * bottom-refresh and the reload listener at loadGames before starting the first load. Each
 * response is merged into games and gameIds, moves offset to the server's next offset and records
 * total; onLoadMore then redraws the list, picks the blank state and reports the count to a weakly
 * held listener. Rows register with DataControl, so collected-state changes are redrawn through
 * each holder's handler.
 */
package com.netease.gamecenter.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.netease.gamecenter.R;
import com.netease.gamecenter.activity.GameDetailActivity;
import com.netease.gamecenter.activity.MyGamesActivity;
import com.netease.gamecenter.api.ApiService;
import com.netease.gamecenter.data.DataControl;
import com.netease.gamecenter.data.Game;
import com.netease.gamecenter.view.KzTextView;
import com.netease.gamecenter.view.LoadingLayout;
import com.netease.gamecenter.view.XRecyclerView;
import com.netease.ypw.android.business.trace.TraceZone;
import com.netease.ypw.android.business.data.dto.ResponseList;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import unnamed.GameDataManager;
import unnamed.ImageUtils;
import unnamed.FrescoImageLoader;
import unnamed.LoadingCallbacks;
import unnamed.LoadingErrorHandler;
import unnamed.LogManager;
import unnamed.LoginGuard;

public class FavoriteFragment extends BaseFragment {
    /**
     * Server offset of the next page; 0 means the next response replaces the list instead of
     * appending to it.
     */
    private int offset = 0;
    private boolean isMine = false;
    /**
     * Set once a response arrives, or when there is no user to load for; until then onLoadMore
     * neither shows the blank state nor reports total, only -1.
     */
    private boolean loaded = false;
    public int userId;
    ArrayList<Game> games;
    /**
     * Ids already in games; a game whose id is present is skipped, so overlapping pages do not
     * show it twice.
     */
    HashSet<Integer> gameIds;
    XRecyclerView recyclerView;
    GameAdapter adapter;
    LoadingLayout loadingLayout;
    /**
     * Held weakly so this fragment does not keep the count listener alive.
     */
    WeakReference<MyGamesActivity.OnCountChangedListener> callback;
    /**
     * Total favorites taken from the latest response's meta and reported through callback.
     */
    private int total = 0;

    public FavoriteFragment() {
    }

    /**
     * userId -1 marks the signed-in user's own list and sets mIsMine; any other id loads that
     * user's favorites.
     */
    public static FavoriteFragment newInstance(int userId) {
        FavoriteFragment fragment = new FavoriteFragment();
        Bundle args = new Bundle();
        args.putBoolean("mIsMine", userId == -1);
        args.putInt("mUserId", userId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.userId = this.getArguments().getInt("mUserId", -1);
        this.isMine = this.getArguments().getBoolean("mIsMine", false);
        this.adapter = new FavoriteFragment.GameAdapter();
        this.games = new ArrayList();
        this.gameIds = new HashSet();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.loadingLayout = (LoadingLayout) inflater.inflate(R.layout.fragment_favorite, (ViewGroup) null);
        this.recyclerView = (XRecyclerView) this.loadingLayout.findViewById(R.id.recyclerview);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this.getContext()));
        this.recyclerView.setAdapter(this.adapter);
        this.recyclerView.setOnBottomRefreshListener(new XRecyclerView.OnBottomRefreshListener() {
            @Override
            public void onLoadMore() {
                FavoriteFragment.this.loadGames();
            }
        });
        this.loadingLayout.setOnLoadListener(new LoadingCallbacks.LoadListener() {
            @Override
            public void onReload() {
                FavoriteFragment.this.loadGames();
            }
        });
        // The loading view stays up until a successful response calls showContent.
        this.loadingLayout.showLoading();
        this.loadGames();
        // Runs before any response, so loaded is still false: the blank state stays hidden and a
        // listener set by then is told -1.
        this.onLoadMore();
        return this.loadingLayout;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public String getTraceName() {
        return "mygame_collect";
    }

    @Override
    public boolean isTrackable() {
        return true;
    }

    /**
     * Requests 20 games from offset; the own list uses the my-favorites endpoint, another user's
     * list passes userId.
     */
    private void loadGames() {
        if (this.isMine || this.userId != -1) {
            Observable data = this.isMine ? ApiService.getInstance().api.getMyFavoriteGames(20, this.offset) : ApiService.getInstance().api.getFavoriteGames(this.userId, 20, this.offset);
            // The request runs on the io scheduler and the result is delivered on the main thread,
            // so the handler can touch views directly.
            data.subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<ResponseList<Game>>() {
                @Override
                public void call(ResponseList<Game> obj) {
                    FavoriteFragment.this.loaded = true;
                    boolean finish = obj.isFinish();
                    // offset is 0 only for the first page, so the accumulated lists are cleared
                    // and replaced rather than appended to.
                    if (FavoriteFragment.this.offset == 0) {
                        FavoriteFragment.this.gameIds.clear();
                        FavoriteFragment.this.games.clear();
                    }

                    LogManager.logError("length = " + obj.data.size());
                    Iterator iterator = obj.data.iterator();

                    while (iterator.hasNext()) {
                        Game g = (Game) iterator.next();
                        if (g != null) {
                            if (!FavoriteFragment.this.gameIds.contains(g.id)) {
                                FavoriteFragment.this.gameIds.add(g.id);
                                FavoriteFragment.this.games.add(g);
                            }

                            // On the own list every returned game is a favorite, so its status is
                            // marked collected; this also happens for a game skipped as a
                            // duplicate.
                            if (FavoriteFragment.this.isMine) {
                                g.mDataStatus.setIsCollected(true, true);
                            }
                        }
                    }

                    if (FavoriteFragment.this.recyclerView != null) {
                        FavoriteFragment.this.recyclerView.loadComplete();
                        // Bottom refresh stays on while the response is not finished; a finished
                        // response turns it off so no further page is asked for.
                        FavoriteFragment.this.recyclerView.setBottomRefreshable(!finish);
                    }

                    // Example: a first page with meta.next.offset 20 makes the next loadGames ask
                    // for 20 games from offset 20; without meta.next the offset keeps its value.
                    if (obj.meta != null && obj.meta.next != null) {
                        FavoriteFragment.this.offset = obj.meta.next.offset;
                    }

                    if (obj.meta != null) {
                        FavoriteFragment.this.total = obj.meta.total;
                    }

                    FavoriteFragment.this.onLoadMore();
                    FavoriteFragment.this.loadingLayout.showContent();
                }
            }, new LoadingErrorHandler(this.loadingLayout) {
                @Override
                public void onErrorFinished(int code) {
                    // On error only the bottom-refresh spinner is stopped; offset and the list
                    // keep their values, so a reload asks for the same page.
                    FavoriteFragment.this.recyclerView.loadComplete();
                }
            });
        } else {
            // Nothing to request: marking loaded lets onLoadMore show the blank state for the
            // empty list.
            this.loaded = true;
        }

    }

    /**
     * Shows the blank state only when the list is empty after a response has arrived; reports
     * total to the listener, or -1 while nothing has loaded.
     */
    public void onLoadMore() {
        this.adapter.notifyDataSetChanged();
        if (this.adapter.getItemCount() == 0 && this.loaded) {
            this.loadingLayout.showBlankState(true);
        } else {
            this.loadingLayout.showBlankState(false);
        }

        if (this.callback != null && this.callback.get() != null) {
            if (this.loaded) {
                this.callback.get().onCountChanged(this.total);
            } else {
                this.callback.get().onCountChanged(-1);
            }
        }

    }

    public void setCallback(MyGamesActivity.OnCountChangedListener callback) {
        this.callback = new WeakReference(callback);
    }

    /**
     * Adapts games to rows; positions index straight into games, and getItemCount returns 0 for a
     * null list.
     */
    class GameAdapter extends RecyclerView.Adapter {
        GameAdapter() {
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            this.bindItem((FavoriteFragment.GameViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return this.createItemHolder(parent, viewType);
        }

        @Override
        public int getItemCount() {
            return FavoriteFragment.this.games == null ? 0 : FavoriteFragment.this.games.size();
        }

        public FavoriteFragment.GameViewHolder createItemHolder(ViewGroup parent, int viewType) {
            View v = View.inflate(FavoriteFragment.this.getActivity(), R.layout.item_favorite, (ViewGroup) null);
            return new FavoriteFragment.GameViewHolder(v);
        }

        /**
         * Unregistering first matters because holders are reused: without it a recycled row would
         * still receive status changes of the game it showed before.
         */
        public void bindItem(FavoriteFragment.GameViewHolder holder, int position) {
            final Game game = FavoriteFragment.this.games.get(position);
            DataControl.getInstance().unregister(holder);
            if (game != null) {
                holder.gameId = game.id;
                DataControl.getInstance().register(holder, game.mDataStatus);
                holder.updateLikeState(game.mDataStatus);
                holder.likeGroup.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Uncollecting needs no login check; collecting only proceeds when
                        // LoginGuard.checkLogin returns true. Either way the status is changed
                        // first and GameDataManager is told afterward.
                        if (game.mDataStatus.getIsCollected()) {
                            game.mDataStatus.setIsCollected(false, true);
                            GameDataManager.getInstance().removeFavorite(game.id);
                        } else if (LoginGuard.checkLogin((Activity) FavoriteFragment.this.getContext(), 11)) {
                            game.mDataStatus.setIsCollected(true, true);
                            GameDataManager.getInstance().addFavorite(game.id);
                        }

                    }
                });
                FrescoImageLoader.loadImage(holder.icon, game.GetIconURI());
                holder.nameView.setText(game.getName());
                // Fills at most five tag slots: with 3 tags, slots 0 to 2 show them and slots 3
                // and 4 are hidden; tags past the fifth are not shown.
                int count = game.GetTags() == null ? 0 : game.GetTags().size();

                int i;
                TextView tag;
                for (i = 0; i < 5; ++i) {
                    tag = holder.tags[i];
                    if (i < count) {
                        tag.setVisibility(View.VISIBLE);
                        tag.setText((CharSequence) game.GetTags().get(i));
                    } else {
                        tag.setVisibility(View.GONE);
                    }
                }

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        GameDetailActivity.start(FavoriteFragment.this.getActivity(), game.id, false, (TraceZone) null);
                    }
                });
            }
        }
    }

    /**
     * Row views plus a listener on the bound game's status; gameId stays -1 until bindItem sets
     * it.
     */
    static class GameViewHolder extends RecyclerView.ViewHolder implements DataControl.StatusListener {
        SimpleDraweeView icon;
        KzTextView nameView;
        TextView[] tags = new TextView[5];
        ImageView likeIcon;
        View likeGroup;
        TextView likeText;
        int gameId = -1;
        /**
         * Created with no looper argument, so it runs messages on the looper of the thread that
         * built the holder; message 0 carries a DataStatus to redraw.
         */
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 0) {
                    DataControl.DataStatus status = (DataControl.DataStatus) msg.obj;
                    FavoriteFragment.GameViewHolder.this.updateLikeState(status);
                }

            }
        };

        public GameViewHolder(View itemView) {
            super(itemView);
            this.icon = (SimpleDraweeView) itemView.findViewById(R.id.item_favorite_icon);
            ImageUtils.tintWithMask(this.icon);
            this.nameView = (KzTextView) itemView.findViewById(R.id.item_favorite_name);
            this.tags[0] = (TextView) itemView.findViewById(R.id.tag1);
            this.tags[1] = (TextView) itemView.findViewById(R.id.tag2);
            this.tags[2] = (TextView) itemView.findViewById(R.id.tag3);
            this.tags[3] = (TextView) itemView.findViewById(R.id.tag4);
            this.tags[4] = (TextView) itemView.findViewById(R.id.tag5);
            this.likeIcon = (ImageView) itemView.findViewById(R.id.item_favorite_like);
            this.likeGroup = itemView.findViewById(R.id.like_group);
            this.likeText = (TextView) itemView.findViewById(R.id.item_favorite_like_text);
        }

        /**
         * Collected shows the collected label in the sub text color with the icon hidden;
         * otherwise the collect label in the strong color with the icon shown. The icon's selected
         * state follows the collected flag in both cases.
         */
        public void updateLikeState(DataControl.DataStatus status) {
            if (status.getIsCollected()) {
                this.likeText.setText("已收藏");
                this.likeText.setTextColor(this.likeText.getResources().getColor(R.color.ColorTextSub));
                this.likeIcon.setVisibility(View.GONE);
            } else {
                this.likeText.setText("收藏");
                this.likeText.setTextColor(this.likeText.getResources().getColor(R.color.ColorTextStrong));
                this.likeIcon.setVisibility(View.VISIBLE);
            }

            this.likeIcon.setSelected(status.getIsCollected());
        }

        @Override
        public void onStatusChanged(DataControl.DataStatus status) {
            // Hand the change over to the handler so the views are updated on its thread
            if ((status.mStatusChangeFlag & 32L) != 0L) {
                // Reached only when the change flag has bit 32 set; other status changes leave the
                // row as it is.
                Message msg = Message.obtain();
                msg.what = 0;
                msg.obj = status;
                this.handler.sendMessage(msg);
            }

        }
    }
}
