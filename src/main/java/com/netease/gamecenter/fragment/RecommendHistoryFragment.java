/*
 * Lists the records a user has recommended, of the kind given by the "type" argument, 20 per page
 * with pull-to-refresh and load-more. Each page request updates records, recordIds and offset on
 * the main thread and then calls refreshViews, which redraws the list and decides whether the
 * empty view and the list footer show. The first request starts in onCreate, and a one-shot layout
 * listener shows the loading view only if no answer has arrived by first layout. Each row shows
 * the record's name, its creation date and a status tag picked from its stat code.
 */
package com.netease.gamecenter.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.netease.gamecenter.R;
import com.netease.gamecenter.api.ApiService;
import com.netease.gamecenter.data.RecommendRecord;
import com.netease.gamecenter.view.KzBlankView;
import com.netease.gamecenter.view.XListView;
import com.netease.ypw.android.business.data.dto.ResponseList;
import com.netease.ypw.android.business.view.LoadingView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import unnamed.DateUtils;
import unnamed.LoadingCallbacks;
import unnamed.NoOpErrorHandler;

public class RecommendHistoryFragment extends BaseFragment implements LoadingCallbacks.LoadListener, XListView.XListViewListener {
    private XListView listView;
    private KzBlankView emptyView;
    private HistoryAdapter adapter;
    private LoadingView loadingView;

    /**
     * Read from arguments with "game" as the default; sent with each request and used to choose
     * the trace name.
     */
    private String type = "game";
    private List<RecommendRecord> records;
    /**
     * Ids already in records, so a record appearing on two pages is listed once; cleared with
     * records when a load starts at offset 0.
     */
    private HashSet<Integer> recordIds;

    /**
     * Offset for the next page, taken from meta.next.offset; loadHistory's parameter of the same
     * name shadows it.
     */
    private int offset = 0;

    /**
     * Set after the first answer of any kind; until then the empty view stays hidden and the
     * layout listener shows loading.
     */
    private boolean loaded = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Needs arguments to be set; a missing "type" key falls back to "game".
        type = getArguments().getString("type", "game");
        super.onCreate(savedInstanceState);
        recordIds = new HashSet<>();
        records = new ArrayList<>();
        // The request starts before the view exists; the adapter is created right after, so
        // refreshViews in onCreateView already finds it.
        loadHistory(0);
        adapter = new HistoryAdapter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.list_layout, null);
        listView = (XListView) root.findViewById(R.id.list_layout_listview);
        emptyView = (KzBlankView) root.findViewById(R.id.list_layout_empty);
        emptyView.setImageDrawableId(R.drawable.blankpage07);
        emptyView.setText("暂无推荐");
        loadingView = (LoadingView)root.findViewById(R.id.loading_view);
        loadingView.setOnLoadListener(this);
        listView.setAdapter(adapter);
        listView.setXListViewListener(this);
        listView.setPullRefreshEnabled(true);
        listView.setXListViewListener(this);

        // Runs once: shows the loading view only if no answer has come in yet, then unregisters
        // itself.
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (!loaded) {
                    loadingView.restartLoading();
                }
                root.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });

        refreshViews();
        return root;
    }

    @Override
    public void onRefresh() {
        // Resetting the field makes the callback clear records before adding the new page.
        offset = 0;
        loadHistory(0);
    }

    @Override
    public void onLoadMore() {
        // Uses the offset stored from the last page's meta.next.offset.
        loadHistory(offset);
    }

    private void loadHistory(int offset) {
        // The parameter goes to the request, but the clear-or-append choice in the callback reads
        // the offset field; bindToLifecycle ties the subscription to the fragment's lifecycle.
        ApiService.getInstance().api.getRecommendRecord(type, 20, offset)
                 .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.bindToLifecycle())
                .subscribe(new Action1<ResponseList<RecommendRecord>>() {
                    @Override
                    public void call(ResponseList<RecommendRecord> recordResponseList) {
                        // A null response or null data counts as loaded but changes no records or
                        // finish state; it only ends loading and the list spinners.
                        if (recordResponseList == null || recordResponseList.data == null) {
                            loaded = true;
                            loadingView.hideLoading();
                            refreshViews();
                            if (listView != null) {
                                listView.stopLoadMore();
                                listView.stopRefresh();
                            }
                            return;
                        }

                        loaded = true;
                        loadingView.hideLoading();

                        if (RecommendHistoryFragment.this.offset == 0) {
                            records.clear();
                            recordIds.clear();
                        }
                        // Without a next page in a present meta the list counts as finished
                        boolean finish = true;
                        boolean responseFinish = recordResponseList.isFinish();
                        // Meta with next: offset advances and finish follows the response. Meta
                        // without next: finish stays true. No meta: finish follows the response
                        // and offset stays unchanged.
                        if (recordResponseList.meta != null) {
                            if (recordResponseList.meta.next != null) {
                                RecommendHistoryFragment.this.offset = recordResponseList.meta.next.offset;
                                finish = responseFinish;
                            }
                        } else {
                            finish = responseFinish;
                        }

                        for(RecommendRecord record : recordResponseList.data) {
                            // Null records and ids already in recordIds are skipped.
                            if (record != null && !recordIds.contains(record.getId())) {
                                records.add(record);
                                recordIds.add(record.getId());
                            }
                        }

                        refreshViews();
                        if (listView != null) {
                            // Tells the list whether more pages remain, then stops both spinners.
                            listView.setFinish(finish);
                            listView.stopLoadMore();
                            listView.stopRefresh();
                        }
                    }
                }, new NoOpErrorHandler() {
                    @Override
                    public void onErrorFinished(int code) {
                        // Counts as loaded and shows the network error in the loading view.
                        loaded = true;
                        loadingView.showDefaultError();
                        loadingView.setNetworkError();
                        if (listView != null) {
                            listView.stopLoadMore();
                            listView.stopRefresh();
                        }

                        refreshViews();
                        // Hidden after refreshViews, which would otherwise show the empty view for
                        // zero rows, so only the error shows.
                        emptyView.setVisibility(View.GONE);
                    }
                });
    }

    private void refreshViews() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // Empty view only after an answer arrived and there are no rows; before the first answer
        // it stays hidden.
        if ((adapter == null || adapter.getCount() == 0) && loaded) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
        if (listView != null) {
            // Example: 20 rows enable the footer, 19 disable it; 20 matches the page size
            // requested.
            if (adapter != null && adapter.getCount() >= 20) {
                listView.setFooterEnabled(true);
            } else {
                listView.setFooterEnabled(false);
            }
        }
    }

    @Override
    public void onReload() {
        // Retries at the stored offset, which is 0 if no page has succeeded yet.
        loadHistory(offset);
    }

    @Override
    public boolean isTrackable() {
        return true;
    }

    @Override
    public String getTraceName() {
        // Any other type has no trace name and returns null.
        if ("game".equals(type)) {
            return "recommend_game_history";
        } else if ("collection".equals(type)) {
            return "recommend_subject_history";
        }
        return null;
    }

    /**
     * Caches a row's three text views in the row's tag so recycled rows skip findViewById.
     */
    public static class ViewHolder {
        TextView nameView, tagView, timeView;
    }

    /**
     * Reads the fragment's records list directly, so refreshViews only needs notifyDataSetChanged
     * after records change.
     */
    class HistoryAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return records == null ? 0 : records.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                // A new row is inflated only when no recycled view is passed in; otherwise the
                // cached holder is reused.
                convertView = View.inflate(getActivity(), R.layout.item_recommend_history, null);
                holder.nameView = (TextView) convertView.findViewById(R.id.item_recommend_history_name);
                holder.tagView = (TextView) convertView.findViewById(R.id.item_recommend_history_tag);
                holder.timeView = (TextView) convertView.findViewById(R.id.item_recommend_history_time);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            RecommendRecord record = records.get(i);
            if (record != null) {
                holder.nameView.setText(record.getName());
                // createTime is in seconds; multiplying by 1000L in long arithmetic gives
                // milliseconds without int overflow.
                Date date = new Date(record.getCreateTime() * 1000L);
                holder.timeView.setText(DateUtils.formatDate(date, "yyyy.MM.dd"));

                // Codes 0 to 5 each set a label, text colour and background; code 0 also removes
                // the background. Any other code matches no case and leaves the tag view
                // unchanged.
                switch (record.getStat()) {
                    case 0:
                        holder.tagView.setText("未审核");
                        holder.tagView.setTextColor(getResources().getColor(R.color.ColorTextSub));
                        holder.tagView.setBackgroundDrawable(null);
                        break;
                    case 1:
                        holder.tagView.setText("未通过");
                        holder.tagView.setTextColor(getResources().getColor(R.color.ColorTextLight));
                        holder.tagView.setBackgroundResource(R.drawable.shape_color_10_radius_10dp);
                        break;
                    case 2:
                        holder.tagView.setText("已通过");
                        holder.tagView.setTextColor(getResources().getColor(R.color.ColorTextLight));
                        holder.tagView.setBackgroundResource(R.drawable.shape_color_8_radius_10dp);
                        break;
                    case 3:
                        holder.tagView.setText("重复推荐");
                        holder.tagView.setTextColor(getResources().getColor(R.color.ColorTextLight));
                        holder.tagView.setBackgroundResource(R.drawable.shape_color_2_radius_10dp);
                        break;
                    case 4:
                        holder.tagView.setText("已收录");
                        holder.tagView.setTextColor(getResources().getColor(R.color.ColorTextLight));
                        holder.tagView.setBackgroundResource(R.drawable.shape_color_2_radius_10dp);
                        break;
                    case 5:
                        holder.tagView.setText("无安卓版");
                        holder.tagView.setTextColor(getResources().getColor(R.color.ColorTextLight));
                        holder.tagView.setBackgroundResource(R.drawable.shape_color_2_radius_10dp);
                        break;
                }
            }
            return convertView;
        }
    }

}
