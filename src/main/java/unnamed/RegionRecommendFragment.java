/*
 * Hosts one recommend module whose content switches between a user list and a group list, based on
 * the type of each result. On each showItems it releases the previous content page, builds a new
 * page with its own presenter, and binds it to the same root view. A change button asks the
 * presenter to reload, with the same three-second throttle as ChangeClickAction.
 */
package unnamed;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.netease.gamecenter.R;

import java.util.List;

public class RegionRecommendFragment extends ViewDelegate implements RecommendContract.RecommendView {

    private RecyclerView recyclerView;
    private RecommendContract.Presenter presenter;
    private ViewDelegate contentPage;
    private View changeButton;
    private List items;
    private View rootView;
    private TraceZoneProvider zoneSource;

    public RegionRecommendFragment(TraceZoneProvider zoneSource) {
        this.zoneSource = zoneSource;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.module_recommend;
    }

    @Override
    protected void onViewBound(View root) {
        // Kept so that pages created later by showItems can bind to it.
        this.rootView = root;
        changeButton = root.findViewById(R.id.change);
        changeButton.setOnClickListener(new View.OnClickListener() {

            // Taps within 3 seconds of the last accepted one are ignored
            long lastClickTime = 0;

            @Override
            public void onClick(View v) {
                long time = System.currentTimeMillis();
                if (time - lastClickTime > 3000) {
                    lastClickTime = time;
                    presenter.refresh(false);
                } else {
                    NotificationPopup.showError((Activity) v.getContext(),  "点击太快啦，给我几秒钟找找新内容吧~");
                }
            }
        });
        recyclerView = (RecyclerView) root.findViewById(R.id.recyclerview);
        // A page created before the view existed is bound now.
        if (contentPage != null) {
            contentPage.bindView(root);
        }
    }

    @Override
    public void release() {
        if (contentPage != null) {
            contentPage.release();
        }
    }

    @Override
    public void setPresenter(RecommendContract.Presenter presenter) {
        addListener(presenter);
    }

    @Override
    public void showItems(int groupType, List items) {
        // Kept for hasItems.
        this.items = items;
        if (contentPage != null) {
            contentPage.release();
        }
        // Type 1 builds a user page and type 2 a group page. Each gets a trace zone derived from
        // the provider's zone and its own presenter, which is handed the items.
        if (groupType == 1) {
            contentPage = new RecommendUserView(PageTraceZones.createTraceZone("region_recomend_user", zoneSource.getZone()));
            UserListPresenter presenter = new UserListPresenter((RecommendUserView) contentPage);
            presenter.setUsers(items);
        } else if (groupType == 2) {
            contentPage = new GroupRecommendPage(PageTraceZones.createTraceZone("region_recomend_group", zoneSource.getZone()));
            TeamJoinPresenter teamJoinPresenter = new TeamJoinPresenter((GroupRecommendPage) contentPage, new TeamApi());
            teamJoinPresenter.setItems(items);
        }
        // If the root is not known yet, binding waits for onViewBound.
        if (contentPage != null && rootView != null) {
            contentPage.bindView(rootView);
        }
        // Listeners are notified after every result, always with the same fixed arguments.
        notifyListeners(0, null);
    }

    @Override
    public void showError(Throwable error) {

    }

    public void addListener(RecommendContract.Presenter listener) {
        this.presenter = listener;
    }

    public boolean hasItems() {
        return !CollectionUtils.isEmpty(items);
    }

    /**
     * Notifies whichever adapter the current content page attached to the shared recycler view.
     */
    public void refreshItems() {
        if (recyclerView != null) {
            RecyclerView.Adapter recyclerAdapter = recyclerView.getAdapter();
            if (recyclerAdapter != null) {
                recyclerAdapter.notifyDataSetChanged();
            }
        }
    }
}
