/*
 * Builds a recommended-groups section as an ordered list of sub-adapters (optional header, the
 * group list adapter, optional footer) that a caller takes from getItems and hosts. Subclasses
 * supply the header, footer, cell holders, layout helper and trace source type. A recommend
 * presenter calls showItems, which hands the list to the list presenter; that presenter was built
 * around the inner adapter. The nested click actions open a group, send a join request, or ask the
 * recommend presenter to reload at most once every three seconds. The layout helper is created on
 * first request and reused afterwards.
 */
package unnamed;

import com.alibaba.android.vlayout.LayoutHelper;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.netease.gamecenter.team.TeamIndex.TeamIndexActivity;
import com.netease.ypw.android.business.trace.TraceZone;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;
import rx.functions.Action2;

public abstract class BaseRecommendPage extends BaseModel implements RecommendContract.RecommendView, TraceZoneProvider {

    protected TraceZone zone;
    protected RecommendContract.Presenter presenter;
    protected List<DelegateAdapter.ListAdapterItem> items;
    protected TeamRecommendAdapter adapter;
    protected TeamRecommendContract.Presenter listPresenter;
    /**
     * Built by createDecoration the first time the adapter asks for a layout helper, then returned
     * on every later request.
     */
    private LayoutHelper cachedDecoration;
    protected StatusAdapter headerFactory;
    protected StatusAdapter footerFactory;

    @Override
    public void setPresenter(RecommendContract.Presenter presenter) {
        // Only stores the presenter; ChangeClickAction and JoinClickAction read it when tapped.
        addListener(presenter);
    }

    @Override
    public void showItems(int groupType, List items) {
        // groupType is not used here; subclasses that trim the list, such as capping its size,
        // override this and then call super.
        listPresenter.setItems(items);
    }

    public void addListener(RecommendContract.Presenter listener) {
        this.presenter = listener;
    }

    /**
     * The factory methods are overridable calls made from this constructor, so they run before a
     * subclass's own fields are assigned. An override may capture such fields for later use but
     * must not read them here.
     */
    public BaseRecommendPage(TraceZone tz, TeamService teamService) {
        this.zone = tz;
        items = new ArrayList<>();
        adapter = createAdapter();
        listPresenter = new TeamJoinPresenter(adapter, teamService);
        headerFactory = createHeaderFactory();
        footerFactory = createFooterFactory();
        // Items are ordered header, list, footer; a null factory or adapter is simply left out.
        if (headerFactory != null) items.add(headerFactory);
        if (adapter != null) items.add(adapter);
        if (footerFactory != null) items.add(footerFactory);
    }

    public List<DelegateAdapter.ListAdapterItem> getItems() {
        return items;
    }

    @Override
    public TraceZone getZone() {
        return zone;
    }

    /**
     * Passes the same flag to the setVisible of every part, so all parts are shown or hidden
     * together.
     */
    public void refresh(boolean refreshAll) {
        if (headerFactory != null) headerFactory.setVisible(refreshAll);
        adapter.setVisible(refreshAll);
        if (footerFactory != null) footerFactory.setVisible(refreshAll);
    }

    /**
     * The returned adapter is both added to items and given to the TeamJoinPresenter as its view.
     */
    protected TeamRecommendAdapter createAdapter() {
        return new TeamRecommendAdapter();
    }

    protected abstract StatusAdapter createHeaderFactory();

    protected abstract StatusAdapter createFooterFactory();

    protected abstract BaseViewHolder2<GroupSetting> createTeamHolder(ViewGroup parent);

    protected abstract LayoutHelper createDecoration();

    protected abstract int getSourceType();

    /**
     * Adapter for the group cells. It is the list presenter's view, so its items arrive through
     * that presenter, and its holders come from the page's createTeamHolder.
     */
    public class TeamRecommendAdapter extends ListItemAdapter implements TeamRecommendContract.View2 {

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((BaseViewHolder2<GroupSetting>) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void setPresenter(TeamRecommendContract.Presenter presenter) {
            setListPresenter(presenter);
        }

        @Override
        public LayoutHelper onCreateLayoutHelper() {
            if (cachedDecoration == null) {
                cachedDecoration = createDecoration();
            }
            return cachedDecoration;
        }

        /**
         * viewType is ignored; every cell uses the single holder kind from createTeamHolder.
         */
        public BaseViewHolder2<GroupSetting> createHolder(ViewGroup parent, int viewType) {
            return createTeamHolder(parent);
        }

        public void bindHolder(BaseViewHolder2<GroupSetting> holder, int position) {
            // Each items entry is cast to GroupSetting; any other type throws
            // ClassCastException.
            holder.bind((GroupSetting) items.get(position));
        }

        @Override
        public void showItems(List<GroupSetting> list) {
            setItems(list);
        }

        @Override
        public void addItem(GroupSetting item) {
            updateItem(item);
        }

        /**
         * The view type is dropped and the error goes to the page's single-argument showError.
         */
        @Override
        public void showError(int viewType, Throwable error) {
            BaseRecommendPage.this.showError(error);
        }

        /**
         * Replaces the page's list presenter, so later join requests go through the new one.
         */
        public void setListPresenter(TeamRecommendContract.Presenter presenter) {
            BaseRecommendPage.this.listPresenter = presenter;
        }
    }

    /**
     * Reload handler for a change button; it calls refresh(false) on the recommend presenter.
     */
    public class ChangeClickAction implements Action1 {

        // Taps within 3 seconds of the last accepted one are ignored
        long lastClickTime = 0;

        @Override
        public void call(Object o) {
            handleClick((View) o);
        }

        public void handleClick(View view) {
            long time = System.currentTimeMillis();
            // A rejected tap does not move lastClickTime. If a tap is accepted at 10000 ms, a tap
            // at 12000 (gap 2000) shows the error popup and a tap at 13001 (gap 3001) reloads.
            // Because lastClickTime starts at 0, the first tap passes.
            if (time - lastClickTime > 3000) {
                lastClickTime = time;
                presenter.refresh(false);
            } else {
                NotificationPopup.showError((Activity) view.getContext(),  "点击太快啦，给我几秒钟找找新内容吧~");
            }
        }
    }

    /**
     * Handles a join tap on a group cell. It expects (GroupSetting, View) arguments and casts the
     * view's context to an Activity.
     */
    public class JoinClickAction implements Action2 {

        @Override
        public void call(Object t1, Object t2) {
            onJoin((GroupSetting) t1, (View) t2);
        }

        public void onJoin(GroupSetting item, View view) {
            if (item == null) return;
            final GroupInfo2 group = item.group;
            TeamSetting setting = item.setting;
            // If any of these is missing, the tap ends without a message.
            if (group == null || setting == null || presenter == null) return;
            // Continues only when the login check passes.
            if (LoginGuard.checkLogin((Activity) view.getContext(), 1)) {
                // Groups with verified set need a reason for the application. The reason is
                // collected in a dialog, and the join request and join trace are sent from the
                // dialog's callback.
                if (group.verified) {
                    DialogUtils.showApplyDialog((Activity) view.getContext(), group.name, new ValueCallback<String>() {
                        @Override
                        public void accept(String reason) {
                            listPresenter.joinTeam(group.groupId, reason);
                            TraceManager.getInstance().traceGroupJoin(group.groupId, getSourceType());
                        }
                    });
                } else {
                    // Other groups are joined at once with an empty reason; both paths record the
                    // join trace with this page's source type.
                    listPresenter.joinTeam(group.groupId, "");
                    TraceManager.getInstance().traceGroupJoin(group.groupId, getSourceType());
                }
            }
        }
    }

    public class TeamClickAction implements Action2 {
        @Override
        public void call(Object t1, Object t2) {
            openTeam((GroupSetting) t1, (View) t2);
        }

        /**
         * Opens the group's page with this page's trace zone; a null item or group does nothing.
         */
        public void openTeam(GroupSetting item, View view) {
            if (item == null || item.group == null) return;
            TeamIndexActivity.startWithZone((Activity) view.getContext(), item.group.groupId, getZone());
        }
    }
}
