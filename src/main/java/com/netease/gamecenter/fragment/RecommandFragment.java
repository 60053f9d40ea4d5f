/*
 * Shows a home list of recommended games with one optional promotion card, and pages through it
 * from the server. Each load zips a page of games with a promotion pick. The combine step merges
 * both into the shared items list, and the main-thread subscriber hands that list to the adapter
 * and updates the swipe layout's loading state. Pull-to-refresh resets offset to 0 so the next
 * merge replaces the list, while bottom loads append from the offset the server last returned. The
 * promotion list is fetched once and cached; later loads only re-pick from it.
 */
package com.netease.gamecenter.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.gamecenter.AppContext;
import com.netease.gamecenter.R;
import com.netease.gamecenter.activity.TopActivity;
import com.netease.gamecenter.api.ApiService;
import com.netease.gamecenter.data.Game;
import com.netease.gamecenter.view.FastScrollLinearLayoutManager;
import com.netease.gamecenter.view.XRecyclerView;
import com.netease.gamecenter.view.XSwipeRefreshLayout;
import com.netease.ypw.android.business.data.dto.ResponseList;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.schedulers.Schedulers;

import unnamed.ActivityErrorHandler;
import unnamed.AccountManager;
import unnamed.CollectionUtils;
import unnamed.Logger2;
import unnamed.PromotionInfo;
import unnamed.RecommendAdapter;

public class RecommandFragment extends BaseTopFragment {
    /**
     * Static, so it is shared by every instance in the process: only the first view ever created
     * shows the refresh spinner on open.
     */
    private static boolean isFirstLoad = true;

    public Activity activity;

    /**
     * Every use calls get() again; the subscriber callbacks check for null before touching the
     * layout.
     */
    public WeakReference<XSwipeRefreshLayout> swipeLayoutRef;
    public RecommendAdapter adapter;
    /**
     * Holds game items in server order, with a promotion item normally at index 1; the same list
     * instance is passed to the adapter on each load.
     */
    private List<RecommendAdapter.RecommendItem> items = Collections.synchronizedList(new ArrayList<RecommendAdapter.RecommendItem>());
    /**
     * Indexes items by game id so a game already listed is not added twice, including across
     * pages; cleared together with items when offset is 0.
     */
    private SparseArray<RecommendAdapter.RecommendItem> itemsById = new SparseArray<>();

    /**
     * Filled by the first fetch that returns at least one promotion; while it stays null or empty,
     * every load asks the server again.
     */
    private List<PromotionInfo> promotions = null;

    /**
     * Offset for the next games request: 0 means the next merge replaces the list, otherwise it is
     * the value from the last response's meta.next.offset.
     */
    private int offset = 0;

    /**
     * Copied from the last response's isFinish(); while true, bottom loads are ignored and bottom
     * refresh is turned off.
     */
    private boolean finished = false;

    @Override
    public String getTraceName() {
        return "game_recommend";
    }

    @Override
    public boolean isTrackable() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.layout_swipe_list, container, false);
        swipeLayoutRef = new WeakReference<>((XSwipeRefreshLayout) rootView.findViewById(R.id.swipe));
        swipeLayoutRef.get().setLayoutManager(new FastScrollLinearLayoutManager(getActivity()));
        // Uses the activity stored in onAttach, which the fragment lifecycle runs before
        // onCreateView.
        adapter = new RecommendAdapter(activity, getZone());
        swipeLayoutRef.get().setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting offset first makes the merge in loadData clear items and itemsById
                // instead of appending.
                offset = 0;
                loadData();

                FragmentActivity act = getActivity();
                if (act instanceof TopActivity) {
                    ((TopActivity) act).setBadge(false, 1);
                }
            }
        });
        swipeLayoutRef.get().setOnBottomRefreshListener(new XRecyclerView.OnBottomRefreshListener() {
            @Override
            public void onLoadMore() {
                if (!finished) {
                    loadData();
                }
            }
        });

        swipeLayoutRef.get().addOnScrollListener(new ScrollListener());

        swipeLayoutRef.get().setAdapter(adapter);
        // Only the first view shows the spinner; a later view of the same instance loads from
        // whatever offset the last response stored, appending to the existing items.
        if (isFirstLoad) {
            swipeLayoutRef.get().setRefreshing(true);
            offset = 0;
            loadData();
            isFirstLoad = false;
        } else {
            loadData();
        }
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        Logger2.log("RecommandFragment", "onAttach");
    }

    @Override
    public void onDestroy() {
        Logger2.log("RecommandFragment", "onDestroy");
        super.onDestroy();
    }


    /**
     * Keeps the title of the first visible recommend card pinned to the list top while that card
     * scrolls off.
     */
    public class ScrollListener extends RecyclerView.OnScrollListener {

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            View firstChildView = swipeLayoutRef.get().getFirstChildView();
            if(firstChildView != null) {
                RecyclerView.ViewHolder childViewHolder = swipeLayoutRef.get().getChildViewHolder(firstChildView);

                if (childViewHolder != null && childViewHolder instanceof RecommendAdapter.RecommendViewHolder) {
                    RecommendAdapter.RecommendViewHolder recommendViewHolder = (RecommendAdapter.RecommendViewHolder)childViewHolder;
                    // Positions are in parent coordinates, so itemY is negative once the card's
                    // top has scrolled above the list.
                    float itemY = firstChildView.getY();

                    float itemFrameY = recommendViewHolder.frameLayout.getHeight() + recommendViewHolder.frameLayout.getY();
                    float itemTitleY = recommendViewHolder.titleLayout.getHeight() + recommendViewHolder.titleLayout.getY();
                    // Example: card scrolled up by 50 (itemY = -50), frame bottom at 300, title
                    // height 40: the title moves to y = min(50, 260) = 50 so it stays at the list
                    // top, and stops at 260 so it never passes the frame's bottom.
                    if(itemY <= 0 && itemTitleY <= itemFrameY) {
                        recommendViewHolder.titleLayout.setY(Math.min(-itemY, itemFrameY - recommendViewHolder.titleLayout.getHeight()));
                    } else {
                        recommendViewHolder.titleLayout.setTranslationY(0);
                    }
                }
            }

            // A title shifted while its card was first is put back once that card is second.
            View secondChildView = swipeLayoutRef.get().getSecondChildView();
            if(secondChildView != null) {

                RecyclerView.ViewHolder childViewHolder = swipeLayoutRef.get().getChildViewHolder(secondChildView);

                if (childViewHolder != null && childViewHolder instanceof RecommendAdapter.RecommendViewHolder) {
                    RecommendAdapter.RecommendViewHolder recommendViewHolder = (RecommendAdapter.RecommendViewHolder)childViewHolder;
                    recommendViewHolder.titleLayout.setTranslationY(0);
                }
            }
        }
    }

    /**
     * Runs the games request and the promotion request together; zip waits for one value from each
     * before merging, so an error from the games side skips the merge and goes to the error
     * handler.
     */
    public void loadData() {
        Observable.zip(
                loadRecommendGames(),
                loadPromotion(),
                new Func2<ResponseList<Game>, PromotionInfo, Integer>() {
            @Override
            public Integer call(ResponseList<Game> gameResponseList, PromotionInfo promotion) {
                finished = gameResponseList.isFinish();
                // On a fresh load both the list and the id index are dropped, so the new page
                // replaces everything, including the old promotion item.
                if (offset == 0) {
                    itemsById.clear();
                    items.clear();
                }
                for (Game game : gameResponseList.data) {
                    // Example: a page of ids [5, 7, 5] adds 5 and 7 once each; the order field
                    // takes the game id.
                    if (itemsById.get(game.id) == null) {
                        RecommendAdapter.RecommendItem item = new RecommendAdapter.RecommendItem();
                        item.order = game.id;
                        item.game = game;
                        item.type = "recommend";
                        itemsById.put(game.id, item);
                        items.add(item);
                    }
                }

                // The promotion is shown as the second item of the list
                if (adapter != null) {
                    // A null promotion, which also comes from a failed or empty promotion fetch,
                    // or one closed by the user, leaves the list without a card.
                    if(promotion != null && !AccountManager.isPromotionClosed(promotion.promotionId)) {
                        // Example: items [g1, g2, g3] become [g1, promo, g2, g3]; with one item
                        // the card goes to the end at index 1; with no items it becomes index 0.
                        // An existing card at index 1 just gets the new promotion.
                        if (items.size() > 1 && items.get(1).type.equals("promotion")) {
                            items.get(1).promotion = promotion;
                        } else {
                            RecommendAdapter.RecommendItem item = new RecommendAdapter.RecommendItem();
                            item.order = -1;
                            item.promotion = promotion;
                            item.type = "promotion";
                            if (items.size() > 1) {
                                items.add(1, item);
                            } else {
                                items.add(item);
                            }
                        }

                    }
                }
                // Total stays 0 when meta is missing; offset only advances when meta.next is
                // present, otherwise the next bottom load repeats the same offset.
                int total = 0;
                if (gameResponseList.meta != null) {
                    if (gameResponseList.meta.next != null) {
                        offset = gameResponseList.meta.next.offset;
                    }
                    total = gameResponseList.meta.total;
                }

                return total;
            }
        })
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer total) {
                        // Runs on the main thread; the adapter gets its trace totals before the
                        // new items.
                        if(adapter != null) {
                            adapter.refreshTraceZone(items, total);
                            adapter.setItems(items);
                        }
                        if (swipeLayoutRef.get() != null) {
                            swipeLayoutRef.get().setBottomRefreshable(!finished);
                            swipeLayoutRef.get().loadComplete();
                        }
                    }
                }, new ActivityErrorHandler(activity){
                    @Override
                    public void onErrorFinished(int code) {
                        if (swipeLayoutRef.get() == null) {
                            return;
                        }
                        if (finished) {
                            swipeLayoutRef.get().setBottomRefreshable(!finished);
                        }
                        swipeLayoutRef.get().loadComplete();
                    }
                });
    }

    /**
     * Page size is 20. When ecommendAppId is set, both requests must succeed, because zip emits
     * only when each source has emitted.
     */
    private Observable<ResponseList<Game>> loadRecommendGames() {
        // With an id of 0 only the paged list is fetched.
        if (AppContext.getInstance().ecommendAppId == 0) {
            return ApiService.getInstance().api.
                    getRecommendGames(offset, 20)
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io());
        } else {
            // The game from the id request is prepended to every page, not only the first; on
            // later pages the itemsById check in loadData skips it when already listed.
            return Observable.zip(ApiService.getInstance().api.
                                    getRecommendGames(offset, 20),
                            ApiService.getInstance().api.getRecommendGamesWithId(AppContext.getInstance().ecommendAppId),
                            new Func2<ResponseList<Game>, ResponseList<Game>, ResponseList<Game>>() {
                                @Override
                                public ResponseList<Game> call(ResponseList<Game> gameResponseList1, ResponseList<Game> gameResponseList2) {
                                    // An empty or null data list from the id request prepends
                                    // nothing.
                                    Game game = CollectionUtils.isEmpty(gameResponseList2.data) ? null : gameResponseList2.data.get(0);
                                    if (game != null) {
                                        gameResponseList1.data.add(0, game);
                                    }

                                    return gameResponseList1;
                                }
                            }).subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io());
        }
    }

    private Observable<PromotionInfo> loadPromotion() {
        // No cached promotions yet: fetch up to 50 for "home" and cache the list the first time it
        // is non-empty.
        if (CollectionUtils.isEmpty(promotions)) {
            return ApiService.getInstance().api.getPromotions(50, 0, "home")
                    .map(new Func1<ResponseList<PromotionInfo>, PromotionInfo>() {
                        @Override
                        public PromotionInfo call(ResponseList<PromotionInfo> r) {
                            // A null or empty response yields null and leaves the cache empty, so
                            // the next load fetches again.
                            if (r != null && r.data != null && r.data.size() > 0) {
                                promotions = r.data;
                                return pickPromotion(r.data);
                            }

                            return null;
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .onErrorReturn(new Func1<Throwable, PromotionInfo>() {
                        // Turns any promotion failure into a null pick, so zip still emits and the
                        // games are shown without a card.
                        @Override
                        public PromotionInfo call(Throwable throwable) {
                            return null;
                        }
                    });
        } else {
            // Cached path: a fresh pick on each load, so closed promotions drop out and the random
            // choice can differ between loads.
            return Observable.just(pickPromotion(promotions));
        }
    }

    @Override
    public void onLoadMore() {
        if (swipeLayoutRef != null && swipeLayoutRef.get() != null) {
            swipeLayoutRef.get().scrollToTop();
        }
    }

    // Takes the first open promotion with isNoAd(), otherwise a random open one when promotions are active
    private PromotionInfo pickPromotion(List<PromotionInfo> promotions) {
        if (promotions == null || promotions.isEmpty()) {
            return null;
        }

        PromotionInfo promotion = null;
        ArrayList<PromotionInfo> promotionsClone = new ArrayList<>();
        // Example: [A closed, B open, C open with isNoAd()] returns C at once; [B, D open, neither
        // isNoAd(), promotions active] returns B or D at random.
        for (int i = 0; i < promotions.size(); ++i) {
            PromotionInfo p = promotions.get(i);
            if (AccountManager.isPromotionClosed(p.promotionId)) {
                continue;
            }

            if (p.isNoAd()) {
                promotion = p;
                break;
            }

            // Called once per open candidate; it takes no argument, so it decides the same way for
            // each candidate.
            if (AccountManager.isPromotionActive()) {
                promotionsClone.add(p);
            }
        }
        if (promotion == null) {
            // Nothing open, or promotions inactive with no isNoAd() match, yields no promotion.
            if (promotionsClone.isEmpty()) {
                return null;
            } else {
                promotion = promotionsClone.get(new Random().nextInt(promotionsClone.size()));
            }
        }

        return promotion;
    }
}
