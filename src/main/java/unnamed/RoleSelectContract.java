/*
 * Contract for role selection: a paging role view that is told of bind results, and a presenter
 * that takes the selected role.
 */
package unnamed;

public interface RoleSelectContract {

    interface RoleSelectView extends PagingContracts.PagingView<GameRole> {
        void onRoleBound(BindRoleResult result);
    }

    interface RoleSelectCallback extends SingleItemContract.SingleItemPresenter {
        void onRoleSelected(GameRole role);
    }
}
