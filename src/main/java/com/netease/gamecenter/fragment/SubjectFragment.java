/*
 * Lists topics of type normal in an XListView, ten per request. The first view creation starts the
 * list's refresh; onRefresh resets page to 0, and onLoadMore requests the next page. handleTopics
 * merges each page into topics, dropping repeat ids, passes the list to the adapter, sets up the
 * footer and stops the list's refresh and load indicators. The latest request is cancelled when
 * the view is destroyed.
 */
package com.netease.gamecenter.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.gamecenter.AppContext;
import com.netease.gamecenter.R;
import com.netease.gamecenter.api.ApiService;
import com.netease.gamecenter.data.Topic;
import com.netease.gamecenter.view.XListView;
import com.netease.ypw.android.business.data.dto.ResponseList;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import unnamed.SubjectAdapter;
import unnamed.ActivityErrorHandler;

public class SubjectFragment extends BaseFragment implements XListView.XListViewListener {
    /**
     * The list view is held weakly, and most uses check get() for null before touching it.
     */
    public WeakReference<XListView> listViewRef;
    public SubjectAdapter adapter;
    public AppContext appContext;
    protected View rootView2;
    /**
     * Set in onAttach, which runs before onCreateView. It is used for the adapter and the error
     * handler.
     */
    protected Activity hostActivity;
    private ArrayList<Topic> topics = new ArrayList<>();
    private HashSet<Integer> topicIds = new HashSet<>();
    /**
     * True until the first onRefresh. It decides whether initListView starts a list refresh or
     * loads topics directly.
     */
    private boolean firstLoad = true;
    protected boolean finished = false;
    /**
     * Holds the nextOffset from the last response rather than a page count; 0 means the next
     * result replaces the list.
     */
    protected int page = 0;
    private Subscription topicSubscription;

    @Override
    public String getTraceName() {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is inflated from the activity_main layout, and initListView must run after it
        // because it looks the list view up in rootView2.
        rootView2 = inflater.inflate(R.layout.activity_main, container, false);
        initListView();
        return rootView2;
    }

    @Override
    public void onDestroyView() {
        // Cancelling the pending request stops its callbacks from reaching views that are being
        // torn down.
        if (topicSubscription != null) {
            topicSubscription.unsubscribe();
        }
        super.onDestroyView();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.hostActivity = activity;
    }

    public void initListView() {
        appContext = AppContext.getInstance();
        listViewRef = new WeakReference<XListView>((XListView) rootView2.findViewById(R.id.subject_listview));
        adapter = new SubjectAdapter(hostActivity);
        listViewRef.get().setAdapter(adapter);
        listViewRef.get().setXListViewListener(this);
        listViewRef.get().setFooterEnabled(true);

        // Only the first view creation starts a refresh. Later recreations call loadTopics
        // directly, continuing from the current page.
        if (firstLoad) {
            listViewRef.get().startRefresh();
        } else if (listViewRef.get() != null) {
            loadTopics();
        }
    }

    @Override
    public void onRefresh() {
        // page is reset before the request, so handleTopics clears the old topics when the
        // response arrives.
        page = 0;
        loadTopics();
        firstLoad = false;
    }

    @Override
    public void onLoadMore() {
        loadTopics();
    }

    public void loadTopics() {
        // Only the most recent request is kept in topicSubscription, and that is the one
        // onDestroyView cancels.
        topicSubscription = ApiService.getInstance().api.getTopicList(10, page, "normal")
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<ResponseList<Topic>>() {
            @Override
            public void call(ResponseList<Topic> listResponse) {
                handleTopics(listResponse);
            }
        }, new ActivityErrorHandler(hostActivity) {

            // On failure the list still gets the last known finish state, and both indicators are
            // stopped so the list does not stay in a loading state.
            @Override
            public void onErrorFinished(int err) {
                if (listViewRef != null && listViewRef.get() != null) {
                    listViewRef.get().setFinish(finished);
                    listViewRef.get().stopRefresh();
                    listViewRef.get().stopLoadMore();
                }
            }
        });
    }

    protected void handleTopics(ResponseList<Topic> result) {
        // A null response or data only stops the indicators. topics, finished and page stay
        // unchanged.
        if (result == null || result.data == null) {
            if (listViewRef != null && listViewRef.get() != null) {
                listViewRef.get().stopRefresh();
                listViewRef.get().stopLoadMore();
            }
            return;
        }
        finished = result.isFinish();
        // A page value of 0 means a fresh load, so earlier topics and ids are dropped.
        if (page == 0) {
            topics.clear();
            topicIds.clear();
        }

        for (Topic t : result.data) {
            if (!topicIds.contains(t.id)) {
                topics.add(t);
                topicIds.add(t.id);
            }
        }
        if (adapter != null) {
            adapter.setTopics(topics);
        }

        if (listViewRef != null && listViewRef.get() != null) {
            // With five or fewer topics the footer is hidden, e.g. a first page of 4 topics. At
            // six or more it is shown and told whether the list is finished.
            if (topics.size() <= 5) {
                listViewRef.get().setFooterEnabled(false);
            } else {
                listViewRef.get().setFooterEnabled(true);
                listViewRef.get().setFinish(finished);
            }
            listViewRef.get().stopRefresh();
            listViewRef.get().stopLoadMore();
        }

        // The next request uses the paging block's next offset as its page.
        if (result != null && result.meta != null && result.meta.paging != null) {
            page = result.meta.paging.nextOffset;
        }
    }
}
