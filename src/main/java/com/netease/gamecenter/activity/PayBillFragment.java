/*
 * Builds one bill list from two paged order histories, recharges and purchases, and shows it in a
 * RecyclerView. Each load calls onLoadMore, which requests the next page of 20 from both sources
 * and zips the two results. The response handlers keep the per-source lists and cursors up to
 * date. Once both results are in, rebuildItems interleaves the new records newest first into
 * BillItem rows, and refreshEmptyState redraws the list, reports the count and toggles the blank
 * view. A cursor of -1 marks a source as exhausted, so later loads skip its request. Tapping a row
 * opens PaymentDetailActivity with that row's fields.
 */
package com.netease.gamecenter.activity;

import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.netease.gamecenter.R;
import com.netease.gamecenter.api.ApiService;
import com.netease.gamecenter.fragment.BaseFragment;
import com.netease.gamecenter.view.KzBlankView;
import com.netease.gamecenter.view.XRecyclerView;
import com.netease.ypw.android.business.data.dto.ResponseList;
import com.netease.ypw.android.business.view.LoadingView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.schedulers.Schedulers;

import unnamed.LoadErrorSubscriber;
import unnamed.PurchaseRecord;
import unnamed.DpUtils;
import unnamed.ImageHelper;
import unnamed.MoneyFormatter;
import unnamed.RechargeRecord;
import unnamed.ImageLoader;
import unnamed.PullRefresh;
import unnamed.DateUtils;

public class PayBillFragment extends BaseFragment {
    private XRecyclerView recyclerView;
    private KzBlankView blankView;
    private BillAdapter adapter;
    private LoadingView loadingView;
    private CountListener listener;

    /**
     * Offsets sent as the page cursor for each source. A cursor becomes -1 once a response carries
     * no next page, and from then on the matching fetch method returns true without making a
     * request.
     */
    private int rechargeCursor = 0;
    private int yoPayCursor = 0;
    /**
     * Records gathered across all pages so far. The id sets below hold every id already added, so
     * a record that comes back on a second page is only stored once.
     */
    private List<RechargeRecord> rechargeList = new ArrayList<>();
    private List<PurchaseRecord> yoPayList = new ArrayList<>();
    private List<BillItem> items = new ArrayList<>();
    private Set<String> yoPayIds = new HashSet<>();
    private Set<String> rechargeIds = new HashSet<>();

    /**
     * Set on the first successful load. refreshEmptyState only shows the blank view after this, so
     * an empty list during the first load or after an early error does not count as "no bills".
     */
    private boolean loaded = false;

    /**
     * Position in rechargeList and yoPayList of the first record not yet turned into a row.
     * rebuildItems resumes from these, so records converted on an earlier load are not appended
     * again.
     */
    private int rechargeIndex = 0;
    private int yoPayIndex = 0;

    /**
     * Receives the adapter's row count each time refreshEmptyState runs, after a successful load
     * or an error.
     */
    public static interface CountListener {
        void onCountChanged(int count);
    }

    /**
     * Binds one BillItem to a row. The buy icon starts hidden and is swapped with the game icon in
     * bind.
     */
    class BillViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView gameIcon;
        private ImageView buyIcon;
        TextView dateText;
        TextView eventText;
        TextView costText;
        TextView statusText;

        private BillViewHolder(View itemView) {
            super(itemView);
            gameIcon = (SimpleDraweeView) itemView.findViewById(R.id.game_icon);
            buyIcon = (ImageView) itemView.findViewById(R.id.buy_icon);
            ImageHelper.tintWithMask(gameIcon);

            buyIcon.setVisibility(View.GONE);

            dateText = (TextView) itemView.findViewById(R.id.date);
            eventText = (TextView) itemView.findViewById(R.id.event);
            costText = (TextView) itemView.findViewById(R.id.cost);
            statusText = (TextView) itemView.findViewById(R.id.status);
        }

        public void bind(final BillItem item) {
            // State 1 marks a settled entry, shown as a bold signed amount. For example, a
            // recharge with price 600 gets "+" and the strong colour, and a purchase with price
            // -30 gets the super-strong colour. Every other state shows the status text in the
            // amount slot in a smaller, weak style.
            if (item.state == 1) {
                String str = MoneyFormatter.format(item.price, false);
                if (item.price > 0) {
                    str = "+" + str;
                    costText.setTextColor(getResources().getColor(R.color.ColorStrong));
                } else if (item.price < 0) {
                    costText.setTextColor(getResources().getColor(R.color.ColorSuperStrong));
                } else {
                    costText.setTextColor(getResources().getColor(R.color.ColorSubBody));
                }
                costText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.SizeE));
                costText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                costText.setText(str);
                // Both converters always set status, with "" for no extra note, so this hides the
                // second line rather than showing an empty one.
                if (item.status.isEmpty()) {
                    statusText.setVisibility(View.GONE);
                } else {
                    statusText.setVisibility(View.VISIBLE);
                    statusText.setText(item.status);
                }
            } else {
                costText.setTextColor(getResources().getColor(R.color.ColorWeak));
                costText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.SizeC));
                costText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                costText.setText(item.status);
                statusText.setVisibility(View.GONE);
            }

            // Both converters use "-1" to mean there is no game icon, so the generic buy icon is
            // shown instead.
            if (item.iconUrl == null || item.iconUrl.equals("-1")) {
                buyIcon.setVisibility(View.VISIBLE);
                gameIcon.setVisibility(View.GONE);
            } else {
                buyIcon.setVisibility(View.GONE);
                gameIcon.setVisibility(View.VISIBLE);
                ImageLoader.loadImage(gameIcon, item.iconUrl);
            }

            // item.time is in seconds, so it is scaled to milliseconds for Date.
            dateText.setText(DateUtils.formatDate(new Date(item.time * 1000L), "yyyy年MM月dd日"));
            eventText.setText(item.title);
            // The listener is set again on each bind, so a recycled row always opens the item it
            // currently shows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PaymentDetailActivity.start(getActivity(),
                            item.state, item.title, item.price, item.number, item.payment, item.order, item.time, null);
                }
            });
        }
    }

    /**
     * One display row. State is 1 for settled, 2 for failed, 4 for pending, and stays 0 for an
     * unknown recharge status. Price is positive for recharges and negative for purchases.
     */
    class BillItem {
        public int state;
        public String title;
        public long time;
        public int price;
        /**
         * Left at 0 for recharges, which makes the detail screen hide its quantity row because
         * number < 1.
         */
        public int number = 0;
        public int payment;
        public String status;
        public String order;
        private String iconUrl;
    }

    public void setListener(CountListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View surface = inflater.inflate(R.layout.fragment_pay_bill, container, false);

        recyclerView = (XRecyclerView) surface.findViewById(R.id.recycler_view);
        blankView = (KzBlankView) surface.findViewById(R.id.blank);
        loadingView = (LoadingView) surface.findViewById(R.id.loading_view);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Adds a 20dp gap above every row except the first.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int position = parent.getChildAdapterPosition(view);
                if (position != 0) {
                    outRect.top = DpUtils.dipToPx(20.0F);
                }
            }
        });
        // Scrolling to the bottom and the loading view's retry both lead to the same onLoadMore,
        // which continues from the current cursors.
        recyclerView.setOnBottomRefreshListener(new XRecyclerView.OnBottomRefreshListener() {
            @Override
            public void onLoadMore() {
                PayBillFragment.this.onLoadMore();
            }
        });

        adapter = new BillAdapter();
        recyclerView.setAdapter(adapter);

        loadingView.setOnLoadListener(new PullRefresh.PullRefreshListener() {
            @Override
            public void onLoad() {
                onLoadMore();
            }
        });
        loadingView.startLoading();

        // The first load, with the loading view already spinning.
        onLoadMore();

        return surface;
    }

    @Override
    public String getTraceName() {
        return "diamond_bill";
    }

    /**
     * zip waits for one emission from each source. An exhausted source emits true at once, so only
     * the other source is actually requested. Both finish flags then decide which leftover records
     * rebuildItems may append.
     */
    private void onLoadMore() {
        Observable<Boolean> yoPayObservable = fetchYoPayOrders();
        Observable<Boolean> rechargeObservable = fetchRecharges();

        Observable.zip(yoPayObservable, rechargeObservable, new Func2<Boolean, Boolean, BillPair>() {
            @Override
            public BillPair call(Boolean yoPayFinished, Boolean rechargeFinished) {
                BillPair pair = new BillPair();
                pair.yoPayFinished = yoPayFinished;
                pair.rechargeFinished = rechargeFinished;
                return pair;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<BillPair>() {
            @Override
            public void call(BillPair pair) {
                // Marked loaded before refreshEmptyState so an empty first result shows the blank
                // view.
                loaded = true;
                loadingView.stopLoading();
                recyclerView.loadComplete();
                // Bottom refresh is turned off only when both sources report they are finished.
                // Until then a scroll can still fetch the source that has pages left.
                if (pair.yoPayFinished && pair.rechargeFinished) {
                    recyclerView.setBottomRefreshable(false);
                }
                rebuildItems(pair.rechargeFinished, pair.yoPayFinished);
                refreshEmptyState();
            }
        }, new LoadErrorSubscriber(loadingView) {
            @Override
            public void onErrorFinished(int errorType) {
                recyclerView.loadComplete();
                refreshEmptyState();
            }
        });
    }

    /**
     * Carries the two finish flags from zip to the main-thread handler.
     */
    class BillPair {
        public boolean rechargeFinished;
        public boolean yoPayFinished;
    }

    private Observable<Boolean> fetchRecharges() {
        if (rechargeCursor == -1) {
            return Observable.just(true);
        }

        // Page size is 20, starting at the current offset. The response is handled on the io
        // scheduler, then moved to the main thread in onLoadMore.
        return ApiService.getInstance().api.getRecharges(20, rechargeCursor)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .doOnNext(new Action1<ResponseList<RechargeRecord>>() {
                    @Override
                    public void call(ResponseList<RechargeRecord> rechargeOrderResponseList) {
                        for (RechargeRecord item : rechargeOrderResponseList.data) {
                            // Orders are deduplicated by orderNo, so overlapping pages do not
                            // create duplicate rows.
                            if (!rechargeIds.contains(item.orderNo)) {
                                rechargeIds.add(item.orderNo);
                                rechargeList.add(item);
                            }
                        }
                        // A missing meta or missing next page ends paging for this source.
                        // Otherwise the server's next offset becomes the cursor for the next load.
                        if (rechargeOrderResponseList.meta == null
                                || rechargeOrderResponseList.meta.next == null) {
                            rechargeCursor = -1;
                        } else {
                            rechargeCursor = rechargeOrderResponseList.meta.next.offset;
                        }
                    }
                })
                .map(new Func1<ResponseList<RechargeRecord>, Boolean>() {
                    @Override
                    public Boolean call(ResponseList<RechargeRecord> rechargeOrderResponseList) {
                        // The emitted flag comes from isFinish, not from the cursor. This flag is
                        // what lets rebuildItems flush the leftovers and what turns off bottom
                        // refresh.
                        return rechargeOrderResponseList.isFinish();
                    }
                });
    }

    private Observable<Boolean> fetchYoPayOrders() {
        if (yoPayCursor == -1) {
            return Observable.just(true);
        }

        // Same paging as fetchRecharges, but purchases are deduplicated by id instead of orderNo.
        return ApiService.getInstance().api.getYoPayOrders(20, yoPayCursor)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .doOnNext(new Action1<ResponseList<PurchaseRecord>>() {
                    @Override
                    public void call(ResponseList<PurchaseRecord> orderInfoResponseList) {
                        for (PurchaseRecord item : orderInfoResponseList.data) {
                            if (!yoPayIds.contains(item.id)) {
                                yoPayIds.add(item.id);
                                yoPayList.add(item);
                            }
                        }
                        if (orderInfoResponseList.meta == null
                                || orderInfoResponseList.meta.next == null) {
                            yoPayCursor = -1;
                        } else {
                            yoPayCursor = orderInfoResponseList.meta.next.offset;
                        }
                    }
                })
                .map(new Func1<ResponseList<PurchaseRecord>, Boolean>() {
                    @Override
                    public Boolean call(ResponseList<PurchaseRecord> orderInfoResponseList) {
                        return orderInfoResponseList.isFinish();
                    }
                });
    }

    // Merges both sources newest first; the leftovers of one source are appended
    // only once the other source has no more pages to interleave.
    private void rebuildItems(boolean isRechargesFinished, boolean isYoPaysFinished) {
        // Takes the newer record at each step until one list runs out of unconverted records. Ties
        // go to the recharge because the comparison is strict. Example: purchases at 300 and 100
        // and a recharge at 200 give rows 300 and 200. The purchase at 100 waits, since
        // rechargeList has no more records.
        while (yoPayIndex < yoPayList.size() && rechargeIndex < rechargeList.size()) {
            if (yoPayList.get(yoPayIndex).createdAt > rechargeList.get(rechargeIndex).createdAt) {
                BillItem item = toYoPayItem(yoPayList.get(yoPayIndex));
                items.add(item);
                yoPayIndex ++;
            } else {
                BillItem item = toRechargeItem(rechargeList.get(rechargeIndex));
                items.add(item);
                rechargeIndex ++;
            }
        }

        // Leftover purchases are held back while recharges still have pages, because a later
        // recharge page could hold a record that sorts before them.
        if (isRechargesFinished) {
            while (yoPayIndex < yoPayList.size()) {
                BillItem item = toYoPayItem(yoPayList.get(yoPayIndex));
                items.add(item);
                yoPayIndex ++;
            }
        }

        if (isYoPaysFinished) {
            while (rechargeIndex < rechargeList.size()) {
                BillItem item = toRechargeItem(rechargeList.get(rechargeIndex));
                items.add(item);
                rechargeIndex ++;
            }
        }
    }

    /**
     * Maps recharge status codes 1–5 to a title, a status line and a display state. A null record
     * gives null.
     */
    private BillItem toRechargeItem(RechargeRecord order) {
        if (order == null) {
            return null;
        }

        BillItem item = new BillItem();
        item.time = order.createdAt;
        switch (order.status) {
            case 1:
                item.title = "充值";
                item.status = "初始化";
                item.state = 4;
                break;
            case 2:
                item.title = "充值";
                item.status = "未支付";
                item.state = 4;
                break;
            case 3:
                item.title = "充值";
                item.status = "支付中";
                item.state = 4;
                break;
            case 4:
                item.title = "充值完成";
                item.status = "";
                item.state = 1;
                break;
            case 5:
                item.title = "充值失败";
                item.status = "支付未完成";
                item.state = 2;
                break;
            // An unknown status leaves state at 0, so bind shows the empty status text in the weak
            // style.
            default:
                item.title = "充值";
                item.status = "";
                break;
        }

        // Recharges carry no game, so they always show the buy icon.
        item.iconUrl = "-1";
        item.price = order.amount;
        item.payment = order.payment;
        item.order = order.orderNo;
        return item;
    }

    /**
     * Takes the title from the product name, replaced by the game's name when a game is attached.
     * The game also supplies the icon; otherwise the "-1" marker stays.
     */
    private BillItem toYoPayItem(PurchaseRecord order) {
        if (order == null) {
            return null;
        }

        BillItem item = new BillItem();
        item.iconUrl = "-1";
        if (order.productDetail != null) {
            item.title = order.productDetail.name;
            if (order.productDetail.game != null) {
                item.title = order.productDetail.game.getName();
                item.iconUrl = order.productDetail.game.GetIconURI();
                Log.i("hhhhhhhhhhhhhh", item.title+" "+item.iconUrl);
            }
        }
        item.time = order.createdAt;
        // Negated so purchases show as deductions in bind's state-1 colouring.
        item.price = -order.totalYoNum;
        item.status = "购买成功";
        item.state = 1;
        // A payment of 0 matches no method in the detail screen, so its payment row is hidden.
        item.payment = 0;
        item.number = order.num;
        item.order = order.id;
        return item;
    }

    /**
     * Reads the fragment's items list directly. It only learns of changes through
     * notifyDataSetChanged in refreshEmptyState.
     */
    private class BillAdapter extends RecyclerView.Adapter {
        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public BillViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = View.inflate(getContext(), R.layout.item_pay_bill, null);
            return new BillViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            BillViewHolder h = (BillViewHolder) holder;
            h.bind(items.get(position));
        }
    }

    /**
     * Reports the new count, redraws all rows, and shows the blank view only when a load has
     * succeeded and there are no rows.
     */
    private void refreshEmptyState() {
        if (adapter != null) {
            if (listener != null) {
                listener.onCountChanged(adapter.getItemCount());
            }
            adapter.notifyDataSetChanged();
        }

        if ((adapter == null || adapter.getItemCount() == 0) && loaded) {
            blankView.setVisibility(View.VISIBLE);
        } else {
            blankView.setVisibility(View.GONE);
        }
    }
}
