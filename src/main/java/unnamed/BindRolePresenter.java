/*
 * Drives the role-binding list. Pages of GameRole arrive in onPage; the first role of a non-empty
 * page becomes the selection unless one already exists, and the bind-button row shows only while
 * the latest page has items. Tapping a role row replaces the selection and redraws the list.
 * Tapping the bind button stores the button view and hands the selected role to the presenter,
 * cast to RoleSelectCallback. onRoleBound and onError make that button clickable again on failure
 * and then pass the outcome on.
 */
package unnamed;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.gamecenter.R;

import java.util.List;

import rx.functions.Action1;

public class BindRolePresenter extends PagingListView<GameRole> implements RoleSelectContract.RoleSelectView {

    private Activity activity;
    private GameRole selectedRole;
    private ItemClickListener2 buttonClickListener;
    // The bind button, which its holder makes unclickable on a tap; a bind that fails makes it
    // clickable again.
    private View bindButton;
    private BindRoleViewHolder.BindRoleListener roleItemListener;

    Action1<BindRoleResult> resultCallback;
    private BindRoleButtonAdapter buttonAdapter;

    public BindRolePresenter(Action1<Throwable> errorHandler, Action1<BindRoleResult> resultCallback, Activity activity) {
        super(errorHandler, null);
        this.activity = activity;
        this.errorHandler = errorHandler;
        this.resultCallback = resultCallback;
        buttonClickListener = new ItemClickListener2() {
            @Override
            public void onItemClick(View v, Object data, Object... param) {
                // The button holder passes its own button view as v; it is kept so that a later
                // failure can make it clickable again.
                bindButton = v;
                // The presenter field is cast to RoleSelectCallback, so whatever is bound there
                // must implement it; with no selected role the tap does nothing here.
                if (selectedRole != null) {
                    ((RoleSelectContract.RoleSelectCallback)presenter).onRoleSelected(selectedRole);
                }
            }
        };
        buttonAdapter = new BindRoleButtonAdapter(buttonClickListener);
        // Hidden until onPage receives a non-empty page.
        buttonAdapter.setVisible(false);
        adapters.add(buttonAdapter);
    }

    @Override
    public void onRoleBound(BindRoleResult result) {
        // A null result or a non-zero retCode counts as failure, and only then is the button made
        // clickable, so after a success it stays unclickable.
        if (bindButton != null && (result == null || result.retCode != 0)) {
            bindButton.setClickable(true);
        }
        if (resultCallback != null) {
            resultCallback.call(result);
        }
    }

    @Override
    public void onError(Throwable throwable) {
        if (bindButton != null) {
            bindButton.setClickable(true);
        }
        super.onError(throwable);
    }

    @Override
    public void onPage(List<GameRole> list) {
        if (!CollectionUtils.isEmpty(list)) {
            // An existing selection survives later pages, so loading more pages does not move the
            // check mark.
            if (selectedRole == null) {
                selectedRole = list.get(0);
            }
            buttonAdapter.setVisible(true);
        } else {
            buttonAdapter.setVisible(false);
        }

        super.onPage(list);
    }

    @Override
    protected Action1<Throwable> createErrorHandler() {
        return super.createErrorHandler();
    }

    @Override
    protected ListItemAdapter createContentAdapter() {
        roleItemListener = new BindRoleViewHolder.BindRoleListener() {
            @Override
            public boolean isSelected(GameRole item) {
                // Roles match by id rather than by identity, so a re-fetched copy of the selected
                // role still shows as checked.
                return item != null && selectedRole != null && item.getId().equals(selectedRole.getId());
            }

            @Override
            public void onRoleClick(View view, GameRole pack) {

            }

            @Override
            public void onItemClick(View view, GameRole item, Object... param) {
                selectedRole = item;
                // notifyChanged rebinds the rows and each row asks isSelected, so the old
                // selection's check clears and the new one's appears.
                contentAdapter.notifyChanged();
            }
        };
        return new BindRoleAdapter(roleItemListener);
    }

    @Override
    protected StatusAdapter createEmptyAdapter() {
        // Message shown when the search finds no roles; it lists likely causes.
        String message = "未查询到对应的角色信息，可能原因：\n" +
                "1、请使用游戏ID（荒野行动-个人信息中查看）再次搜索；\n" +
                "2、数据延迟，可稍后再试；\n" +
                "3、输入信息有误，确认后重试。";
        BlankViewHolder.BlankData blankData = new BlankViewHolder.BlankData(R.drawable.blankpage08, true, message);
        return new BlankListAdapter(blankData);
    }

    public static class BindRoleButtonAdapter extends StatusAdapter {

        private ItemClickListener2 buttonListener;

        public BindRoleButtonAdapter(ItemClickListener2 clickListener) {
            buttonListener = clickListener;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createButtonHolder(parent, viewType);
        }

        public BindRoleButtonHolder createButtonHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(BindRoleButtonHolder.getLayoutRes(), parent, false);
            return new BindRoleButtonHolder(view, buttonListener);
        }
    }
}
