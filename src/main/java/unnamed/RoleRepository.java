/*
 * Data source for game roles: load queries the roles of the user given at construction, and
 * bindRole sends a role's id and server id to be bound. Before a bind result reaches subscribers,
 * its message and tag are set to the role's server id and role id, so the caller can tell which
 * role the result belongs to.
 */
package unnamed;

import com.netease.gamecenter.api.ApiService;
import com.netease.ypw.android.business.data.dto.Request;

import rx.Observable;
import rx.functions.Action1;

public class RoleRepository implements PageLoader<GameRole> {

    private String userId;

    public RoleRepository(String userId) {
        this.userId = userId;
    }

    /**
     * Returns null, not an Observable, when role is null.
     */
    public Observable<BindRoleResult> bindRole(final GameRole role) {
        if (role != null) {
            Request request = new Request();
            request.addProperties("role_id", role.roleId);
            request.addProperties("sid", role.serverId);
            return ApiService.getInstance().api.bindGameRole(request)
                    .doOnNext(new Action1<BindRoleResult>() {
                        @Override
                        public void call(BindRoleResult bindRoleResult) {
                            applyRole(bindRoleResult);
                        }

                        private void applyRole(BindRoleResult bindRoleResult) {
                            // Runs in doOnNext, so subscribers already see these values on the
                            // result they receive.
                            bindRoleResult.message = role.serverId;
                            bindRoleResult.tag = role.roleId;
                        }
                    });
        }
        return null;
    }

    @Override
    public Observable<? extends PageResult<GameRole>> load(int pageNum, int pageSize, Object... extras) {
        // Sends the stored userId and a fixed 1.
        return ApiService.getInstance().api.queryGameRoles(userId, 1);
    }
}
