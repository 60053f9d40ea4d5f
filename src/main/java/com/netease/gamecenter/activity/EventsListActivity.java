/*
 * Shows the user's events as a paged three-column grid under a current/total progress bar.
 * onCreate wires a LoadMoreScrollListener whose onLoadMore calls loadEvents, the same method used
 * for the first load, with the current nextPage. Each response is merged into events with
 * duplicate questionId values dropped, and the whole list is handed again to EventsAdapter.
 * nextPage 0 marks a first load, which resets the list and sends errors to the full-screen loading
 * view.
 */
package com.netease.gamecenter.activity;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.netease.gamecenter.R;
import com.netease.gamecenter.api.ApiService;
import com.netease.gamecenter.api.ListResponse;
import com.netease.gamecenter.view.KzBlankView;
import com.netease.gamecenter.view.LoadingView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import unnamed.ApiErrorHandler;
import unnamed.AvatarHelper;
import unnamed.CollectionUtils;
import unnamed.QuestionnaireItem;
import unnamed.LoadMoreScrollListener;
import unnamed.NavIcons;

public class EventsListActivity extends SecondaryBaseActivity implements LoadMoreScrollListener.OnLoadMoreListener {
    @Override
    public String getPageName() {
        return "EventList";
    }

    RecyclerView recyclerView;
    TextView progressText;
    ProgressBar progressBar;
    EventsAdapter adapter;
    KzBlankView blankView;
    LoadingView loadingView2;

    /**
     * Taken from the response's paging.next; if a response has no paging data it stays unchanged,
     * so the next load asks for the same page again.
     */
    int nextPage = 0;
    /**
     * Holds each questionId already added to events, so an overlap between pages shows only once.
     */
    private HashSet<Integer> loadedIds = new HashSet<>();

    /**
     * This one list is handed to the adapter by reference, so the adapter always holds the merged
     * list.
     */
    private List<QuestionnaireItem> events = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_events_list);

        initAppBar(R.id.appbar, NavIcons.getTintedDrawable(R.drawable.icon_72_goback, R.color.ColorIconSecondary)
                , "我的事件簿", null, null, null, null);
        appBarIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        progressText = (TextView) findViewById(R.id.progress_text);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        loadingView2 = (LoadingView) findViewById(R.id.loading_view);
        blankView = (KzBlankView) findViewById(R.id.blank_view);
        adapter = new EventsAdapter();
        // The grid has three spans, and GridSpacingDecoration works out its columns from position
        // % 3, so both must change together.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        LoadMoreScrollListener onScrollListener = new LoadMoreScrollListener(layoutManager, this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(onScrollListener);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new GridSpacingDecoration());
        // Stays visible until the first response arrives; onResponse hides it.
        loadingView2.show();
        loadEvents();
    }


    private void loadEvents() {
        // Only the first page reports errors through the full-screen loading view
        ApiErrorHandler callback = nextPage == 0 ? new ApiErrorHandler(this, loadingView2) : new ApiErrorHandler(this);
        // Requests pages of 20 items. The call runs on the IO scheduler and the result comes back
        // on the main thread, where views are updated.
        ApiService.getInstance().api.getMyEvents(20, nextPage)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ListResponse<QuestionnaireItem>>() {
                    @Override
                    public void call(ListResponse<QuestionnaireItem> listResponse) {
                        onResponse(listResponse);
                    }

                    public void onResponse(ListResponse<QuestionnaireItem> response) {
                        loadingView2.hide();
                        if (response != null) {
                            // The reset checks nextPage when the response arrives, so it also
                            // fires when a response is handled while nextPage is still 0.
                            if (nextPage == 0) {
                                loadedIds.clear();
                                events.clear();
                            }
                            // Skip events already shown from earlier pages
                            for (QuestionnaireItem eventEntry : response.data) {
                                if (!loadedIds.contains(eventEntry.questionId)) {
                                    loadedIds.add(eventEntry.questionId);
                                    events.add(eventEntry);
                                }
                            }
                            if (response.meta != null && response.meta.paging != null) {
                                nextPage = response.meta.paging.next;
                            }
                            // The full merged list is passed each time, so the adapter redraws
                            // every item, not just the new page.
                            updateList(events);
                            if (response.meta != null) {
                                showProgress(response.meta.total, response.meta.current);
                            }
                        }
                    }
                }, callback);
    }

    /**
     * For total 30 and current 12 the text reads "12 / 30", and the bar gets max 30 and progress
     * 12.
     */
    private void showProgress(int count, int current) {
        progressText.setText(String.format("%d / %d", current, count));
        progressBar.setMax(count);
        progressBar.setProgress(current);
    }

    private void updateList(List<QuestionnaireItem> events) {
        if (adapter != null) {
            adapter.setEvents(events);
        }
    }


    @Override
    public void onLoadMore() {
        loadEvents();
    }


    /**
     * Each unit is one dp in pixels; dividing by 1 leaves it unchanged. Only the first row,
     * positions 0 to 2, gets a top margin (12), and every item gets a bottom margin (12). The left
     * and right margins are 12 and 2 for column 0, 7 and 7 for column 1, and 2 and 12 for column
     * 2. Each item's sides add up to 14, so the columns keep equal widths. Inner gaps are 2+7=9
     * and outer edges are 12.
     */
    public static class GridSpacingDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int lineWidth = CollectionUtils.dpToPx(1) / 1;
            if (parent.getChildAdapterPosition(view) < 3) {
                outRect.top = lineWidth * 12;
            } else {
                outRect.top = 0;
            }
            outRect.bottom = lineWidth * 12;
            if (parent.getChildAdapterPosition(view) % 3 == 2) {
                outRect.left = lineWidth * 2;
                outRect.right = lineWidth * 12;
            } else if (parent.getChildAdapterPosition(view) % 3 == 0) {
                outRect.left = lineWidth * 12;
                outRect.right = lineWidth * 2;
            } else {
                outRect.left = lineWidth * 7;
                outRect.right = lineWidth * 7;
            }
        }
    }


    /**
     * Holds the activity's list by reference. getItemCount reports 0 while no list has been set,
     * and setEvents redraws everything.
     */
    public static class EventsAdapter extends RecyclerView.Adapter<EventViewHolder> {
        List<QuestionnaireItem> events;

        @Override
        public void onBindViewHolder(EventViewHolder holder, int position) {
            bindHolder(holder, position);
        }

        @Override
        public EventViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        public void setEvents(List<QuestionnaireItem> events) {
            this.events = events;
            notifyDataSetChanged();
        }

        public EventViewHolder createHolder(ViewGroup parent, int viewType) {
            View view = View.inflate(parent.getContext(), R.layout.item_event, null);
            return new EventViewHolder(view);
        }

        /**
         * A null entry clears the image and text, so a recycled holder does not keep the previous
         * item's content.
         */
        public void bindHolder(EventViewHolder holder, int position) {
            QuestionnaireItem eventEntry = events.get(position);
            if (eventEntry != null) {
                AvatarHelper.loadImage(holder.thumbnail, eventEntry.picUrl);
                holder.nameText.setText(eventEntry.title);
                return;
            }
            holder.thumbnail.setImageURI((String) null);
            holder.nameText.setText((CharSequence) null);
        }

        @Override
        public int getItemCount() {
            return events == null ? 0 : events.size();
        }
    }


    public static class EventViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView thumbnail;
        TextView nameText;

        /**
         * The image view is set up once when the holder is built, so bindHolder only loads the URL
         * into it.
         */
        public EventViewHolder(View itemView) {
            super(itemView);
            this.thumbnail = (SimpleDraweeView) itemView.findViewById(R.id.img);
            AvatarHelper.initDraweeView(this.thumbnail);
            this.nameText = (TextView) itemView.findViewById(R.id.name);
        }
    }
}
