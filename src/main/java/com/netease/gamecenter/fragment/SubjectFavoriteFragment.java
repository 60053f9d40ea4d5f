/*
 * Lists favourite topics, either the signed-in user's (isMine) or another user's by id, ten per
 * page through an RxJava subscription. The request starts in onStart and is cancelled in onStop.
 * Each reply goes to the inherited handleTopics. A blank view appears only once a load has
 * finished and the adapter is still empty. For the user's own list, every returned topic is also
 * marked as a favourite in DataManager.
 */
package com.netease.gamecenter.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.gamecenter.AppContext;
import com.netease.gamecenter.R;
import com.netease.gamecenter.api.ApiService;
import com.netease.ypw.android.business.data.dto.ResponseList;
import com.netease.gamecenter.data.Topic;
import com.netease.gamecenter.view.KzBlankView;
import com.netease.gamecenter.view.XListView;

import java.lang.ref.WeakReference;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import unnamed.SubjectAdapter;
import unnamed.RequestErrorAction;
import unnamed.DataManager;
import unnamed.DebugLog;

public class SubjectFavoriteFragment extends SubjectFragment {

    /**
     * onCreate reads the arguments without a null check, so instances have to be built here, with
     * the keys written under the names onCreate reads.
     */
    public static SubjectFavoriteFragment newInstance(boolean isMine, int userId) {
        SubjectFavoriteFragment fragment = new SubjectFavoriteFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("mIsMine", isMine);
        bundle.putInt("mUserId", userId);
        fragment.setArguments(bundle);
        return fragment;
    }

    private boolean loaded = false;
    private boolean isMine = false;
    private KzBlankView emptyView;
    private int userId;
    private Subscription favoriteSubscription;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isMine = getArguments().getBoolean("mIsMine", false);
        // Defaults to -1 when the argument is missing. It is only sent when isMine is false.
        userId = getArguments().getInt("mUserId", -1);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so coming back to the fragment re-requests the current page.
        loadTopics();
    }

    @Override
    public void onStop() {
        // Cancels the pending request so its callbacks do not run after the fragment stops.
        // Setting the field to null means loadTopics has nothing left to cancel.
        if (favoriteSubscription != null) {
            favoriteSubscription.unsubscribe();
            favoriteSubscription = null;
        }
        super.onStop();
    }

    /**
     * Expects rootView2 to be inflated already, as onCreateView does before calling this.
     */
    @Override
    public void initListView() {
        appContext = AppContext.getInstance();
        listViewRef = new WeakReference<>((XListView) rootView2.findViewById(R.id.subject_listview));
        emptyView = (KzBlankView)rootView2.findViewById(R.id.favorite_subject_empty);
        adapter = new SubjectAdapter(hostActivity);
        listViewRef.get().setAdapter(adapter);
        listViewRef.get().setXListViewListener(this);
        listViewRef.get().setPullLoadEnable(true);
        // loaded is still false here, so the blank view starts hidden even though the adapter is
        // empty.
        updateEmptyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView2 = inflater.inflate(R.layout.fragment_subject_favorite, container, false);
        initListView();
        // Pull-to-refresh is turned off after initListView, which leaves only load-more enabled.
        listViewRef.get().setPullRefreshEnable(false);
        return rootView2;
    }


    @Override
    public void loadTopics() {
        DebugLog.log("requestData");
        // Both endpoints take the inherited page and a fixed page size of 10.
        Observable<ResponseList<Topic>> observable = isMine ?
                ApiService.getInstance().api.getMyFavouriteTopics(page, 10) :
                ApiService.getInstance().api.getUserFavouriteTopics(userId, page, 10);
        // Drops any earlier in-flight request so only the newest one delivers results.
        if (favoriteSubscription != null) {
            favoriteSubscription.unsubscribe();
        }
        favoriteSubscription = observable
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ResponseList<Topic>>() {
                    @Override
                    public void call(ResponseList<Topic> response) {
                        // Only the user's own favourites are written to DataManager. Another
                        // user's favourites say nothing about the current user.
                        if (isMine && response != null && response.data != null) {
                            for (Topic topic : response.data) {
                                DataManager.getInstance().setFavorite(topic.id, true);
                            }
                        }
                        // Set before updateEmptyView so an empty first reply can show the blank
                        // view.
                        loaded = true;
                        SubjectFavoriteFragment.this.handleTopics(response);
                        updateEmptyView();
                    }
                }, new RequestErrorAction(hostActivity) {
                    @Override
                    public void onError() {
                        super.onError();
                        loaded = true;
                        // The list is held weakly and may already be gone. When it is present, its
                        // refresh and load-more indicators are stopped so it does not stay in a
                        // loading state after the error.
                        if (listViewRef != null && listViewRef.get() != null) {
                            listViewRef.get().setFinish(finished);
                            listViewRef.get().stopRefresh();
                            listViewRef.get().stopLoadMore();
                        }
                        updateEmptyView();
                    }
                });
    }

    private void updateEmptyView() {
        DebugLog.log("updateBg " + loaded);
        // Example: before any reply, the count is 0 but loaded is false, so the view is hidden.
        // After an empty first reply, loaded is true and the count is 0, so the view is shown.
        // Once rows exist, it is hidden again.
        if (adapter != null && adapter.getCount() == 0 && loaded) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    public String getTitle() {
        return "Other Subject";
    }
}
