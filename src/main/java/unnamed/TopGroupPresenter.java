/*
 * Group list presenter that can also move a group to the top and merge updated group fields into
 * the held list. The repository serves both as the page source and for the top-pinning request.
 */
package unnamed;

import com.netease.gamecenter.api.CommonResponse;

import rx.Subscription;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class TopGroupPresenter extends GroupListPresenter implements GroupTopContract.GroupTopPresenter {
    private TeamRepository repository;

    public TopGroupPresenter(GroupTopContract.GroupTopView view, TeamRepository repository) {
        super(view, repository);
        this.repository = repository;
    }

    @Override
    public void bringToTop(int groupId) {
        // The callbacks do nothing and run on an io thread, as no observeOn is set.
        Subscription subscription = repository.bringToTop(groupId)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .subscribe(new Action1<CommonResponse>() {
                    @Override
                    public void call(CommonResponse response) {
                        onResponse(response);
                    }

                    private void onResponse(CommonResponse response) {

                    }

                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        onError(throwable);
                    }

                    private void onError(Throwable error) {

                    }
                });
        subscriptions.add(subscription);
        // The local move happens right away, whatever the request returns; an id not held leaves
        // the list unchanged.
        GroupInfo2 group = groupMap.get(groupId);
        if(group != null){
            groups.remove(group);
            groups.add(0, group);
            view.showGroups(groups);
        }
    }

    @Override
    public void updateGroup(GroupInfo2 group) {
        // group must be non-null; an id not held falls back to addGroup.
        GroupInfo2 held = groupMap.get(group.groupId);
        if (held == null) {
            addGroup(group);
            return;
        }
        // Null strings keep the held values, but memberType is always copied, so a 0 in the update
        // overwrites the held type.
        if (group.name != null) held.name = group.name;
        if (group.avatar != null) held.avatar = group.avatar;
        if (group.intro != null) held.intro = group.intro;
        held.memberType = group.memberType;
        view.showGroups(groups);
    }
}
