/*
 * Shows the current user's game bill, a newest-first list that merges gift (present) records with
 * redemption-code exchange records, both paged from the server. loadData zips one page from each
 * history request. Their doOnNext steps append to presentEntries and exchangeRecords and advance
 * the two cursors. Then, on the main thread, mergeEntries rebuilds entries, the adapter redraws,
 * and onLoadMore looks up each distinct game id to add names and icons. A cursor of -1 marks that
 * history as exhausted, so its request is skipped afterwards. Bottom refresh and the loading
 * view's retry both call loadData again.
 */
package com.netease.gamecenter.activity;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.netease.gamecenter.R;
import com.netease.gamecenter.api.ApiService;
import com.netease.gamecenter.data.Game;
import com.netease.gamecenter.fragment.BaseFragment;
import com.netease.gamecenter.view.KzBlankView;
import com.netease.gamecenter.view.XRecyclerView;
import com.netease.ypw.android.business.data.dto.ResponseList;
import com.netease.ypw.android.business.view.LoadingView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.schedulers.Schedulers;

import unnamed.NoOpErrorHandler;
import unnamed.LoadingErrorHandler;
import unnamed.AccountManager;
import unnamed.GidTimestamp;
import unnamed.InteractionRecord;
import unnamed.ScreenUtils;
import unnamed.ImageUtils;
import unnamed.LoadingCallbacks;
import unnamed.DeviceUtils2;
import unnamed.DateUtils;

public class GameBillFragment extends BaseFragment {
    /**
     * Cursor 0 requests the first page; the fetch methods set -1 when a response carries no paging
     * meta, and from then on that fetch emits true without calling the API.
     */
    private int exchangeCursor = 0;
    private int presentCursor = 0;

    /**
     * Present records are converted to BillEntry once and kept across pages, so their
     * gameInfoApplied flag survives; exchange records stay raw here and are converted afresh on
     * every merge.
     */
    private List<BillEntry> presentEntries = new ArrayList<>();
    private List<GidTimestamp> exchangeRecords = new ArrayList<>();
    /**
     * Backing list of the adapter, cleared and refilled by mergeEntries after each successful
     * load.
     */
    private List<BillEntry> entries = new ArrayList<>();

    private XRecyclerView recyclerView;
    private BillAdapter adapter;
    private LoadingView loadingView;
    private OnCountChangeListener countListener;
    private KzBlankView blankView;

    /**
     * Receives the total number of merged entries after each successful load.
     */
    public interface OnCountChangeListener {
        void onCountChanged2(int count);
    }

    public void setOnCountChangeListener(OnCountChangeListener listener) {
        this.countListener = listener;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_game_bill, container, false);

        recyclerView = (XRecyclerView) view.findViewById(R.id.recycler_view);
        blankView = (KzBlankView) view.findViewById(R.id.blank);
        loadingView = (LoadingView) view.findViewById(R.id.loading_view);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Every row but the first gets a 20dp top gap.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                if (parent.getChildAdapterPosition(view) != 0) {
                    outRect.top = ScreenUtils.dipToPx(20.0F);
                }
            }
        });
        recyclerView.setOnBottomRefreshListener(new XRecyclerView.OnBottomRefreshListener() {
            @Override
            public void onLoadMore() {
                loadData();
            }
        });
        adapter = new BillAdapter();
        recyclerView.setAdapter(adapter);

        loadingView.setOnLoadListener(new LoadingCallbacks.LoadListener() {
            @Override
            public void onLoad() {
                loadData();
            }
        });
        // The spinner stays up until the first zipped load succeeds, when onLoaded hides it.
        loadingView.showLoading();
        loadData();

        return view;
    }

    @Override
    public String getTraceName() {
        return "diamond_order";
    }

    /**
     * Despite the name, fetches game details for the merged entries rather than another page:
     * distinct game ids are collected as map keys and joined into one comma-separated query.
     */
    private void onLoadMore() {
        if (entries == null || entries.size() == 0) return;
        StringBuilder sb = new StringBuilder();
        Map<Integer, Integer> gameIds = new HashMap<>();
        for (BillEntry entry : entries) {
            if (!gameIds.containsKey(entry.gameId)) {
                gameIds.put(entry.gameId, entry.gameId);
            }
        }
        int count = 0;
        for (Integer gameId : gameIds.keySet()) {
            sb.append(gameId).append(",");
            count++;
        }
        String ids = sb.toString();
        // The join leaves a trailing comma, so a 0 is appended: distinct ids 12 and 34 give
        // "12,34,0", sent with count 2.
        if (ids.endsWith(",")) ids += 0;
        if (count > 0) {
            ApiService.getInstance().api.getGamesByIds(ids, count, 0, DeviceUtils2.getManufacturer(), DeviceUtils2.getModel(), "min")
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<ResponseList<Game>>() {
                        @Override
                        public void call(ResponseList<Game> gameResponseList) {
                            onGamesLoaded(gameResponseList);
                        }

                        // Builds an id-to-Game map from the response. Each entry whose game came
                        // back and that is not yet decorated gets the game name prefixed to its
                        // title and the game icon. Entries with no returned game keep their plain
                        // title and null icon.
                        public void onGamesLoaded(ResponseList<Game> gameResponseList) {
                            if (gameResponseList.data != null) {
                                Map<Integer, Game> map = new HashMap<>();
                                for (Game game : gameResponseList.data) {
                                    map.put(game.id, game);
                                }
                                for (BillEntry entry : entries) {
                                    Game g = map.get(entry.gameId);
                                    if (g != null && !entry.gameInfoApplied) {
                                        entry.title = g.getName() + " " + entry.title;
                                        entry.iconUrl = g.GetIconURI();
                                        entry.gameInfoApplied = true;
                                    }
                                }
                                // Redraws only when the response had data; a null data list leaves
                                // the rows untouched.
                                adapter.notifyDataSetChanged();
                            }
                        }

                    }, new NoOpErrorHandler());

        }
    }

    private void loadData() {
        // zip waits for both page requests and emits a single LoadState pairing their finished
        // flags; an error from either side goes to the LoadingErrorHandler instead.
        Observable.zip(fetchPresentHistory(), fetchExchangeHistory(), new Func2<Boolean, Boolean, LoadState>() {
            @Override
            public LoadState call(Boolean presentsFinished, Boolean exchangesFinished) {
                return toLoadState(presentsFinished, exchangesFinished);
            }

            public LoadState toLoadState(boolean presentsFinished, boolean exchangesFinished) {
                return new LoadState(presentsFinished, exchangesFinished);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<LoadState>() {
            @Override
            public void call(LoadState loadState) {
                onLoaded(loadState);
            }

            public void onLoaded(LoadState loadState) {
                loadingView.hideLoading();
                // Bottom refresh is turned off only when both histories report finished. Otherwise
                // the next bottom scroll fetches another page for whichever side still has a
                // cursor, while the other emits true immediately.
                if (loadState.presentsFinished && loadState.exchangesFinished) {
                    recyclerView.setBottomRefreshable(false);
                }
                recyclerView.loadComplete();
                mergeEntries();
                adapter.notifyDataSetChanged();
                // The blank view is shown on an empty result but is not hidden again here.
                if (entries.isEmpty()) {
                    blankView.setVisibility(View.VISIBLE);
                }
                // Runs after the merge because it decorates the current contents of entries,
                // including freshly created exchange entries.
                onLoadMore();
            }
        }, new LoadingErrorHandler(loadingView) {
            @Override
            public void onErrorFinished(int retCode) {
                // On failure only the bottom-refresh state is ended; the loading view itself is
                // handed to the handler's constructor.
                recyclerView.loadComplete();
            }
        });
    }

    private Observable<Boolean> fetchPresentHistory() {
        // subscribeOn io means the doOnNext below runs on an io thread, so presentEntries and
        // presentCursor are updated there before zip combines the results.
        return presentCursor == -1 ? Observable.just(true) : ApiService.getInstance().api.getPresentsHistory(50, presentCursor).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).doOnNext(new Action1<ResponseList<InteractionRecord>>() {
            @Override
            public void call(ResponseList<InteractionRecord> responseList) {
                onPresentsLoaded(responseList);
            }

            public void onPresentsLoaded(ResponseList<InteractionRecord> responseList) {
                List<InteractionRecord> records = responseList.data;
                // uids_detail maps user ids as strings to detail maps holding a nickname. The
                // other party is the recipient when the current user sent the gift, else the
                // sender. For example, with current uid 7 and a record from 7 to 9, the key "9" is
                // looked up and the title becomes the "given to" prefix plus that nickname;
                // without a match, toEntry's generic title stays.
                Map<String, Object> uidDetail = (Map<String, Object>) responseList.getAdditionalProperties("uids_detail");
                int uid = AccountManager.getCurrentUserId();
                for (InteractionRecord record : records) {
                    BillEntry entry = toEntry(record, 2);//2 for present
                    if (uidDetail != null) {
                        int otherUid = record.userId == uid ? record.toUserId : record.userId;
                        String prefix = record.userId == uid ? "赠予 " : "来自 ";
                        if (uidDetail.containsKey(otherUid + "") && uidDetail.get(otherUid + "") != null) {
                            entry.title = prefix + (String) ((Map<String, Object>) uidDetail.get(otherUid + "")).get("nickname");
                        }
                    }
                    presentEntries.add(entry);
                }

                // A response without paging info ends this history by setting the cursor to -1.
                if (responseList.meta != null && responseList.meta.paging != null) {
                    presentCursor = responseList.meta.paging.nextCursor;
                } else {
                    presentCursor = -1;
                }

            }
        }).map(new Func1<ResponseList<InteractionRecord>, Boolean>() {
            @Override
            public Boolean call(ResponseList<InteractionRecord> responseList) {
                return isFinished(responseList);
            }

            // The finished flag comes from isFinish and is reported separately from the cursor
            // update above.
            public Boolean isFinished(ResponseList<InteractionRecord> responseList) {
                return responseList.isFinish();
            }
        });
    }

    private Observable<Boolean> fetchExchangeHistory() {
        return exchangeCursor == -1 ? Observable.just(true) : ApiService.getInstance().api.getExchangeHistory(50, exchangeCursor).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).doOnNext(new Action1<ResponseList<GidTimestamp>>() {
            @Override
            public void call(ResponseList<GidTimestamp> responseList) {
                onExchangesLoaded(responseList);
            }

            public void onExchangesLoaded(ResponseList<GidTimestamp> responseList) {
                List<GidTimestamp> records = responseList.data;
                // Stored raw; mergeEntries turns them into new BillEntry objects each time, so
                // their game info is applied again after every load.
                exchangeRecords.addAll(records);

                if (responseList.meta != null && responseList.meta.paging != null) {
                    exchangeCursor = responseList.meta.paging.nextCursor;
                } else {
                    exchangeCursor = -1;
                }

            }
        }).map(new Func1<ResponseList<GidTimestamp>, Boolean>() {
            @Override
            public Boolean call(ResponseList<GidTimestamp> responseList) {
                return isFinished(responseList);
            }

            public Boolean isFinished(ResponseList<GidTimestamp> responseList) {
                return responseList.isFinish();
            }
        });
    }

    /**
     * Rebuilds entries from scratch, presents first and then exchanges. The listener is told the
     * count before sorting, which does not change the size. Collections.sort is stable, so records
     * with equal timestamps keep presents ahead of exchanges.
     */
    private void mergeEntries() {
        entries.clear();
        entries.addAll(presentEntries);
        for (GidTimestamp timestamp : exchangeRecords) {
            entries.add(toEntry(timestamp, 1));//1 for exchange
        }
        if (countListener != null) {
            countListener.onCountChanged2(entries.size());
        }
        Collections.sort(entries, new Comparator<BillEntry>() {
            @Override
            public int compare(BillEntry lhs, BillEntry rhs) {
                return compareEntries(lhs, rhs);
            }

            public int compareEntries(BillEntry lhs, BillEntry rhs) {
                // Descending, so the newest record comes first.
                return Long.compare(rhs.timestamp, lhs.timestamp);
            }

        });
    }

    // type 1:exchange, 2:present
    private BillEntry toEntry(Object record, int type) {
        // Type 2 reads an InteractionRecord and titles it by whether the current user sent it;
        // type 1 reads a GidTimestamp. Any other type returns an entry with a null title and game
        // id 0, and a record of the wrong class throws ClassCastException at the cast.
        BillEntry entry = new BillEntry();
        if (type == 2) {
            InteractionRecord interactionRecord = (InteractionRecord) record;
            entry.gameId = interactionRecord.gameId;
            entry.timestamp = interactionRecord.createdAt;
            if (AccountManager.isCurrentUserId(interactionRecord.userId)) {
                entry.title = "赠送";
            } else {
                entry.title = "被赠送";
            }
        } else if (type == 1) {
            GidTimestamp timestamp = (GidTimestamp) record;
            entry.title = "兑换码兑换";
            entry.gameId = timestamp.gid;
            entry.timestamp = timestamp.createdAt;
        }
        return entry;
    }

    /**
     * Carries the two finished flags from the zipped fetches to onLoaded.
     */
    class LoadState {
        private boolean presentsFinished;
        private boolean exchangesFinished;

        private LoadState(boolean presentsFinished, boolean exchangesFinished) {
            this.presentsFinished = presentsFinished;
            this.exchangesFinished = exchangesFinished;
        }
    }

    static class GameViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        SimpleDraweeView iconView;
        TextView dateView;

        private GameViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.game_name);
            iconView = (SimpleDraweeView) itemView.findViewById(R.id.game_icon);
            dateView = (TextView) itemView.findViewById(R.id.date);
        }

    }

    /**
     * Single view type adapter that reads entries directly, so it must be notified after each
     * mergeEntries or game-info update.
     */
    class BillAdapter extends RecyclerView.Adapter {

        private BillAdapter() {}

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindEntry((GameViewHolder) holder, position);
        }

        public GameViewHolder inflateHolder(ViewGroup parent, int viewType) {
            // Inflated with no parent, so the item layout's root params are not resolved against
            // the RecyclerView.
            View view = View.inflate(getContext(), R.layout.item_buy_game_history, null);
            return new GameViewHolder(view);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateHolder(parent, viewType);
        }

        @Override
        public int getItemCount() {
            return entries.size();
        }

        public void bindEntry(GameViewHolder holder, int position) {
            BillEntry entry = entries.get(position);
            if (entry != null) {
                ImageUtils.loadImageOrMissing(holder.iconView, entry.iconUrl);
                // Timestamps are in seconds and are scaled to milliseconds for Date: 86400 becomes
                // 86,400,000 ms, one day after the epoch, shown as year, month and day.
                holder.dateView.setText(
                        DateUtils.formatDate(new Date(entry.timestamp * 1000), "yyyy年MM月dd日"));
                holder.nameView.setText(entry.title);
            }
        }

    }

    /**
     * One displayed row: title and icon may be rewritten later by the game lookup, and gameId
     * links the row to that lookup.
     */
    class BillEntry {
        private String title;
        private String iconUrl;
        private long timestamp;
        private int gameId;
        // present entries are kept across loads, so the game name is only prefixed once
        private boolean gameInfoApplied;

        private BillEntry() {}
    }

}
