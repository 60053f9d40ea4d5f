/*
 * Paged role list presenter that also binds a chosen role. onRoleSelected asks RoleRepository to
 * bind the role, runs the call on the io scheduler and reports on the main thread, either
 * onRoleBound with the result or onError. Paging is handed to PagingListPresenter with the same
 * repository.
 */
package unnamed;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class RolePresenter extends PagingListPresenter<GameRole> implements RoleSelectContract.RoleSelectCallback {
    /**
     * Typed as RoleSelectView so onRoleBound can be called; the superclass receives the same
     * object.
     */
    protected RoleSelectContract.RoleSelectView view;

    private RoleRepository roleRepository;

    public RolePresenter(RoleSelectContract.RoleSelectView view, RoleRepository repository) {
        super(view, repository);
        this.roleRepository = repository;
        this.view = view;
    }

    @Override
    public void onRoleSelected(GameRole role) {
        Subscription subscription = roleRepository.bindRole(role)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<BindRoleResult>() {
                    @Override
                    public void call(BindRoleResult bindRoleResult) {
                        handleBound(bindRoleResult);
                    }

                    private void handleBound(BindRoleResult bindRoleResult) {
                        view.onRoleBound(bindRoleResult);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        handleError(throwable);
                    }

                    private void handleError(Throwable throwable) {
                        view.onError(throwable);
                    }
                });
        // Added to the subscriptions held by the superclass.
        subscriptions.add(subscription);
    }
}
