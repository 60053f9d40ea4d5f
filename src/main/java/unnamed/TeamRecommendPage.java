/*
 * Concrete recommended-groups section with a title header, a grid of group cells and a footer with
 * a change button. It caps each result at three groups and reports errors through an
 * ActivityErrorHandler. Joins are traced with source type 0. Join requests go through the
 * TeamJoinPresenter backed by TeamApi that the base constructor creates.
 */
package unnamed;

import com.alibaba.android.vlayout.LayoutHelper;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.gamecenter.R;
import com.netease.ypw.android.business.trace.TraceZone;

import java.util.List;

public class TeamRecommendPage extends BaseRecommendPage {

    private Activity activity;
    private ChangeClickAction changeClick;

    public TeamRecommendPage(final Activity activity, TraceZone zone) {
        super(zone, new TeamApi());
        // Assigned after super(), which has already called the header and footer factories. The
        // footer listener reads changeClick only on a tap, and createDecoration reads activity
        // only when the adapter first asks for a layout helper, so both fields are set by then.
        this.activity = activity;
        changeClick = new ChangeClickAction();
    }

    @Override
    public void showError(Throwable e) {
        ActivityErrorHandler h = new ActivityErrorHandler(activity);
        h.handleError(e);
    }

    @Override
    protected StatusAdapter createHeaderFactory() {
        return new StatusAdapter() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_center_title, parent, false);
                TextView title = (TextView) itemView.findViewById(com.netease.gamecenter.R.id.title);
                title.setText("你可能感兴趣的小组");
                return new StatusAdapter.StatusViewHolder(itemView);
            }
        };
    }

    @Override
    protected StatusAdapter createFooterFactory() {
        return new StatusAdapter() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recommend_change, parent, false);
                itemView.findViewById(R.id.btn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // changeClick belongs to the page, so all footer holders share one
                        // throttle.
                        changeClick.handleClick(v);
                    }
                });
                return new StatusAdapter.StatusViewHolder(itemView);
            }
        };
    }

    @Override
    protected BaseViewHolder2<GroupSetting> createTeamHolder(ViewGroup parent) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(TeamViewHolder.getLayoutId(), parent, false);
        TeamViewHolder.TeamActions listeners = new TeamViewHolder.TeamActions();
        listeners.joinAction = new JoinClickAction();
        listeners.teamAction = new TeamClickAction();
        return new TeamViewHolder(itemView, listeners);
    }

    @Override
    protected LayoutHelper createDecoration() {
        GridItemStyle itemDecoration =  new GridItemStyle(3, 3);
        // Padding values are converted from dp to pixels here, and the background comes from the
        // card color resource.
        itemDecoration.setAutoExpand(false);
        itemDecoration.setPadding(DensityUtil.dp2px(12), DensityUtil.dp2px(12), DensityUtil.dp2px(12), DensityUtil.dp2px(10));
        itemDecoration.setBgColor(activity.getResources().getColor(R.color.ColorBgCard));
        return itemDecoration;
    }

    @Override
    protected int getSourceType() {
        return 0;
    }

    @Override
    public void showItems(int groupType, List items) {
        // At most three groups are shown
        if (items != null && items.size() > 3) {
            // subList returns a view backed by the incoming list, not a copy; for example, five
            // items become a view of the first three.
            items = items.subList(0, 3);
        }
        super.showItems(groupType, items);
    }
}
