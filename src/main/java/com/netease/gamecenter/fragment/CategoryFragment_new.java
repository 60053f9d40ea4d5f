/*
 * Category screen that lists games for the chosen tag, filter settings and sort order, paging
 * through the child GameListFragment. onCreateView binds views, wires load-more and retry to
 * loadGames, loads the tag data and filter options, and requests the first 12 games. Tags are
 * picked in one activity (request 4661) and filters and order are edited in another (request
 * 4660). onActivityResult takes the returned models, posts changed tags to the server, and reloads
 * from offset 0 when something changed. Each API request runs on the io scheduler, delivers on the
 * main thread and is bound to the fragment's lifecycle.
 */
package com.netease.gamecenter.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.jakewharton.rxbinding.view.RxView;
import com.netease.gamecenter.R;
import com.netease.gamecenter.activity.CategorySettingActivity;
import com.netease.gamecenter.activity.CategoryTagsActivity;
import com.netease.gamecenter.api.ApiService;
import com.netease.gamecenter.data.Game;
import com.netease.gamecenter.data.GameFilter;
import com.netease.gamecenter.data.Tag;
import com.netease.gamecenter.data.TagGroup;
import com.netease.gamecenter.model.ModelCategoryFilter;
import com.netease.gamecenter.model.ModelCategoryOrder;
import com.netease.gamecenter.model.ModelGames;
import com.netease.gamecenter.model.ModelTagGroupAndMineTags;
import com.netease.gamecenter.view.HeaderLinerLayout;
import com.netease.gamecenter.view.KzTextView;
import com.netease.gamecenter.view.KzTintableImageView;
import com.netease.gamecenter.view.XRecyclerView;
import com.netease.ypw.android.business.data.dto.Response;
import com.netease.ypw.android.business.data.dto.ResponseList;
import com.netease.ypw.android.business.view.LoadingView;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func2;
import rx.schedulers.Schedulers;

import unnamed.ActivityErrorHandler;
import unnamed.DeviceUtils2;
import unnamed.LoadingCallbacks;
import unnamed.LoadingErrorHandler;
import unnamed.LogManager;
import unnamed.MineTagIds;
import unnamed.TraceManager;

public class CategoryFragment_new extends BaseFragment {
    /**
     * Holds the tag groups, the user's own tag ids and mGameRequestTag, the tag that loadGames
     * queries by. It is replaced when the tag picker returns and is refilled when tags load.
     */
    ModelTagGroupAndMineTags tagData = new ModelTagGroupAndMineTags();
    /**
     * Sent as the display-mode parameter of every games request.
     */
    String displayMode = "brief";
    /**
     * Accumulated games plus the offset for the next page, mOffset; it is cleared before each
     * reload from offset 0.
     */
    ModelGames games = new ModelGames();
    /**
     * Filter and order go to the settings activity and come back from it; their values feed every
     * games request and trace.
     */
    ModelCategoryFilter filter = new ModelCategoryFilter();
    ModelCategoryOrder order = new ModelCategoryOrder();
    /**
     * Child list fragment, looked up in onCreateView; loadGames and the result handlers call it
     * directly.
     */
    GameListFragment gameList;

    private HeaderLinerLayout headerLayout;
    private ImageView tagsButton;
    private LoadingView loadingView;
    private KzTextView tagNameView;
    private KzTintableImageView settingButton;

    private void bindViews(View v) {
        headerLayout = (HeaderLinerLayout) v.findViewById(R.id.main_layout);
        tagsButton = (ImageView) v.findViewById(R.id.button_usertags);
        loadingView = (LoadingView) v.findViewById(R.id.loading_view);
        tagNameView = (KzTextView) v.findViewById(R.id.tagname);
        settingButton = (KzTintableImageView) v.findViewById(R.id.buttton_setting);
    }

    /**
     * Returning null makes initZone reuse the parent's trace zone.
     */
    @Override
    public String getTraceName() {
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 4660 is the settings activity started from the setting button; 4661 is the tag picker
        // started from the tags button.
        switch (requestCode) {
            case 4660:
                // Each returned model replaces the current one only when it is present, so a
                // missing extra keeps the old filter or order.
                ModelCategoryFilter m1 = (ModelCategoryFilter) data.getSerializableExtra("filter");
                if (m1 != null) filter = m1;
                ModelCategoryOrder m2 = (ModelCategoryOrder) data.getSerializableExtra("order");
                if (m2 != null) order = m2;
                // If either changed, the old games are cleared, the list is emptied, and the first
                // 12 are fetched from offset 0.
                if (order.isChange() || filter.isChange()) {
                    games.clear();
                    gameList.setGames(games.mGames);
                    loadGames(12, 0);
                }
                // 如果过滤器或排序被修改了,则设置状态为改变
                settingButton.setSelected(!filter.isDefault() || !order.isDefault());
                break;
            case 4661:
                // The button was marked selected when the picker opened; it is cleared on return.
                tagsButton.setSelected(false);
                ModelTagGroupAndMineTags m = (ModelTagGroupAndMineTags) data.getSerializableExtra("tags");
                if (m != null) {
                    tagData = m; // update model
                    // mIsChangeTagList marks a changed list of the user's tags, which must be
                    // posted to the server; mIsChangeTag marks a changed request tag, which needs
                    // a games reload.
                    if (tagData.mIsChangeTagList) {
                        // 最终所有的mineTags 提交服务器
                        if (tagData.mIsChangeTag && !loadingView.isLoadingShown()) {
                            loadingView.restartLoading();
                            loadingView.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in));
                        }
                        tagData.updateMineTags(tagData.mMineTagIds); // 重新rebuild所有的
                        // On success the user's tags are rebuilt again. On error or completion,
                        // the games reload when the request tag changed; in RxJava one stream ends
                        // with error or completion, not both, so the reload happens once.
                        ApiService.getInstance().api.postMineTags(MineTagIds.fromIds(tagData.mMineTagIds))
                                .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .compose(this.<Response>bindToLifecycle())
                                .subscribe(new Action1<Response>() {
                                    @Override
                                    public void call(Response response) {
                                        this.onPosted(response);
                                    }

                                    public void onPosted(Response voidResponse) {
                                        tagData.updateMineTags(tagData.mMineTagIds);
                                    }
                                }, new Action1<Throwable>() {
                                    @Override
                                    public void call(Throwable throwable) {
                                        this.onError(throwable);
                                    }

                                    public void onError(Throwable throwable) {
                                        LogManager.logInfo("postMineTags error:" + throwable.toString());
                                        if (tagData.mIsChangeTag) { // 只有tag 改变才更新
                                            games.clear();
                                            gameList.setGames(games.mGames);
                                            loadGames(12, 0);
                                        }
                                    }
                                }, new Action0() {
                                    @Override
                                    public void call() {
                                        if (tagData.mIsChangeTag) { // 只有tag 改变才更新
                                            games.clear();
                                            gameList.setGames(games.mGames);
                                            loadGames(12, 0);
                                        }
                                    }
                                });
                    } else {
                        if (tagData.mIsChangeTag) { // 只有tag 改变才更新
                            games.clear();
                            gameList.setGames(games.mGames);
                            loadGames(12, 0);
                        }
                    }
                }
                break;
        }
        // After any result, tags are fetched again if the user has none.
        if (!tagData.isExistMineTags()) {
            loadTags();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_category_new, container, false);
        bindViews(v);
        // The game list comes from the inflated layout, and later calls assume it is there.
        gameList = (GameListFragment) getChildFragmentManager().findFragmentById(R.id.gamelist);

        gameList.setBottomRefreshListener(new XRecyclerView.OnBottomRefreshListener() {
            @Override
            public void onLoadMore() {
                // A negative mOffset stops load-more. Page size is 12 at offset 0 or below and 24
                // otherwise; for example, after a first page that set mOffset to 12, the next call
                // asks for 24 games from offset 12.
                if (games.mOffset >= 0) {
                    loadGames(games.mOffset <= 0 ? 12 : 24,
                            games.mOffset);
                }
            }
        });

        bindTagsButton();

        loadingView.setOnLoadListener(new LoadingCallbacks.LoadListener() {
            @Override
            public void onLoad() {
                // Retry uses the same sizing; loadGames turns a negative offset into 0.
                loadGames(games.mOffset <= 0 ? 12 : 24,
                        games.mOffset);
            }
        });

        // Also wires the setting button's clicks.
        loadFilters();
        // Gives the list the current, still empty, game list before the first request.
        gameList.setGames(games.mGames);
        loadGames(12, 0);
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Only when visible: tags are refreshed and the list's loading state is reset as not
        // finished.
        if (isVisible()) {
            loadTags();
            gameList.finishLoading(false);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Only the first click in each 500 ms window counts, so a double tap opens one picker.
     */
    private void bindTagsButton() {
        RxView.clicks(tagsButton)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .compose(this.<Void>bindToLifecycle())
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        this.onClick(aVoid);
                    }

                    public void onClick(Void aVoid) {
                        Intent intent = new Intent(getActivity(), CategoryTagsActivity.class);
                        intent.putExtra("tags", tagData.init());
                        startActivityForResult(intent, 4661);
                        // Passing 0 for both animations turns off the activity transition.
                        getActivity().overridePendingTransition(0, 0);
                        tagsButton.setSelected(true);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        this.onError(throwable);
                    }

                    public void onError(Throwable throwable) {
                        LogManager.logInfo(throwable.toString());
                    }
                });
        // Cleared so the fetch below runs even if a fetch started for an earlier view left the
        // flag set.
        loadingTags = false;
        loadTags();
    }

    /**
     * Prevents overlapping tag loads; it is cleared on success or error.
     */
    private boolean loadingTags = false;

    private void loadTags() {
        if (!loadingTags) {
            loadingTags = true;
            // zip waits for both requests and combines them once; if either fails, the error
            // handler runs and nothing is merged.
            Observable.zip(
                    ApiService.getInstance().api.getTags()
                            .subscribeOn(Schedulers.io())
                            .unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                            .compose(this.<ResponseList<TagGroup>>bindToLifecycle()),
                    ApiService.getInstance().api.getMineTags()
                            .subscribeOn(Schedulers.io())
                            .unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                            .compose(this.<MineTagIds>bindToLifecycle()),
                    new Func2<ResponseList<TagGroup>, MineTagIds, ModelTagGroupAndMineTags>() {
                        @Override
                        public ModelTagGroupAndMineTags call(ResponseList<TagGroup> o, MineTagIds o2) {
                            return this.combine(o, o2);
                        }

                        public ModelTagGroupAndMineTags combine(ResponseList<TagGroup> tags, MineTagIds ids) {
                            // Merges into the existing tagData object rather than a new model.
                            // Both sources are observed on the main thread, so this runs there.
                            ModelTagGroupAndMineTags m = tagData;
                            m.mTagGroup = tags.data;
                            m.updateMineTags(ids.tagIds);
                            return m;
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(this.<ModelTagGroupAndMineTags>bindToLifecycle())
                    .subscribe(new Action1<ModelTagGroupAndMineTags>() {
                        @Override
                        public void call(ModelTagGroupAndMineTags tags) {
                            this.onTagsLoaded(tags);
                        }

                        public void onTagsLoaded(ModelTagGroupAndMineTags tags) {
                            loadingTags = false;
                            // combine returns tagData itself, so this assigns the same object
                            // back.
                            tagData = tags;
                        }
                    }, new ActivityErrorHandler(getActivity()) {
                        @Override
                        public void onErrorFinished(int statusCode) {
                            loadingTags = false;
                        }
                    });
        }
    }

    void loadGames(int count, int offset) {
        LogManager.logPlain("offset=" + offset, new Object[0]);
        // The label shows the current request tag's name.
        if (tagData.mGameRequestTag != null) {
            tagNameView.setText(tagData.mGameRequestTag.tag);
        }

        Observable<ResponseList<Game>> result;

        // A negative offset becomes 0; for example, a retry with mOffset -1 asks for the first
        // page.
        if (offset < 0) {
            offset = 0;
        }
        // The full-screen loading view appears only for the first page; later pages do not show
        // it.
        if (offset == 0 && !loadingView.isLoadingShown()) {
            loadingView.restartLoading();
            loadingView.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in));
        }
        // The tag id chooses the request: all games, games for the user's tags, or, for any other
        // id, all games filtered by that tag's name. Each branch also records a tag-search trace
        // with the same filter and sort values.
        switch (tagData.mGameRequestTag.id) {
            case Tag.ID_TAG_ALLGAME: // 全部游戏
                result = ApiService.getInstance().api.getGames(count,
                        offset,
                        filter.getsizeLt(),
                        filter.getsizeGt(),
                        filter.getValue("no_vpn"),
                        filter.getValue("no_need_net"),
                        filter.getValue("no_google_account"),
                        filter.getValue("no_google_frame"),
                        filter.getValue("is_chinese"),
                        filter.getValue("controller"),
                        null,
                        order.mGameRequestSort, displayMode, DeviceUtils2.getModel(), DeviceUtils2.getManufacturer());

                TraceManager.getInstance().traceTagSearch(getResources().getString(R.string.category_tag_allgame),
                        filter.getsizeLt(),
                        filter.getsizeGt(),
                        filter.getValue("no_vpn"),
                        filter.getValue("no_need_net"),
                        filter.getValue("no_google_account"),
                        filter.getValue("no_google_frame"),
                        filter.getValue("is_chinese"),
                        filter.getValue("controller"),
                        order.mGameRequestSort);
                break;
            case Tag.ID_TAG_ALLTAG: // 我的标签游戏
                result = ApiService.getInstance().api.getMyTagsGames(count,
                        offset,
                        filter.getsizeLt(),
                        filter.getsizeGt(),
                        filter.getValue("no_vpn"),
                        filter.getValue("no_need_net"),
                        filter.getValue("no_google_account"),
                        filter.getValue("no_google_frame"),
                        filter.getValue("is_chinese"),
                        filter.getValue("controller"),
                        order.mGameRequestSort, displayMode, DeviceUtils2.getModel(), DeviceUtils2.getManufacturer());

                TraceManager.getInstance().traceTagSearch(getResources().getString(R.string.category_tag_alltag),
                        filter.getsizeLt(),
                        filter.getsizeGt(),
                        filter.getValue("no_vpn"),
                        filter.getValue("no_need_net"),
                        filter.getValue("no_google_account"),
                        filter.getValue("no_google_frame"),
                        filter.getValue("is_chinese"),
                        filter.getValue("controller"),
                        order.mGameRequestSort);
                break;
            default:
                result = ApiService.getInstance().api.getGames(count,
                        offset,
                        filter.getsizeLt(),
                        filter.getsizeGt(),
                        filter.getValue("no_vpn"),
                        filter.getValue("no_need_net"),
                        filter.getValue("no_google_account"),
                        filter.getValue("no_google_frame"),
                        filter.getValue("is_chinese"),
                        filter.getValue("controller"),
                        tagData.mGameRequestTag.tag,
                        order.mGameRequestSort, displayMode, DeviceUtils2.getModel(), DeviceUtils2.getManufacturer());

                TraceManager.getInstance().traceTagSearch(tagData.mGameRequestTag.tag, filter.getsizeLt(),
                        filter.getsizeGt(),
                        filter.getValue("no_vpn"),
                        filter.getValue("no_need_net"),
                        filter.getValue("no_google_account"),
                        filter.getValue("no_google_frame"),
                        filter.getValue("is_chinese"),
                        filter.getValue("controller"),
                        order.mGameRequestSort);
                break;
        }
        // The response handler folds the page into games, then hands the list and the finished
        // state to gameList.
        result.subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<ResponseList<Game>>bindToLifecycle())
                .subscribe(new Action1<ResponseList<Game>>() {
                    @Override
                    public void call(ResponseList<Game> response) {
                        this.onGamesLoaded(response);
                    }

                    public void onGamesLoaded(ResponseList<Game> response) {
                        LogManager.logObject(response);
                        games.updateResponse(response);
                        gameList.setGames(games.mGames);
                        gameList.finishLoading(games.isFinish());
                        // The loading view fades out, then is hidden 200 ms later; the timer is
                        // bound to the lifecycle, so it does not fire after the fragment ends.
                        if (loadingView.getVisibility() == View.VISIBLE) {
                            loadingView.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out));
                            Observable.timer(200, TimeUnit.MILLISECONDS)
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .compose(CategoryFragment_new.this.<Long>bindToLifecycle())
                                    .subscribe(new Action1<Long>() {
                                        @Override
                                        public void call(Long aLong) {
                                            this.onTimer(aLong);
                                        }

                                        public void onTimer(Long aLong) {
                                            loadingView.hideLoading();
                                        }
                                    });
                        }
                    }
                }, new LoadingErrorHandler(loadingView) {
                    @Override
                    public void onErrorFinished(int statusCode) {
                        // On failure the list is told whether paging had already finished, which
                        // ends its loading state; games and the offset are left as they were.
                        boolean finish = games.isFinish();
                        gameList.finishLoading(finish);
                    }
                });
    }

    private void loadFilters() {
        ApiService.getInstance().api.getFilters()
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<ResponseList<GameFilter>>bindToLifecycle())
                .subscribe(new Action1<ResponseList<GameFilter>>() {
                    @Override
                    public void call(ResponseList<GameFilter> response) {
                        this.onFilters(response);
                    }

                    public void onFilters(ResponseList<GameFilter> response) {
                        // Stores the size-filter options from the server in filter, which the
                        // settings activity later receives.
                        filter.mDataFilterSize = response.data;
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        this.onError(throwable);
                    }

                    // Errors are ignored; filter keeps whatever size options it had before.
                    public void onError(Throwable throwable) {

                    }
                });

        RxView.clicks(settingButton)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        this.onClick(aVoid);
                    }

                    public void onClick(Void aVoid) {
                        FragmentActivity activity = getActivity();
                        Intent intent = new Intent(activity, CategorySettingActivity.class);
                        // filter is reset with init() before it is put in the intent; order puts
                        // the value its init() returns.
                        filter.init();
                        intent.putExtra("filter", filter);
                        intent.putExtra("order", order.init());
                        // The request code 4660 matches the filter/order branch in
                        // onActivityResult.
                        startActivityForResult(intent, 4660);
                        getActivity().overridePendingTransition(0, 0);
                    }
                });

    }
}
