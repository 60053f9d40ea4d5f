/*
 * Shows the user's bill by pulling recharge and purchase records page by page from two API
 * endpoints and merging them into one list of BillItem rows, newest first. loadData zips one page
 * from each source; each fetch stores the new records, skipping known ids, and advances its own
 * cursor, where 0 means start over and -1 means no more pages. appendResults then merges the
 * stored records into items from per-source indices, keeping leftovers for a later call, and
 * refreshList updates the adapter, the empty view and the load-more footer. Tapping a row opens
 * PaymentDetailActivity with that row's fields.
 */
package com.netease.gamecenter.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.netease.gamecenter.AppContext;
import com.netease.gamecenter.R;
import com.netease.gamecenter.api.ApiService;
import com.netease.gamecenter.view.KzBlankView;
import com.netease.gamecenter.view.XListView;
import com.netease.ypw.android.business.activity.SecondaryBaseActivity;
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

import unnamed.LoadingCallbacks;
import unnamed.LoadingErrorHandler;
import unnamed.PriceFormatter;
import unnamed.PurchaseRecord;
import unnamed.RechargeRecord;
import unnamed.DrawableUtils;
import unnamed.DateUtils;

public class PayBillActivity extends SecondaryBaseActivity implements LoadingCallbacks.LoadListener, XListView.XListViewListener {

    /**
     * Cached in each row view's tag so findViewById runs only when a row is first inflated.
     */
    public static class BillViewHolder {
        TextView date;
        TextView event;
        TextView cost;
        TextView detail;
        TextView status;
    }

    /**
     * Reads the activity's items list directly, so any change to items followed by
     * notifyDataSetChanged is shown.
     */
    public class BillAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BillViewHolder holder;
            // Views are inflated and their holder cached only for fresh rows; recycled rows reuse
            // the holder from their tag.
            if (convertView == null) {
                convertView = View.inflate(PayBillActivity.this, R.layout.item_pay_bill, null);
                holder = new BillViewHolder();
                holder.date = (TextView) convertView.findViewById(R.id.date);
                holder.event = (TextView) convertView.findViewById(R.id.event);
                holder.cost = (TextView) convertView.findViewById(R.id.cost);
                holder.detail = (TextView) convertView.findViewById(R.id.detail);
                holder.status = (TextView) convertView.findViewById(R.id.status);
                convertView.setTag(holder);
            } else {
                holder = (BillViewHolder) convertView.getTag();
            }
            BillItem item = items.get(position);

            String formattedCost = PriceFormatter.formatPrice(item.amount, false);
            // Positive amounts get an explicit plus sign; purchases are stored negated by
            // toBillItem, so they never get one; e.g. 100 becomes "+" followed by the formatted
            // price.
            String diamondText = item.amount > 0 ? "+" + formattedCost : formattedCost;
            holder.cost.setText(diamondText);
            // item.time is in seconds, and Date takes milliseconds, hence the factor of 1000;
            // since time is a long, the product does not overflow.
            holder.date.setText(DateUtils.formatDate(new Date(item.time * 1000), "yyyy.MM.dd"));
            holder.status.setText(item.statusText);
            // Kind 1 rows use the normal styles, and every other kind (2, 4 or 0) uses the weak
            // styles.
            if (item.kind == 1) {
                holder.cost.setTextAppearance(PayBillActivity.this, R.style.BodyXL);
                holder.detail.setTextAppearance(PayBillActivity.this, R.style.BodyM);
            } else {
                holder.cost.setTextAppearance(PayBillActivity.this, R.style.WeakSubBodyXL);
                holder.detail.setTextAppearance(PayBillActivity.this, R.style.WeakSubBodyM);
            }
            // The app font is set after setTextAppearance so it is applied on top of the style
            // just set.
            holder.cost.setTypeface(AppContext.getInstance().defaultFont);
            holder.detail.setTypeface(AppContext.getInstance().defaultFont);
            holder.event.setText(item.title);
            return convertView;
        }
    }

    private XListView listView;
    private KzBlankView blankView;
    private BillAdapter adapter;
    /**
     * A cursor of 0 requests the first page, -1 means the server reported no paging, so the source
     * is skipped, and any other value is the server's next page.
     */
    private int rechargeCursor = 0;
    private int purchaseCursor = 0;
    private List<RechargeRecord> rechargeRecords = new ArrayList<>();
    private List<PurchaseRecord> purchaseRecords = new ArrayList<>();
    /**
     * The merged rows shown by the adapter; they are only appended to, never cleared in this code.
     */
    private List<BillItem> items = new ArrayList<>();
    /**
     * Record ids already stored for each source, used to skip duplicates between pages; cleared
     * when the source's cursor is 0.
     */
    private Set<String> purchaseIds = new HashSet<>();
    private Set<String> rechargeIds = new HashSet<>();
    /**
     * Stays false until the first successful load, so the empty view is not shown while the first
     * request is in flight.
     */
    private boolean loadFinished = false;
    /**
     * How far each stored record list has been merged into items; appendResults resumes from here.
     */
    private int rechargeIndex = 0;
    private int purchaseIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_bill);
        initAppBar(R.id.activity_pay_bill_appbar, DrawableUtils.getTintedDrawableById(R.drawable.icon_72_goback,
                R.color.ColorIconSecondary), "账单", null, null, null, null);
        appBarIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        listView = (XListView) findViewById(R.id.activity_pay_bill_list);
        // Only load-more is used; pull-to-refresh is switched off.
        listView.setPullRefreshEnabled(false);
        blankView = (KzBlankView) findViewById(R.id.activity_pay_bill_empty);
        loadingView = (LoadingView) findViewById(R.id.loading_view);

        adapter = new BillAdapter();
        listView.setAdapter(adapter);
        listView.setXListViewListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BillItem item = (BillItem) parent.getAdapter().getItem(position);
                PaymentDetailActivity.start(PayBillActivity.this, item.kind, item.title, item.amount, item.num, item.quantity, item.id, item.time, null);
            }
        });
        // load data
        showLoadingView(this, loadingView, true);
        // Called before any data arrives: with loadFinished false, it hides the blank view and
        // disables the footer.
        refreshList();
        loadData();
    }

    @Override
    public String getScreenName() {
        return "diamond_bill";
    }

    @Override
    public void onRefresh() {
        // Resetting both cursors to 0 makes the next fetches clear their ids, records and merge
        // indices before storing the new page.
        purchaseCursor = 0;
        rechargeCursor = 0;
        loadData();
        loadingView.restartLoading();
    }

    @Override
    public void onLoadMore() {
        loadData();
    }

    @Override
    public void onRetry() {
        // A retry requests again from the current cursors, so pages already loaded are not fetched
        // twice.
        loadData();
    }

    public static class LoadResult {
        public boolean rechargeFinished;
        public boolean purchaseFinished;
    }

    private void loadData() {
        // zip waits for one value from each source; an exhausted source emits true at once, so the
        // zip is not held up by it.
        Observable.zip(
                fetchPurchases(),
                fetchRecharges(),
                new Func2<Boolean, Boolean, LoadResult>() {
                    @Override
                    public LoadResult call(Boolean purchaseFinished, Boolean rechargeFinished) {
                        LoadResult result = new LoadResult();
                        result.purchaseFinished = purchaseFinished;
                        result.rechargeFinished = rechargeFinished;
                        return result;
                    }
                }).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Action1<LoadResult>() {
                    @Override
                    public void call(LoadResult result) {
                        // Refresh UI
                        loadFinished = true;
                        closeLoadingView();
                        if (listView != null) {
                            // The list is marked finished only when both sources report no more
                            // pages.
                            listView.setFinish(result.purchaseFinished && result.rechargeFinished);
                            listView.stopLoadMore();
                            listView.stopRefresh();
                        }
                        // Merging happens before refreshList, so the adapter, the blank view and
                        // the footer all see the new rows.
                        appendResults(result.rechargeFinished, result.purchaseFinished);
                        refreshList();
                    }
                }, new LoadingErrorHandler(loadingView) {
                    @Override
                    public void onErrorFinished(int errorCode) {
                        // On error the list's spinners are stopped and the rows already merged
                        // stay visible.
                        listView.stopLoadMore();
                        listView.stopRefresh();
                        refreshList();
                    }
                });
    }

    private Observable<Boolean> fetchRecharges() {
        // With no more pages, the source reports finished without a network call.
        if (rechargeCursor == -1) {
            return Observable.just(true);
        }
        // The page size of 20 matches the 20-row threshold refreshList uses to enable the footer.
        return ApiService.getInstance().api.getRecharges(20, rechargeCursor).
                subscribeOn(Schedulers.io()).
                unsubscribeOn(Schedulers.io()).
                doOnNext(new Action1<ResponseList<RechargeRecord>>() {
                    @Override
                    public void call(ResponseList<RechargeRecord> response) {
                        // Runs in doOnNext before map; cursor 0 marks a first page, so earlier
                        // records and the merge index are dropped first.
                        if (rechargeCursor == 0) {
                            rechargeIds.clear();
                            rechargeRecords.clear();
                            rechargeIndex = 0;
                        }
                        for (RechargeRecord data : response.data) {
                            if (!rechargeIds.contains(data.id)) {
                                rechargeIds.add(data.id);
                                rechargeRecords.add(data);
                            }
                        }
                        // Update cursor
                        if (response.meta != null && response.meta.paging != null) {
                            rechargeCursor = response.meta.paging.next;
                        } else {
                            rechargeCursor = -1;
                        }
                    }
                }).
                map(new Func1<ResponseList<RechargeRecord>, Boolean>() {
                    @Override
                    public Boolean call(ResponseList<RechargeRecord> response) {
                        // The finished flag comes from the response itself, separately from the
                        // cursor update.
                        return response.isFinish();
                    }
                });
    }

    private Observable<Boolean> fetchPurchases() {
        // Same paging rules as fetchRecharges, applied to the purchase cursor, ids, records and
        // index.
        if (purchaseCursor == -1) {
            return Observable.just(true);
        }
        return ApiService.getInstance().api.getYoPayOrders(20, purchaseCursor).
                subscribeOn(Schedulers.io()).
                unsubscribeOn(Schedulers.io()).
                doOnNext(new Action1<ResponseList<PurchaseRecord>>() {
                    @Override
                    public void call(ResponseList<PurchaseRecord> response) {
                        // Cursor 0 means a first page, so earlier purchases and their merge index
                        // are reset.
                        if (purchaseCursor == 0) {
                            purchaseIds.clear();
                            purchaseRecords.clear();
                            purchaseIndex = 0;
                        }
                        for (PurchaseRecord data : response.data) {
                            if (!purchaseIds.contains(data.id)) {
                                purchaseIds.add(data.id);
                                purchaseRecords.add(data);
                            }
                        }
                        // Update cursor
                        if (response.meta != null && response.meta.paging != null) {
                            purchaseCursor = response.meta.paging.next;
                        } else {
                            purchaseCursor = -1;
                        }
                    }
                }).
                map(new Func1<ResponseList<PurchaseRecord>, Boolean>() {
                    @Override
                    public Boolean call(ResponseList<PurchaseRecord> response) {
                        return response.isFinish();
                    }
                });
    }

    // Merges both lists by time; once one list has no more pages, the rest of the other can be appended
    private void appendResults(boolean rechargeFinished, boolean purchaseFinished) {
        // A two-pointer merge, newest first: the record with the greater timestamp is taken, and
        // ties go to the recharge; e.g. purchase 300 and recharge 200 take the purchase, then
        // purchase 200 and recharge 200 take the recharge. It compares the same time fields the
        // toBillItem methods put in item.time.
        while (purchaseIndex < purchaseRecords.size() && rechargeIndex < rechargeRecords.size()) {
            if (purchaseRecords.get(purchaseIndex).updatedAt > rechargeRecords.get(rechargeIndex).createdAt) {
                items.add(toBillItem(purchaseRecords.get(purchaseIndex)));
                purchaseIndex++;
            } else {
                items.add(toBillItem(rechargeRecords.get(rechargeIndex)));
                rechargeIndex++;
            }
        }
        // Leftover purchases are appended only when recharges have no more pages, since an
        // unloaded recharge page could still hold entries that belong between them; otherwise they
        // wait in place for the next call.
        if (rechargeFinished) {
            while (purchaseIndex < purchaseRecords.size()) {
                items.add(toBillItem(purchaseRecords.get(purchaseIndex)));
                purchaseIndex++;
            }
        }
        // The same rule in reverse: leftover recharges are flushed only once purchases are
        // exhausted.
        if (purchaseFinished) {
            while (rechargeIndex < rechargeRecords.size()) {
                items.add(toBillItem(rechargeRecords.get(rechargeIndex)));
                rechargeIndex++;
            }
        }
    }

    private BillItem toBillItem(RechargeRecord record) {
        if (record == null) {
            return null;
        }
        BillItem item = new BillItem();
        item.title = "充值";
        item.time = record.createdAt;
        // Status 4 maps to kind 1, status 5 to kind 2, and statuses 1 to 3 to kind 4; any other
        // status gets empty text and leaves kind at 0, which getView draws in the weak style.
        switch (record.status) {
            case 4:
                item.statusText = "已完成";
                item.kind = 1;
                break;
            case 5:
                item.statusText = "已关闭";
                item.kind = 2;
                break;
            case 3:
                item.statusText = "支付中";
                item.kind = 4;
                break;
            case 2:
                item.statusText = "未支付";
                item.kind = 4;
                break;
            case 1:
                item.statusText = "初始化";
                item.kind = 4;
                break;
            default:
                item.statusText = "";
                break;
        }
        item.amount = record.amount;
        item.quantity = record.quantity;
        item.id = record.id;
        return item;
    }

    private BillItem toBillItem(PurchaseRecord record) {
        if (record == null) {
            return null;
        }
        BillItem item = new BillItem();
        if (record.productDetail != null) {
            // Without productDetail, the title stays null and the row's event text is empty.
            item.title = record.productDetail.name;
        }
        item.time = record.updatedAt;
        // Negated so that purchases read as outflows and skip the plus sign in getView; a purchase
        // row always gets kind 1 and "交易成功".
        item.amount = -record.totalYoNum;
        item.statusText = "交易成功";
        item.kind = 1;
        item.quantity = 0;
        item.num = record.num;
        item.id = record.id;
        return item;
    }

    private void refreshList() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // The blank view shows only when a load has finished and there are no rows, and it is
        // hidden in every other case.
        if ((adapter == null || adapter.getCount() == 0) && loadFinished) {
            blankView.setVisibility(View.VISIBLE);
        } else {
            blankView.setVisibility(View.GONE);
        }
        if (listView != null) {
            // The load-more footer is enabled once at least one full page of 20 rows is shown.
            if (adapter != null && adapter.getCount() >= 20) {
                listView.setFooterEnabled(true);
            } else {
                listView.setFooterEnabled(false);
            }
        }
    }

    public static class BillItem {
        public String title;
        /**
         * Seconds since the epoch, from createdAt for recharges and updatedAt for purchases.
         */
        public long time;
        /**
         * Positive for recharges and negative for purchases, as set by the two toBillItem methods.
         */
        public int amount;
        public String statusText;
        public int kind;
        public int quantity;
        /**
         * Set only for purchases; recharge rows keep 0.
         */
        public int num = 0;
        public String id;
    }
}
