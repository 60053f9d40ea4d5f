/*
 * Builds a recommendation list as an ordered list of section adapters: an optional header, a user
 * grid and an optional footer, each made by subclass factory methods that run inside the
 * constructor. User data enters through showItems, goes to the UserListPresenter held in
 * headerPresenter, and returns to the inner UserListAdapter through showUsers. Refresh requests go
 * the other way: RefreshClickListener limits how often clicks get through and calls refresh on the
 * RecommendContract.Presenter stored in view, so setPresenter must run before the first click.
 */
package unnamed;

import unnamed.DelegateAdapter.ListAdapterItem;
import com.alibaba.android.vlayout.LayoutHelper;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.netease.gamecenter.data.User;
import com.netease.ypw.android.business.trace.TraceZone;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

public abstract class BaseRecommendPresenter extends BaseModel implements RecommendContract.RecommendView, TraceZoneProvider {

    //用户列表的adapter
    public class UserListAdapter extends ListItemAdapter<User, BaseViewHolder2<User>> implements UserListContract.View2 {

        /**
         * The adapter is an inner class so it can build holders through the outer
         * createUserViewHolder and keep its layout helper in the outer adapter field.
         */
        @Override
        public BaseViewHolder2<User> onCreateViewHolder(ViewGroup parent, int viewType) {
            return createUserViewHolder(parent);
        }

        @Override
        public void onBindViewHolder(BaseViewHolder2<User> holder, int position) {
            holder.bind(items.get(position));
        }

        @Override
        public void showUsers(List<User> items) {
            setItems(items);
        }


        @Override
        public void setPresenter(UserListContract.Presenter presenter) {
            attachPresenter(presenter);
        }

        /**
         * This writes the outer headerPresenter, so a presenter that registers itself here
         * replaces the one held before.
         */
        public void attachPresenter(UserListContract.Presenter presenter) {
            headerPresenter = presenter;
        }

        @Override
        public LayoutHelper onCreateLayoutHelper() {
            // The helper is built on first request and not in the constructor, so createAdapter
            // runs after the subclass constructor has finished and may use subclass fields such as
            // the activity in RecommendUserPresenter.
            if (adapter == null) {
                adapter = createAdapter();
            }
            return adapter;

        }
    }


    protected RecommendContract.Presenter view;
    protected TraceZone zone;

    protected List<ListAdapterItem> sections;

    protected StatusAdapter headerAdapter;
    protected StatusAdapter footerAdapter;

    protected UserListAdapter userAdapter;
    protected UserListContract.Presenter headerPresenter;
    private LayoutHelper adapter;


    protected abstract StatusAdapter createHeaderAdapter();

    protected abstract StatusAdapter createFooterAdapter();

    protected abstract LayoutHelper createAdapter();


    protected abstract BaseViewHolder2<User> createUserViewHolder(ViewGroup parent);


    public BaseRecommendPresenter(TraceZone zone) {
        this.zone = zone;
        sections = new ArrayList<>();

        // The factory methods run before the subclass constructor body, so the adapters they
        // return must not use subclass fields until later callbacks.
        userAdapter = createUserAdapter();
        // UserListPresenter's constructor already calls setPresenter on userAdapter, which stores
        // it in headerPresenter; this assignment stores the same object again.
        headerPresenter = new UserListPresenter(userAdapter);

        headerAdapter = createHeaderAdapter();
        footerAdapter = createFooterAdapter();

        // Sections are added in display order: header, users, footer. A factory that returns null
        // leaves its section out.
        if (headerAdapter != null) {
            sections.add(headerAdapter);
        }

        if (userAdapter != null) {
            sections.add(userAdapter);
        }
        if (footerAdapter != null) {
            sections.add(footerAdapter);
        }
    }

    @Override
    public void showItems(int bizType, List users) {
        headerPresenter.setUsers(users);
    }


    @Override
    public void setPresenter(RecommendContract.Presenter presenter) {
        addListener(presenter);
    }

    public void addListener(RecommendContract.Presenter listener) {
        this.view = listener;
    }

    public List<ListAdapterItem> getSections() {
        return sections;
    }

    @Override
    public TraceZone getZone() {
        return zone;
    }

    protected UserListAdapter createUserAdapter() {
        return new UserListAdapter();
    }


    //点击刷新
    public class RefreshClickListener implements Action1 {
        /**
         * lastClickTime starts at 0, so the first click refreshes; it moves only when a click is
         * accepted.
         */
        long lastClickTime = 0;

        @Override
        public void call(Object arg) {
            onRefreshClick((View) arg);
        }

        public void onRefreshClick(View v) {
            // Example: after a refresh accepted at 10000 ms, a click at 12000 gets the popup and
            // leaves lastClickTime unchanged, and a click at 13001 refreshes.
            long now = System.currentTimeMillis();
            if (now - lastClickTime > 3000) {//三秒钟内只刷新一次，点的太快显示提示
                lastClickTime = now;
                view.refresh(false);
            } else {
                // The cast needs the clicked view to belong to an Activity context.
                NotificationPopup.showError((Activity) v.getContext(), "点击太快啦，给我几秒钟找找新内容吧~");
            }
        }
    }

    /**
     * Every section that exists gets the same visibility flag.
     */
    public void setRefreshing(boolean refreshing) {
        if (headerAdapter != null) {
            headerAdapter.setVisible(refreshing);
        }
        userAdapter.setVisible(refreshing);
        if (footerAdapter != null) {
            footerAdapter.setVisible(refreshing);
        }
    }
}
