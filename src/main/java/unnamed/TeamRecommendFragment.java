/*
 * Configures the shared recommendation page for groups: a title header with a change button, no
 * footer, and vertical group cards whose join taps and card taps go to separate actions. The page
 * is built with a TeamApi instance, and the host activity is kept for showing errors.
 */
package unnamed;

import com.alibaba.android.vlayout.LayoutHelper;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.gamecenter.R;
import com.netease.ypw.android.business.trace.TraceZone;

public class TeamRecommendFragment extends BaseRecommendPage {

    private Activity activity;
    private ChangeClickAction clickListener;

    //头部
    public class TitleAdapter extends StatusAdapter {

        /**
         * The inner class lets the button handler reach clickListener, and the field is read when
         * the button is tapped, not when the header is created.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_team_title, parent, false);
            View btn = v.findViewById(R.id.change);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener.handleClick(v);
                }
            });

            return new StatusViewHolder(v);

        }
    }

    public TeamRecommendFragment(Activity activity, TraceZone zone) {
        super(zone, new TeamApi());
        this.activity = activity;
        clickListener = new ChangeClickAction();
    }

    //显示错误出来
    @Override
    public void showError(Throwable e) {
        // Every error is passed to an ActivityErrorHandler for the host activity.
        new ActivityErrorHandler(activity).handleError(e);
    }

    @Override
    protected StatusAdapter createHeaderFactory() {
        return new TitleAdapter();
    }

    @Override
    protected StatusAdapter createFooterFactory() {
        // Returning null leaves the page without a footer section.
        return null;
    }

    @Override
    protected BaseViewHolder2<GroupSetting> createTeamHolder(ViewGroup parent) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recom_team_vertical, parent, false);
        TeamRecommendViewHolder.TeamListeners listeners = new TeamRecommendViewHolder.TeamListeners();
        listeners.onJoinClick = new JoinClickAction();//加入点击
        listeners.onItemClick = new TeamClickAction();//单个点击
        return new TeamRecommendViewHolder(view,listeners);
    }


    @Override
    protected LayoutHelper createDecoration() {
        return new DefaultLayoutRegistry();
    }

    @Override
    protected int getSourceType() {
        return 1;
    }
}
