/*
 * Presenter for a recommended group list; it keeps the shown groups and sends join requests.
 * setItems has to run first, because joinTeam acts only on a group it finds in that list. The
 * request runs on an I/O thread, and its result sets the group's memberType on the main thread
 * before the view is told through addItem.
 */
package unnamed;

import com.netease.ypw.android.business.data.dto.Response;

import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

//列表页的presenter
public class TeamJoinPresenter extends BasePresenter<TeamRecommendContract.View2> implements TeamRecommendContract.Presenter {

    private TeamService service;
    private List<GroupSetting> teams;

    public TeamJoinPresenter(TeamRecommendContract.View2 view, TeamService service) {
        super(view);
        // The presenter registers itself with the view before storing the service.
        view.setPresenter(this);
        this.service = service;
    }


    @Override
    public void setItems(List<GroupSetting> teams) {
        this.teams = teams;
        view.showItems(teams);
    }

    //加入群
    @Override
    public void joinTeam(int groupId, String reason) {
        // With no list yet, or an unknown groupId, the call ends without sending a request or
        // giving feedback.
        final GroupSetting team = findTeam(groupId);
        if (team != null) {
            Subscription s = service.applyToTeam(groupId, reason).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1() {
                @Override
                public void call(Object o) {
                    handleResponse((Response) o);
                }

                public void handleResponse(Response response) {
                    // retCode 0 sets memberType 0, which the group holders show as joined. Any
                    // other code sets -1, which they show as pending review. The object from teams
                    // is changed in place.
                    if (response.retCode == 0) {
                        team.setting.memberType = 0;
                    } else {
                        team.setting.memberType = -1;
                    }
                    view.addItem(team);
                }
            }, new Action1() {
                @Override
                public void call(Object o) {
                    handleError((Throwable) o);
                }

                public void handleError(Throwable error) {
                    // Request failures go to the view with the code 0.
                    view.showError(0, error);
                }
            });
            // Kept in the subscriptions collection from BasePresenter.
            subscriptions.add(s);
        }
    }

    //查找组
    private GroupSetting findTeam(int groupId) {
        // Linear scan that returns the first match, so with duplicate group ids the earliest entry
        // wins. Null entries and entries without a group are skipped.
        if (teams != null) {
            for (GroupSetting setting : teams) {
                if (setting != null && setting.group != null && groupId == setting.group.groupId) {
                    return setting;
                }
            }
        }
        return null;
    }

}
