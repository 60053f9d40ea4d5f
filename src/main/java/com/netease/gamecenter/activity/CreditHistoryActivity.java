/*
 * Shows a paged RecyclerView list of credit records. loadRecords requests 20 records from a
 * cursor, appends only records whose ids are not yet in recordIds, stores the next cursor from the
 * response meta, and marks the list's load as done. onCreate starts at cursor 0, and the
 * bottom-refresh listener continues from nextCursor. A LoadingView covers the first load, shows
 * errors with their server status, and on retry starts again from cursor 0. When the server marks
 * the list finished, bottom refresh is turned off, and the empty view appears if nothing was ever
 * added.
 */
package com.netease.gamecenter.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.gamecenter.R;
import com.netease.gamecenter.api.ApiService;
import com.netease.gamecenter.data.CreditRecord;
import com.netease.gamecenter.view.KzBlankView;
import com.netease.gamecenter.view.XRecyclerView;
import com.netease.ypw.android.business.activity.SecondaryBaseActivity;
import com.netease.ypw.android.business.data.dto.ResponseList;
import com.netease.ypw.android.business.view.LoadingView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;

import retrofit.HttpException;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import unnamed.DateUtils;
import unnamed.DrawableUtils;
import unnamed.LoadingCallbacks;

/**
 * Yo币记录页
 */
public class CreditHistoryActivity extends SecondaryBaseActivity {
    private XRecyclerView recyclerView;
    private RecordAdapter adapter;
    private KzBlankView emptyView;
    private ArrayList<CreditRecord> records;
    /**
     * Ids of every record in records; they keep a page fetched twice, after a retry or with an
     * unchanged cursor, from adding duplicate rows.
     */
    private HashSet<Integer> recordIds;
    /**
     * Cursor for the next page; 0 asks for the first page.
     */
    private int nextCursor;
    private LoadingView loadingView2;

    @Override
    public String getScreenName() {
        return "coin_bill";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credit_history);

        // init bar
        initAppBar(R.id.activity_credit_history_appbar, DrawableUtils.getTintedDrawableById(R.drawable.icon_72_goback, R.color.ColorIconSecondary), "Yo币记录", null, null, null, null);
        appBarIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        recyclerView = (XRecyclerView) findViewById(R.id.recyclerview);
        adapter = new RecordAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        recyclerView.setOnBottomRefreshListener(new XRecyclerView.OnBottomRefreshListener() {
            @Override
            public void onLoadMore() {
                loadRecords(nextCursor);
            }
        });

        emptyView = (KzBlankView) findViewById(R.id.empty);
        // Hidden until a load reports the list finished with no records at all.
        emptyView.setVisibility(View.GONE);

        records = new ArrayList<>();
        recordIds = new HashSet<>();

        loadingView2 = (LoadingView) findViewById(R.id.loading_view);
        loadingView2.setOnLoadListener(new LoadingCallbacks.LoadListener() {
            @Override
            public void onLoad() {
                // The retry restarts from cursor 0 without clearing records; records already
                // present are skipped by the id check.
                nextCursor = 0;
                loadRecords(nextCursor);
            }
        });

        // Shows the loading state before the first request; handleRecords stops it when data
        // arrives.
        loadingView2.restartLoading();
        nextCursor = 0;
        loadRecords(nextCursor);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void loadRecords(int cursor) {
        // 20 is the page size; the cursor comes from the previous response's meta.
        ApiService.getInstance().api.getCreditRecord(20, cursor)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<ResponseList<CreditRecord>>bindToLifecycle())
                .subscribe(new Action1<ResponseList<CreditRecord>>() {
                    @Override
                    public void call(ResponseList<CreditRecord> recordResponseList) {
                        handleRecords(recordResponseList);
                    }

                    // 处理已经下载好的数据
                    public void handleRecords(ResponseList<CreditRecord> data) {
                        loadingView2.stopLoading();
                        // Read before the loop; when true, the list stops asking for more after
                        // this page.
                        boolean finish = data.isFinish();
                        // skip records already shown
                        for (CreditRecord record : data.data) {
                            if (!recordIds.contains(record.getId())) {
                                records.add(record);
                                recordIds.add(record.getId());
                            }
                        }
                        // Without page meta the cursor stays unchanged, so the next bottom refresh
                        // requests the same page again and the id check drops its repeats.
                        if (data.meta != null && data.meta.page != null) {
                            nextCursor = data.meta.page.cursor;
                        }

                        adapter.notifyDataSetChanged();
                        // Ends the current bottom-refresh state so scrolling can trigger another
                        // load.
                        recyclerView.loadComplete();
                        if (finish) {
                            recyclerView.setBottomRefreshable(false);
                            // Checked only when the list is finished, so an empty page that is not
                            // marked finished leaves the empty view hidden.
                            if(records.isEmpty()) {
                                emptyView.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        handleError(throwable);
                    }

                    // 处理下载错误
                    public void handleError(Throwable throwable) {
                        loadingView2.showDefaultError();
                        // Non-HTTP failures pass -1 as the code.
                        int errorCode = (throwable instanceof HttpException) ? ((HttpException) throwable).code() : -1;
                        loadingView2.setServerError(errorCode);
                        // Also ends the bottom-refresh state after a failure, so scrolling to the
                        // bottom can try again.
                        recyclerView.loadComplete();
                    }
                });
    }

    class RecordAdapter extends RecyclerView.Adapter {
        private RecordAdapter() {}

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindRecord((RecordHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public int getItemCount() {
            return records == null ? 0 : records.size();
        }

        /**
         * The second parameter receives the view type, which is not used; every row uses the same
         * layout.
         */
        public RecordHolder createHolder(ViewGroup parent, int position) {
            View itemView = View.inflate(CreditHistoryActivity.this, R.layout.item_creidt_history, null);
            return new RecordHolder(itemView);
        }

        public void bindRecord(RecordHolder holder, int position) {
            CreditRecord item = records.get(position);
            if (item != null) {
                // createdAt is in seconds, and multiplying by 1000L does the math in long: e.g.
                // 2,000,000,000 s becomes 2,000,000,000,000 ms, which would overflow an int.
                Date date = new Date(item.getCreatedAt() * 1000L);
                holder.dateView.setText(DateUtils.formatDate(date, "yyyy.MM.dd"));
                holder.eventView.setText(item.getEvent());
                // Zero and positive credits get a "+" prefix and one color, e.g. 5 gives "+5" and
                // 0 gives "+0". Negatives already carry their minus sign, e.g. -3 gives "-3", and
                // use another color.
                if (item.getCredit() >= 0) {
                    holder.creditView.setTextColor(getResources().getColor(R.color.ColorTextStrong));
                    holder.creditView.setText("+" + item.getCredit());
                } else {
                    holder.creditView.setTextColor(getResources().getColor(R.color.ColorTextSuperStrong));
                    holder.creditView.setText(String.valueOf(item.getCredit()));
                }
            } else {
                // Clears all three texts so a recycled holder does not keep the previous record's
                // values.
                holder.creditView.setText(null);
                holder.dateView.setText(null);
                holder.eventView.setText(null);

            }
        }
    }

    /**
     * Static, so it holds no reference to the activity; it looks up its three TextViews once, when
     * createHolder builds it.
     */
    static class RecordHolder extends RecyclerView.ViewHolder {
        private TextView dateView;
        private TextView eventView;
        private TextView creditView;

        private RecordHolder(View itemView) {
            super(itemView);
            dateView = (TextView) itemView.findViewById(R.id.item_credit_history_time);
            eventView = (TextView) itemView.findViewById(R.id.item_credit_history_event);
            creditView = (TextView) itemView.findViewById(R.id.item_credit_history_credit);
        }
    }
}
