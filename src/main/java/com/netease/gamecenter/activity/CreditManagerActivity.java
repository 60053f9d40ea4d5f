/*
 * Shows the signed-in user's Yo coin balance and a paged list of credit records fetched from the
 * API. onCreate sets up the list and loading view and requests start offset 0. Each response is
 * merged into records, with recordIds dropping ids already held, and nextPage takes the server's
 * next start, which the bottom-refresh listener then requests. Once the server reports the list
 * finished, paging is turned off and either the empty view or a no-more note is shown.
 * RecordAdapter reads the same records list, and the balance is reread from the account each time
 * the screen starts.
 */
package com.netease.gamecenter.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.gamecenter.R;
import com.netease.gamecenter.api.ApiService;
import com.netease.gamecenter.data.CreditRecord;
import com.netease.gamecenter.view.KzBlankView;
import com.netease.gamecenter.view.RCRelativeLayout;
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

import unnamed.AccountManager;
import unnamed.DateUtils;
import unnamed.DrawableUtils;
import unnamed.LoadingCallbacks;

public class CreditManagerActivity extends SecondaryBaseActivity {
    private View backView;
    private TextView creditText;
    private View addrView;
    private XRecyclerView recordList;
    private RecordAdapter recordAdapter;
    private KzBlankView emptyView;
    private LoadingView loadingView3;
    /**
     * Accumulates records across pages in arrival order; RecordAdapter reads positions straight
     * from it, so it is changed only in the main-thread response callback before
     * notifyDataSetChanged.
     */
    private ArrayList<CreditRecord> records;

    /**
     * Start offset for the next request, copied from the server's paging.nextStart; it is reset to
     * 0 only for the first load and for a retry from the loading view.
     */
    private int nextPage;

    /**
     * Ids already in records, so a page that overlaps an earlier one, or a reload from offset 0,
     * does not add a record twice.
     */
    private HashSet<Integer> recordIds;

    @Override
    public String getScreenName() {
        return "my_coin";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_credit_manager);
        initAppBar(
                R.id.activity_credit_manager_appbar,
                DrawableUtils.getTintedDrawableById(R.drawable.icon_72_goback, R.color.ColorIconSecondary),
                "我的Yo币", null, null, null, null
        );
        // The app bar icon from the base activity acts as the back button; clickListener tells it
        // apart from addrView by identity.
        backView = appBarIcon;
        appBarLine.setVisibility(View.GONE);
        backView.setOnClickListener(clickListener);


        creditText = (TextView) findViewById(R.id.activity_credit_manager_current_credit);
        addrView = findViewById(R.id.activity_credit_manager_addr);
        addrView.setOnClickListener(clickListener);

        recordList = (XRecyclerView) findViewById(R.id.recyclerview);
        recordAdapter = new RecordAdapter();
        recordList.setLayoutManager(new LinearLayoutManager(this));
        recordList.setAdapter(recordAdapter);
        // Scrolling to the bottom asks for the page at nextPage, which the last response set.
        recordList.setOnBottomRefreshListener(new XRecyclerView.OnBottomRefreshListener() {
            @Override
            public void onLoadMore() {
                loadRecords(nextPage);
            }
        });

        emptyView = (KzBlankView) findViewById(R.id.empty);
        emptyView.setVisibility(View.GONE);
        records = new ArrayList<>();
        recordIds = new HashSet<>();
        loadingView3 = (LoadingView) findViewById(R.id.loading_view);
        // A retry from the loading view restarts at offset 0 without clearing records, so records
        // already held are skipped by recordIds and only new ones are appended.
        loadingView3.setOnLoadListener(new LoadingCallbacks.LoadListener() {
            @Override
            public void onLoad() {
                nextPage = 0;
                loadRecords(nextPage);
            }
        });
        // The initial load starts here; loadingView3 stays in its loading state until the first
        // response or error arrives.
        loadingView3.startLoading();
        nextPage = 0;
        loadRecords(nextPage);
    }

    @Override
    protected void onStart() {
        // Rereads the balance from the current account every time the screen starts, so a value
        // changed on another screen shows on return.
        updateCreditText();
        super.onStart();
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == backView) {
                CreditManagerActivity.this.onBackPressed();
            } else if (v == addrView) {
                // Address editing opens only for a logged-in user; otherwise the tap does nothing.
                if (AccountManager.isLoggedIn()) {
                    Intent intent = new Intent(CreditManagerActivity.this, EditAddrActivity.class);
                    startActivity(intent);
                }
            }
        }
    };

    private void updateCreditText() {
        creditText.setText(String.valueOf(AccountManager.getCurrentUser().credits));
    }

    private void loadRecords(int start) {
        // Requests 20 records beginning at offset start on the io scheduler and handles the result
        // on the main thread, where the adapter and views may be touched; bindToLifecycle from the
        // base activity ties the subscription to this activity's lifecycle.
        ApiService.getInstance().api.getCreditRecord(20, start)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(CreditManagerActivity.this.<ResponseList<CreditRecord>>bindToLifecycle())
                .subscribe(new Action1<ResponseList<CreditRecord>>() {
                    @Override
                    public void call(ResponseList<CreditRecord> creditHistoryResponseList) {
                        handleResponse(creditHistoryResponseList);
                    }

                    public void handleResponse(ResponseList<CreditRecord> recordResponseList) {
                        loadingView3.stopLoading();

                        boolean finish = recordResponseList.isFinish();
                        for (CreditRecord item : recordResponseList.data) {
                            // Records are appended in server order and an id already in recordIds
                            // is skipped, e.g. a page holding ids 7 and 8 after 7 was loaded adds
                            // only 8.
                            if (!recordIds.contains(item.getId())) {
                                records.add(item);
                                recordIds.add(item.getId());
                            }
                        }

                        // Without paging metadata nextPage keeps its previous value, so the next
                        // bottom refresh repeats the same offset.
                        if (recordResponseList.meta != null && recordResponseList.meta.paging != null) {
                            nextPage = recordResponseList.meta.paging.nextStart;
                        }

                        recordAdapter.notifyDataSetChanged();
                        // loadComplete ends the list's bottom-loading state so another load can be
                        // triggered.
                        recordList.loadComplete();

                        // On the final page bottom refresh is disabled; the empty view appears
                        // only if nothing at all was loaded, otherwise the list shows a note that
                        // only the last 30 days of records are displayed.
                        if (finish) {
                            recordList.setBottomRefreshable(false);
                            if (records.isEmpty()) {
                                emptyView.setVisibility(View.VISIBLE);
                            } else {
                                recordList.setNoMoreDesc("仅展示30日内的Yo币记录");
                            }
                        }
                    }

                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        handleError(throwable);
                    }

                    public void handleError(Throwable e) {
                        loadingView3.showDefaultError();
                        // Non-HTTP failures, such as a network exception, are reported with code
                        // -1; HTTP failures pass their status code, e.g. 500.
                        int errorCode = -1;
                        if (e instanceof HttpException) errorCode = ((HttpException) e).code();
                        loadingView3.setServerError(errorCode);
                        recordList.loadComplete();//加载完成提示
                    }
                });
    }

    /**
     * Adapts records to rows; getItemCount reads the live list, so each notifyDataSetChanged picks
     * up the latest merge.
     */
    class RecordAdapter extends RecyclerView.Adapter<RecordHolder> {

        @Override
        public RecordHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecordHolder holder, int position) {
            bindHolder(holder, position);
        }

        @Override
        public int getItemCount() {
            return records == null ? 0 : records.size();
        }

        public RecordHolder createHolder(ViewGroup parent, int viewType) {
            View view = View.inflate(CreditManagerActivity.this, R.layout.item_creidt_history, null);
            return new RecordHolder(view);
        }

        public void bindHolder(RecordHolder holder, int position) {
            CreditRecord item = records.get(position);
            if (item != null) {
                // The row's icon and background color come from the "father_type" additional
                // property: bonus, content, square and reward each have their own pair, and any
                // other value falls back to the generic one.
                if (item.getAdditionalProperties().get("father_type").equals("bonus")) {
                    holder.iconLayout.setBackgroundColor(getResources().getColor(R.color.yo_bonus));
                    holder.iconView.setImageResource(R.drawable.icon_54_gift);
                } else if (item.getAdditionalProperties().get("father_type").equals("content")) {
                    holder.iconLayout.setBackgroundColor(getResources().getColor(R.color.yo_content));
                    holder.iconView.setImageResource(R.drawable.icon_60_myreport);
                } else if (item.getAdditionalProperties().get("father_type").equals("square")) {
                    holder.iconLayout.setBackgroundColor(getResources().getColor(R.color.yo_square));
                    holder.iconView.setImageResource(R.drawable.icon_72_group);
                } else if (item.getAdditionalProperties().get("father_type").equals("reward")) {
                    holder.iconLayout.setBackgroundColor(getResources().getColor(R.color.yo_reward));
                    holder.iconView.setImageResource(R.drawable.icon_54_news);
                } else {
                    holder.iconLayout.setBackgroundColor(getResources().getColor(R.color.yo_other));
                    holder.iconView.setImageResource(R.drawable.icon_60_yobi);
                }

                // createdAt is in seconds; the long literal keeps the multiplication in long, so
                // 3,000,000 seconds gives 3,000,000,000 ms instead of overflowing an int.
                Date date = new Date(item.getCreatedAt() * 1000L);
                holder.timeText.setText(DateUtils.formatDate(date, "yyyy年MM月dd日"));
                holder.eventText.setText(item.getEvent());

                // Zero and positive amounts get an explicit plus sign, e.g. 5 becomes "+5" and 0
                // becomes "+0"; negative amounts already carry their minus sign, e.g. "-3", and
                // use the stronger text color.
                if (item.getCredit() >= 0) {
                    holder.creditText.setTextColor(getResources().getColor(R.color.ColorTextStrong));
                    holder.creditText.setText("+" + item.getCredit());
                } else {
                    holder.creditText.setTextColor(getResources().getColor(R.color.ColorTextSuperStrong));
                    holder.creditText.setText(String.valueOf(item.getCredit()));
                }
            } else {
                // A null entry clears the texts so a recycled holder does not keep the previous
                // row's values.
                holder.creditText.setText(null);
                holder.timeText.setText(null);
                holder.eventText.setText(null);
            }
        }
    }

    /**
     * Looks up the row's child views once, so binding does not repeat findViewById.
     */
    static class RecordHolder extends RecyclerView.ViewHolder {

        private TextView timeText;
        private TextView eventText;
        private TextView creditText;
        private ImageView iconView;
        private RCRelativeLayout iconLayout;

        private RecordHolder(View itemView) {
            super(itemView);
            timeText = (TextView) itemView.findViewById(R.id.item_credit_history_time);
            eventText = (TextView) itemView.findViewById(R.id.item_credit_history_event);
            creditText = (TextView) itemView.findViewById(R.id.item_credit_history_credit);
            iconView = (ImageView) itemView.findViewById(R.id.iv_icon);
            iconLayout = (RCRelativeLayout) itemView.findViewById(R.id.icon_layout);

        }
    }

}
