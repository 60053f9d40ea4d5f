/*
 * Lists the user's Yo币 credit history under a collapsing header, fetching it page by page and
 * growing one shared list as the user scrolls. onCreate builds the views and starts the first
 * fetch; after that, the scroll listener's onLoadMore and the loading view's onReload both call
 * loadRecords again. Each response merges new records into records and recordIds, moves offset
 * forward and calls refreshViews. refreshViews hands the list to CreditHistoryAdapter and chooses
 * between the list and the empty page. onOffsetChanged swaps the toolbar icon tint and title color
 * as the header collapses.
 */
package com.netease.gamecenter.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.netease.gamecenter.R;
import com.netease.gamecenter.api.ApiService;
import com.netease.gamecenter.api.ListResponse;
import com.netease.gamecenter.data.CreditRecord;
import com.netease.gamecenter.view.KzBlankView;
import com.netease.gamecenter.view.LoadingView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import unnamed.ErrorSubscriber;
import unnamed.FileUtil;
import unnamed.ImagePicker;
import unnamed.LoadMoreScrollListener;
import unnamed.TintUtil;

public class MedalCreditHistoryActivity extends SecondaryBaseActivity implements LoadMoreScrollListener.OnLoadMoreListener, AppBarLayout.OnOffsetChangedListener, LoadingView.OnLoadListener {

    private AppBarLayout appBarLayout;
    private KzBlankView emptyView;
    private RecyclerView recyclerView;
    private CreditHistoryAdapter adapter;
    private List<CreditRecord> records;
    /**
     * Ids of the rows already in records, used to drop a record that a later page repeats; it is
     * cleared together with records so the two stay in step.
     */
    private HashSet<Integer> recordIds;

    private View titleGroup;
    private ImageView titleBg;
    private SimpleDraweeView medalIcon;
    private TextView achievementText;
    private TextView achievementNextText;
    private TextView introText;
    private ImageView hintButton;

    private LoadingView loadingView;

    /**
     * Set true by the first successful response; until then refreshViews keeps the empty page
     * hidden even though records is empty.
     */
    private boolean loaded = false;

    /**
     * Shared by the back icon and the hint button; the hint branch only latches hintClicked to
     * true, and later taps return at once.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == appBarIcon) {
                onBackPressed();
            } else if (view == hintButton) {
                if (hintClicked) {
                    return;
                }
                hintClicked = true;
            }
        }
    };

    @Override
    protected String getPageName() {
        return "MedalCredit";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medal);
        initAppBar(R.id.activity_medal_appbar, TintUtil.getTintedDrawable(R.drawable.icon_72_goback,R.color.ColorIconInvert), "Yo币", null, null, null, null);
        appBarTitle.setTextColor(getResources().getColor(R.color.ColorTextMedalToolBar));
        appBarLine.setVisibility(View.GONE);
        // Alpha 0 makes the toolbar fully transparent, so the header background set on titleBg
        // shows behind it.
        appBar.setBackgroundColor(Color.argb(0, 255, 255, 255));
        appBarIcon.setOnClickListener(clickListener);

        appBarLayout = (AppBarLayout) findViewById(R.id.appbarlayout);

        titleGroup = findViewById(R.id.medal_title_group);
        titleBg = (ImageView) findViewById(R.id.title_bg);
        titleBg.setImageResource(R.drawable.shape_user_credit_bg);
        medalIcon = (SimpleDraweeView) titleGroup.findViewById(R.id.medal);
        ImagePicker.initDraweeView(medalIcon);
        achievementText = (TextView) titleGroup.findViewById(R.id.achievement);
        achievementNextText = (TextView) titleGroup.findViewById(R.id.achievement_next);
        introText = (TextView) findViewById(R.id.intro);
        introText.setText("近期Yo币获取记录");
        hintButton = (ImageView) findViewById(R.id.achievement_hint);
        hintButton.setOnClickListener(clickListener);
        hintButton.setVisibility(View.VISIBLE);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        emptyView = (KzBlankView) findViewById(R.id.empty);
        emptyView.setImageDrawableId(R.drawable.blankpage07);
        emptyView.setText("暂无记录");

        loadingView = (LoadingView) findViewById(R.id.loading_view);
        loadingView.setOnLoadListener(this);

        adapter = new CreditHistoryAdapter();
        LinearLayoutManager manager = new LinearLayoutManager(this);
        // The scroll listener watches the same layout manager the list uses, so onLoadMore follows
        // this list's scroll position.
        LoadMoreScrollListener scrollListener = new LoadMoreScrollListener(manager, this);
        recyclerView.setLayoutManager(manager);
        recyclerView.addOnScrollListener(scrollListener);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);

        records = new ArrayList<>();
        recordIds = new HashSet<>();

        appBarLayout.addOnOffsetChangedListener(this);
        loadingView.showLoading();
        // The fetch is asynchronous and its result arrives on the main thread later, so
        // refreshViews here sees an empty list with loaded still false and shows the empty list
        // rather than the empty page.
        loadRecords();
        refreshViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Offset of the next page to request, starting at 0; it moves only when a response carries
     * meta.paging, and while it is 0 the next response counts as the first page.
     */
    int offset = 0;

    /**
     * Requests 20 records from offset on an io thread and handles the result on the main thread.
     * The same call serves the first load, scroll-to-end and reload, since the current offset
     * alone decides which page comes back.
     */
    public void loadRecords() {
        ApiService.getInstance().api.getCreditRecord(20, offset)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ListResponse<CreditRecord>>() {
                    @Override
                    public void call(ListResponse<CreditRecord> event) {
                        handleResponse(event);
                    }

                    public void handleResponse(ListResponse<CreditRecord> response) {
                        // The response can arrive after the activity is destroyed; returning here
                        // avoids touching its views.
                        if (isDestroyed()) {
                            return;
                        }
                        loaded = true;

                        response.isFinish();
                        List<CreditRecord> data = response.data;
                        // the first page replaces whatever was listed before
                        if (offset == 0) {
                            records.clear();
                            recordIds.clear();
                        }
                        // skip records that are already listed
                        for (CreditRecord credit : data) {
                            if (!recordIds.contains(credit.getId())) {
                                records.add(credit);
                                recordIds.add(credit.getId());
                            }
                        }
                        // Without paging data the offset stays put, so the next load asks for the
                        // same page again and the id check above drops its repeats.
                        if (response.meta != null && response.meta.paging != null) {
                            offset = response.meta.paging.nextOffset;
                        }

                        loadingView.finishLoading();

                        refreshViews();
                    }
                }, new ErrorSubscriber(this, loadingView) {
                    @Override
                    public void onErrorCode(int errorCode) {
                        super.onErrorCode(errorCode);
                        if (isDestroyed()) {
                            return;
                        }
                        refreshViews();
                    }
                });
    }

    private void refreshViews() {
        if (adapter != null) {
            adapter.setRecords(records);
        }

        // Shows the list when it has rows or before any response has arrived; the empty page
        // appears only after a successful response has left the list empty.
        if (records != null && (!records.isEmpty() || !loaded)) {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Starts true while the header is expanded and flips at each crossing of the -150 offset, so
     * the icon and colors change once per crossing rather than on every scroll tick.
     */
    boolean toolbarCollapsed=true;
    private boolean hintClicked = false;

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
        if(i<-150&&toolbarCollapsed){
            toolbarCollapsed=false;
            appBarIcon.setImageDrawable(TintUtil.getTintedDrawable(R.drawable.icon_72_goback,R.color.ColorIconSecondary));
            appBarTitle.setTextColor(getResources().getColor(R.color.ColorTextToolBar));
        }
        if(i>=-150&&!toolbarCollapsed){
            toolbarCollapsed=true;
            appBarIcon.setImageDrawable(TintUtil.getTintedDrawable(R.drawable.icon_72_goback,R.color.ColorIconInvert));
            appBarTitle.setTextColor(getResources().getColor(R.color.ColorTextMedalToolBar));
        }
    }

    @Override
    public void onLoadMore() {
        loadRecords();
    }

    @Override
    public void onReload() {
        loadRecords();
    }

    /**
     * Shows each CreditRecord as a row with its date, event text and signed credit amount.
     */
    public static class CreditHistoryAdapter extends RecyclerView.Adapter {

        Context context;
        private List<CreditRecord> records;

        /**
         * Stores the caller's list reference, so the adapter shows the activity's records list
         * itself; notifyDataSetChanged redraws every row because the caller does not say which
         * rows changed.
         */
        public void setRecords(List<CreditRecord> records) {
            this.records = records;
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateItem(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((CreditHistoryViewHolder) holder, position);
        }

        /**
         * Also caches the parent's context, which bindItem needs for color lookups; RecyclerView
         * creates a holder before binding it, so the context is set by then.
         */
        public CreditHistoryViewHolder inflateItem(ViewGroup parent, int viewType) {
            context = parent.getContext();
            View creditRecordView = View.inflate(context, R.layout.item_creidt_history, null);
            return new CreditHistoryViewHolder(creditRecordView);
        }

        public void bindItem(CreditHistoryViewHolder holder, int position) {
            CreditRecord credit = records.get(position);

            if (credit != null) {
                // createdAt is in seconds while Date takes milliseconds; the L suffix makes the
                // product a long, so 1500000000 becomes 1500000000000.
                Date date = new Date(credit.getCreatedAt() * 1000L);
                holder.timeText.setText(FileUtil.formatDate(date, "yyyy.MM.dd"));
                holder.eventText.setText(credit.getEvent());
                // Gains and zero get a plus sign and ColorTextStrong, so 5 shows "+5" and 0 shows
                // "+0"; a loss such as -5 keeps its own minus sign and uses ColorTextSuperStrong.
                if (credit.getCredit() >= 0) {
                    holder.creditText.setTextColor(context.getResources().getColor(R.color.ColorTextStrong));
                    holder.creditText.setText("+" + credit.getCredit());
                } else {
                    holder.creditText.setTextColor(context.getResources().getColor(R.color.ColorTextSuperStrong));
                    holder.creditText.setText(String.valueOf(credit.getCredit()));
                }

            } else {
                // Clears all three texts so a recycled row does not keep the previous record's
                // values.
                holder.creditText.setText(null);
                holder.timeText.setText(null);
                holder.eventText.setText(null);
            }
        }

        @Override
        public int getItemCount() {
            return records == null ? 0 : records.size();
        }
    }

    /**
     * Looks up the three text views once per row, so binding does not search the layout again.
     */
    public static class CreditHistoryViewHolder extends RecyclerView.ViewHolder {
        TextView timeText;
        TextView eventText;
        TextView creditText;

        public CreditHistoryViewHolder(View itemView) {
            super(itemView);
            timeText = (TextView) itemView.findViewById(R.id.item_credit_history_time);
            eventText = (TextView) itemView.findViewById(R.id.item_credit_history_event);
            creditText = (TextView) itemView.findViewById(R.id.item_credit_history_credit);
        }
    }
}
