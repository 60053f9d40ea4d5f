/*
 * Supplies the user version of the recommendation presenter: a title header, a grid of at most
 * three user cards, and a footer whose button asks for a new batch. The activity given to the
 * constructor is used for error handling and for the grid's background colour. Tapping a card
 * opens that user's page.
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
import com.netease.gamecenter.data.User;
import com.netease.gamecenter.otheruser.OtherUserActivity;
import com.netease.ypw.android.business.trace.TraceZone;

import java.util.List;

import rx.functions.Action2;

public class RecommendUserPresenter extends BaseRecommendPresenter {

    private Activity activity;
    private RefreshClickListener refreshListener;


    public RecommendUserPresenter(Activity activity, TraceZone zone) {
        super(zone);
        this.activity = activity;
        // The listener is created after super(zone) returns, but the footer reads refreshListener
        // only inside its click handler, so the field is set before any tap can happen.
        refreshListener = new RefreshClickListener();
    }


    @Override
    public void showError(Throwable e) {
        // Every error is passed to an ActivityErrorHandler for the host activity.
        new ActivityErrorHandler(activity).handleError(e);
    }

    @Override
    protected StatusAdapter createHeaderAdapter() {
        return new StatusAdapter() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_center_title, parent, false);
                TextView titleView = (TextView) v.findViewById(com.netease.gamecenter.R.id.title);
                // The header title is set once, when the holder is created.
                titleView.setText("你可能感兴趣的用户");
                return new StatusViewHolder(v);
            }
        };
    }

    @Override
    protected StatusAdapter createFooterAdapter() {
        return new StatusAdapter() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recommend_change, parent, false);
                View btn = v.findViewById(R.id.btn);
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        refreshListener.onRefreshClick(v);
                    }
                });

                return new StatusViewHolder(v);
            }

            @Override
            public LayoutHelper onCreateLayoutHelper() {
                // The footer's layout helper is cached in stateLayout, so one DefaultItemStyle
                // with 8dp spacing is reused on every call.
                if (stateLayout == null) {
                    DefaultItemStyle style = new DefaultItemStyle();
                    style.setSpacing(DensityUtil.dp2px(8));
                    stateLayout = style;
                }
                return stateLayout;
            }
        };
    }

    @Override
    protected LayoutHelper createAdapter() {
        // This runs lazily from UserListAdapter.onCreateLayoutHelper, after this constructor has
        // set activity, which the colour lookup below needs. The padding values are converted from
        // dp to pixels.
        GridItemStyle style = new GridItemStyle(3, 3);
        style.setAutoExpand(false);
        style.setPadding(DensityUtil.dp2px(12), DensityUtil.dp2px(12), DensityUtil.dp2px(12), DensityUtil.dp2px(10));
        style.setBgColor(activity.getResources().getColor(R.color.ColorBgCard));

        return style;
    }

    @Override
    public void showItems(int bizType, List users) {
        // Caps the list at three entries before it reaches the base presenter. Five users become
        // subList(0, 3), which is a view backed by the incoming list. Two users or null pass
        // through unchanged.
        super.showItems(bizType, users != null && users.size() > 3 ? users.subList(0, 3) : users);
    }

    @Override
    protected BaseViewHolder2<User> createUserViewHolder(ViewGroup parent) {
        // The layout comes from UserViewHolder.getLayoutRes, so the inflated views match what that
        // holder looks up.
        final View view = LayoutInflater.from(parent.getContext()).inflate(UserViewHolder.getLayoutRes(), parent, false);
        UserViewHolder.UserListeners listeners = new UserViewHolder.UserListeners();
        listeners.onItemClick = new Action2() {
            @Override
            public void call(Object user, Object view) {
                onUserClick((User) user, (View) view);
            }

            public void onUserClick(User item, View v) {
                // The user page is opened by id alone, with no trace zone.
                OtherUserActivity.start(v.getContext(), item.id);
            }
        };
        return new UserViewHolder(view, listeners);
    }

}
