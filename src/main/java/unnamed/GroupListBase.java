/*
 * Generic group list view that feeds groups into one list adapter and reports state changes to
 * listeners as numbered events. Presenter results arrive through showGroups, showLoading and
 * showError, each of which sends an event.
 */
package unnamed;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class GroupListBase<T extends GroupContract.GroupPresenter> extends BaseModel implements GroupContract.GroupView<T> {
    protected ListItemAdapter<GroupInfo2, BaseViewHolder2> adapter;
    protected Activity activity;
    protected boolean loading = false;
    /**
     * Starts with only the adapter passed to the constructor.
     */
    protected List<DelegateAdapter.ListAdapterItem> adapters;
    protected GroupContract.GroupPresenter presenter;

    public GroupListBase(Activity activity, ListItemAdapter<GroupInfo2, BaseViewHolder2> adapter) {
        this.activity = activity;
        this.adapter = adapter;
        adapters = new ArrayList<>();
        adapters.add(adapter);
    }

    public List<DelegateAdapter.ListAdapterItem> getAdapters() {
        return adapters;
    }

    @Override
    public void showGroups(List groupInfo2s) {
        if(adapter != null)
            adapter.setItems(groupInfo2s);
        // Event 1 with false follows every list update; showLoading sends event 1 with true, and
        // errors send event 2 with false.
        notifyListeners(1, false);
    }

    @Override
    public void showError(Throwable error) {
        // The activity is passed to a new error handler made for each error.
        new ErrorAction2(activity).handleError(error);
        notifyListeners(2, false);
    }

    @Override
    public void showLoading() {
        notifyListeners(1, true);
    }

    public void addListener(GroupContract.GroupPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void setPresenter(T presenter) {
        addListener((GroupContract.GroupPresenter) presenter);
    }

    public void updateGroup(GroupInfo2 groupUpdate) {
        if(adapter != null) {
            // A null update repaints every item; otherwise only the matching item is replaced.
            if (groupUpdate == null) {
                adapter.notifyChanged();
            } else {
                adapter.updateItem(groupUpdate);
            }
        }
    }

}
