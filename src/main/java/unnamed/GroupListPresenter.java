/*
 * Keeps the user's groups as an ordered list plus a map by group id, fills them page by page from
 * the api and pushes the whole list to the view after each change. The map guards against
 * duplicates when pages overlap or groups are added locally. offset is shared by loading,
 * refreshing and response handling, and responses are handled on the main thread.
 */
package unnamed;

import com.netease.ypw.android.business.data.dto.ResponseList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class GroupListPresenter extends BasePresenter<GroupContract.GroupView> implements GroupContract.GroupPresenter {
    /**
     * Start of the next page; set from the server's next offset and reset to 0 only by refresh.
     */
    int offset = 0;
    protected List<GroupInfo2> groups;
    protected Map<Integer, GroupInfo2> groupMap;
    protected GroupListApi api;

    public GroupListPresenter(GroupContract.GroupView view, GroupListApi api) {
        super(view);
        this.api = api;
        groups = new ArrayList<>();
        groupMap = new HashMap<>();
    }

    @Override
    public void loadMore() {
        loadPage();
    }

    @Override
    public void refresh() {
        offset = 0;
        loadPage();
    }

    @Override
    public void removeGroup(GroupInfo2 group){
        // Removal goes by groupId, so any object with the same id removes the held one; an unknown
        // id changes nothing and skips the view update.
        if(groupMap.containsKey(group.groupId)){
            groups.remove(groupMap.get(group.groupId));
            groupMap.remove(group.groupId);
            view.showGroups(groups);
        }
    }

    @Override
    public void addGroup(GroupInfo2 group) {
        // Null or an already held id is ignored, so the first copy seen is kept.
        if(group == null || groupMap.containsKey(group.groupId))
            return;
        groupMap.put(group.groupId, group);
        groups.add(group);
        view.showGroups(groups);
    }

    @Override
    public void onStart() {
        loadPage();
    }

    private void loadPage() {
        if(api != null) {
            // Captured so the response can tell whether offset moved while the request was in
            // flight.
            final int requestOffset = offset;
            Subscription subscription = api.fetchMyGroups(20, offset)
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<ResponseList<GroupInfo2>>() {
                        @Override
                        public void call(ResponseList<GroupInfo2> response) {
                            onResponse(response);
                        }

                        private void onResponse(ResponseList<GroupInfo2> response) {
                            // Example: refresh sets offset to 0 while a page at 20 is loading;
                            // when that page returns, 20 differs from 0, so it is skipped and only
                            // the newer request fills the list. The current list is still sent to
                            // the view below.
                            if (response != null && requestOffset == offset) {
                                // The first page replaces the held list only when it arrives, so
                                // old groups stay visible during a refresh.
                                if (offset == 0) {
                                    groups.clear();
                                    groupMap.clear();
                                }
                                // On the last page offset is left unchanged, so a further loadMore
                                // asks for the same page again and the map filters out the
                                // repeats.
                                if (response.isFinish()) {
                                    view.showLoading();
                                } else {
                                    offset = response.meta.paging.nextOffset;
                                }
                                for (GroupInfo2 group : response.data) {
                                    if (groupMap.get(group.groupId) == null) {
                                        groups.add(group);
                                        groupMap.put(group.groupId, group);
                                    }
                                }
                            }
                            view.showGroups(groups);
                        }

                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            onError(throwable);
                        }

                        private void onError(Throwable error) {
                            view.showError(error);
                        }
                    });
            subscriptions.add(subscription);
        }
    }

}
