/*
 * Loads two team lists off the main thread and delivers them on it: the official list in one
 * request, and a paged list of 18 teams per request. Paging state lives in offset and finished,
 * which each page response updates and which forceReload resets by setting offset back to 0. Every
 * request is added to the inherited subscriptions collection.
 */
package unnamed;

import com.netease.gamecenter.api.ApiService;
import com.netease.ypw.android.business.data.dto.ResponseList;

import java.util.ArrayList;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class TeamListPresenterImpl extends BasePresenter<TeamListContract.TeamListView> implements TeamListContract.TeamListPresenter {
    /**
     * Offset of the next page: 0 for the first page, the server's nextOffset after that, and -1
     * once the list is finished.
     */
    private int offset = 0;
    /**
     * Last finished flag reported by the server, sent to the view again after an error.
     */
    private boolean finished = false;

    public TeamListPresenterImpl(TeamListContract.TeamListView view) {
        super(view);
        // Registers itself with the view, so the view must be non-null at construction.
        view.setPresenter(this);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void loadOfficialTeams() {
        // Added to subscriptions. The error path shows an empty list, so the view is always
        // called once.
        subscriptions.add(ApiService.getInstance().api.getOfficialTeamList()
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ResponseList<GroupInfo2>>() {
                    public void call(ResponseList<GroupInfo2> response) {
                        handleTeams(response);
                    }

                    public void handleTeams(ResponseList<GroupInfo2> response) {
                        view.showOfficialTeams(response.data);
                    }

                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        handleError(throwable);
                    }

                    public void handleError(Throwable throwable) {
                        view.showOfficialTeams(new ArrayList<GroupInfo2>());
                    }
                }));
    }

    @Override
    public void loadTeams(int mode, final boolean forceReload) {
        // Only a forced reload rewinds the offset, and otherwise the request continues from the
        // stored offset.
        if (forceReload) {
            offset = 0;
        }
        // Mode 4 sends 1 as the first argument and any other mode sends 0, while the page size is
        // fixed at 18. For example, loadTeams(4, true) requests (1, 0, 18).
        subscriptions.add(ApiService.getInstance().api.getMyTeamList(mode == 4 ? 1 : 0, offset, 18)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ResponseList<GroupInfo2>>() {
                    public void call(ResponseList<GroupInfo2> response) {
                        handleTeams(response);
                    }

                    public void handleTeams(ResponseList<GroupInfo2> response) {
                        finished = response.isFinish();
                        // isFirstPage is judged from offset before it is advanced, so the first
                        // page after a reload reports true.
                        view.appendTeams(response.data, offset == 0, finished);
                        if (finished) {
                            // When finished is true, the next request uses -1. Otherwise it uses
                            // pagination.nextOffset, and offset stays unchanged if meta or
                            // pagination is missing.
                            offset = -1;
                        } else {
                            if (response.meta != null && response.meta.pagination != null) {
                                offset = response.meta.pagination.nextOffset;
                            }
                        }
                        // Sent after offset is updated, for both finished and unfinished pages.
                        view.setFinished(finished);
                    }

                }, new WeakErrorHandler(8, view != null ? view.getErrorHandler() : null) {
                    @Override
                    public void onErrorFinished(int scene) {
                        super.onErrorFinished(scene);
                        // The previous finished flag is sent again. offset is unchanged, so a retry
                        // asks for the same page.
                        view.setFinished(finished);
                    }
                }));
    }
}
