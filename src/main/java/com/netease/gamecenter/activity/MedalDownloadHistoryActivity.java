/*
 * Shows the signed-in user's downloaded games as a paged list, under a header with their
 * download-count medal. onCreate binds the views and registers with GameDataManager for results
 * 200 (medal list) and 69 (re-render). It then asks that manager for ratings and medals and
 * fetches the first page. Each page from getMyDownloads is merged into `games`, with `gameIds`
 * dropping repeats, and `page` moves to the server's next index. refreshView then hands the list
 * to the adapter and switches between the list and the empty view. Scrolling to the end and the
 * loading view's retry both call loadDownloads again.
 */
package com.netease.gamecenter.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.netease.gamecenter.AppContext;
import com.netease.gamecenter.R;
import com.netease.gamecenter.api.ApiService;
import com.netease.gamecenter.api.ListResponse;
import com.netease.gamecenter.data.Game;
import com.netease.gamecenter.view.KzBlankView;
import com.netease.gamecenter.view.KzTextView;
import com.netease.gamecenter.view.LoadingView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import unnamed.DrawableUtils;
import unnamed.AccountManager;
import unnamed.Analytics;
import unnamed.GameDataManager;
import unnamed.DimenUtil;
import unnamed.QualifyResult;
import unnamed.LoadMoreScrollListener;
import unnamed.GameOptionsDialog;
import unnamed.ImageLoader;
import unnamed.MedalInfo;
import unnamed.RequestErrorAction;

/**
 * Serves as the listener for four things: the header's collapse offset, the loading view's retry,
 * GameDataManager results, and the list's scroll-to-end paging.
 */
public class MedalDownloadHistoryActivity extends SecondaryBaseActivity implements
        AppBarLayout.OnOffsetChangedListener, LoadingView.OnLoadListener, GameDataManager.DataListener,
        LoadMoreScrollListener.OnLoadMoreListener {


    private AppBarLayout appBar;
    private View titleGroup;

    private ImageView titleBg;

    private SimpleDraweeView medalIcon;
    private TextView achievementText;
    private TextView achievementNextText;
    private TextView introText;
    private LoadingView loadingView;
    private RecyclerView recyclerView;
    private KzBlankView emptyView;

    /**
     * Set only after a successful response. It keeps the empty view hidden while the first page is
     * still loading, even though the list is empty then.
     */
    private boolean hasLoaded = false;

    private GameListAdapter adapter;
    /**
     * Merged rows from every page loaded so far, in arrival order. The adapter holds this same
     * list object, not a copy.
     */
    private List<Game> games;
    /**
     * Ids already present in `games`, so a game returned on more than one page is added once.
     */
    private HashSet<Integer> gameIds;

    /**
     * Page index sent with the next request. While it is 0, the next response replaces the list
     * instead of appending to it.
     */
    int page = 0;

    /**
     * True while the header is expanded and the light-tinted back icon is shown. onOffsetChanged
     * uses it to recolor only when the offset crosses the threshold, not on every scroll event.
     */
    private boolean titleLight = true;

    @Override
    protected String getPageName() {
        return "MedalDownload";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Analytics.getInstance().trackPage(getPageName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medal);
        initAppBar(R.id.activity_medal_appbar, DrawableUtils.getTintedDrawableById(R.drawable.icon_72_goback, R.color.color_43), "下载", null, null, null, null);
        appBarTitle.setTextColor(getResources().getColor(R.color.color_8));
        appBarTextBtn.setVisibility(View.GONE);
        // Alpha 0 makes the base app bar transparent, so the header image behind it stays visible.
        super.appBar.setBackgroundColor(Color.argb(0, 255, 255, 255));
        appBarIcon.setOnClickListener(backClickListener);
        appBar = (AppBarLayout) findViewById(R.id.appbarlayout);
        titleGroup = findViewById(R.id.medal_title_group);
        titleBg = (ImageView) findViewById(R.id.title_bg);
        titleBg.setImageResource(R.drawable.shape_user_download_bg);
        medalIcon = (SimpleDraweeView) titleGroup.findViewById(R.id.medal);
        achievementText = (TextView) titleGroup.findViewById(R.id.achievement);
        achievementNextText = (TextView) titleGroup.findViewById(R.id.achievement_next);
        introText = (TextView) findViewById(R.id.intro);
        loadingView = (LoadingView) findViewById(R.id.loading_view);
        loadingView.setOnLoadListener(this);
        emptyView = (KzBlankView) findViewById(R.id.empty);
        emptyView.setImageDrawableId(R.drawable.blankpage04);
        emptyView.setText("暂无游戏");
        introText.setText("已拥有的游戏");
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        adapter = new GameListAdapter();
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        LoadMoreScrollListener scrollListener = new LoadMoreScrollListener(layoutManager, this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(scrollListener);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        games = new ArrayList<>();
        gameIds = new HashSet<>();
        // The header offset drives the title recoloring in onOffsetChanged.
        appBar.addOnOffsetChangedListener(this);
        // 注册Manager事件
        GameDataManager.getInstance().addListener(200, this);
        GameDataManager.getInstance().addListener(69, this);
        // The ratings loaded here are what bindGame reads through getGameRating to decide whether
        // each row's rate button shows.
        GameDataManager.getInstance().loadGameRatings(0, 10);
        GameDataManager.getInstance().requestMedals();
        // The success path stops this spinner. The error path hands it to RequestErrorAction.
        loadingView.startLoading();
        loadDownloads();     // 加载已下载游戏第一页
        refreshView();  // 刷新UI
    }

    /**
     * As a field initializer, this runs when the activity is constructed, so it is already set
     * when onCreate attaches it to the back icon.
     */
    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == appBarIcon) {
                onBackPressed();
            }
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        // Rebinding every row re-reads each game's rating, so rate buttons reflect ratings given
        // on other screens.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        GameDataManager.getInstance().removeListener(this);
    }

    /**
     * Requests 20 games of page `page`. The request runs on the io scheduler and the result is
     * delivered on the main thread, so the callbacks can touch views directly.
     */
    public void loadDownloads() {
        ApiService.getInstance().api.getMyDownloads(
                20, page, 0)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ListResponse<Game>>() {
                    @Override
                    public void call(ListResponse<Game> gameListResponse) {
                        onResponse(gameListResponse);
                    }

                    public void onResponse(ListResponse<Game> rsp) {
                        // The response can arrive after the activity is gone; returning here
                        // avoids updating destroyed views.
                        if (isDestroyed()) {
                            return;
                        }
                        hasLoaded = true;
                        rsp.isFinish();
                        List<Game> list = rsp.data;
                        // A first-page response, whether the initial load or a reload with page
                        // still 0, rebuilds both collections from scratch.
                        if (page == 0) { // 第一页
                            games.clear();
                            gameIds.clear();
                        }
                        // A game whose id is already in gameIds is skipped, which keeps the list
                        // and the set in step.
                        for (Game g : list) {
                            if (!gameIds.contains(g.id)) {
                                games.add(g);
                                gameIds.add(g.id);
                            }
                        }
                        // Without pagination data, `page` keeps its value, so the next load-more
                        // requests the same page again. The id check above then keeps its games
                        // from being added twice.
                        if (rsp.meta != null && rsp.meta.pagination != null) {
                            page = rsp.meta.pagination.next;
                        }
                        loadingView.stopLoading();
                        refreshView();
                    }
                }, new RequestErrorAction(this, loadingView) {
                    @Override
                    public void onError() {
                        // On failure the list is re-rendered as it is; because hasLoaded is
                        // unchanged, a failed first load does not show the empty view.
                        if (!isDestroyed()) {
                            refreshView();
                        }
                    }
                });
    }

    /**
     * Among medals of type "download_num", `current` is the highest-level one whose threshold is
     * at or below the user's count, and `next` is the lowest-level one still above it. Example:
     * with count 7 and levels 1, 2 and 3 at thresholds 5, 10 and 20, current is level 1 and next
     * is level 2 (10). With no signed-in user, nothing changes. With no earned medal, the icon is
     * left as it was.
     */
    private void updateMedalProgress(List<MedalInfo> medals) {
        MedalInfo current = null;
        MedalInfo next = null;
        int downloadCount = 0;
        if (AccountManager.getCurrentUser() != null) {
            downloadCount = AccountManager.getCurrentUser().download_num;
            for (MedalInfo medal : medals) {
                if (medal.type.equals("download_num")) {
                    if (medal.threshold > downloadCount && (next == null || medal.level < next.level)) {
                        next = medal;
                    }
                    if (medal.threshold <= downloadCount && (current == null || medal.level > current.level)) {
                        current = medal;
                    }
                }
            }
            if (current != null) {
                ImageLoader.load(medalIcon, current.iconUrl);
            }
            if (next != null) {
                // Not set once every download medal is earned, so the text from the layout stays.
                achievementNextText.setText(String.format("下一级勋章：累计体验%d款游戏", next.threshold));
            }
            achievementText.setText(String.format("累计体验%d款游戏", AccountManager.getCurrentUser().download_num));
        }
    }

    private void refreshView() {
        if (adapter != null) {
            adapter.setGames(games);
        }
        // The empty page appears only after a successful load returned no games. Before that, the
        // empty RecyclerView stays visible under the loading view.
        if (games == null || (games.isEmpty() && hasLoaded)) {
            // 显示空页面
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onLoad() {
        loadDownloads();
    }

    @Override
    public void onResultWithData(int reqId, Object data, Bundle args) {
        if (reqId == 200) {
            updateMedalProgress((List<MedalInfo>) data);
        }
        if (reqId == 69) {
            // Re-rendering rebinds every row, so rate buttons pick up whatever GameDataManager now
            // reports.
            refreshView();
        }
    }

    @Override
    public void onResult2(int reqId, Bundle args) {
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
        if (i < -150 && titleLight) {
            titleLight = false;
            appBarIcon.setImageDrawable(DrawableUtils.getTintedDrawableById(R.drawable.icon_72_goback, R.color.color_41));
            appBarTitle.setTextColor(getResources().getColor(R.color.color_1));
        }
        if (i >= -150 && !titleLight) {
            titleLight = true;
            appBarIcon.setImageDrawable(DrawableUtils.getTintedDrawableById(R.drawable.icon_72_goback, R.color.color_43));
            appBarTitle.setTextColor(getResources().getColor(R.color.color_8));
        }
    }

    @Override
    public void onLoadMore() {
        loadDownloads();
    }


    /**
     * Renders the activity's game list. Every row uses the same layout and holder type, so
     * viewType is ignored.
     */
    public static class GameListAdapter extends RecyclerView.Adapter {
        Context context;

        private List<Game> games;

        /**
         * Keeps the caller's list object and redraws all rows, so later changes to that list show
         * on the next notify.
         */
        public void setGames(List<Game> games) {
            this.games = games;
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindGame((GameItemHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            // Reports zero rows until setGames is first called.
            return games == null ? 0 : games.size();
        }

        public GameItemHolder createItemHolder(ViewGroup parent, int viewType) {
            // Taken from the parent on each holder creation; the holder later casts this context
            // to BaseActivity.
            context = parent.getContext();
            View view = View.inflate(context, R.layout.new_game_manager_item, null);
            return new GameItemHolder(view);
        }

        /**
         * Each row's Game is stored as the tag of both clickable views, so the click listener and
         * onRated find it without a position lookup.
         */
        public void bindGame(GameItemHolder holder, int position) {
            Game game = games.get(position);
            if (game != null) {
                holder.nameText.setText(game.getName());
                ImageLoader.load(holder.iconView, game.GetIconURI());
                holder.statusText.setText(DimenUtil.formatTags(game.GetTags()));
                holder.rateButton.setTag(game);
                holder.relatedGameLayout.setTag(game);
                // The rate button is hidden once the game has a positive exact rating. With no
                // signed-in user, its visibility is left as the recycled row had it.
                if (AccountManager.getCurrentUser() != null) {
                    QualifyResult task = GameDataManager.getInstance().getGameRating(game.id);
                    if (task != null && task.exactRate > 0) {
                        holder.rateButton.setVisibility(View.GONE);
                    } else {
                        holder.rateButton.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                // Clears a recycled row when the list holds a null entry at this position.
                holder.nameText.setText(null);
                ImageLoader.load(holder.iconView, null);
                holder.statusText.setText(null);
            }
        }
    }

    /**
     * Row holder for a layout shared with a download-manager row. This screen hides the group
     * header, tag, download progress, delete and cloud parts. It also receives rating callbacks
     * from GameOptionsDialog.
     */
    public static class GameItemHolder extends RecyclerView.ViewHolder implements GameOptionsDialog.OptionsListener {
        BaseActivity activity;
        KzTextView groupTitleText;
        View groupTitleLayout;
        View clearAllButton;
        View relatedGameLayout;
        KzTextView nameText;
        SimpleDraweeView iconView;
        TextView tagText;
        ImageView downloadIcon;
        TextView statusText;
        View downloadGroup;
        TextView sizeText;
        TextView speedText;
        ProgressBar progressBar;
        ImageView deleteButton;
        Button cloudButton;
        View divider;
        ImageView rateButton;


        public GameItemHolder(View itemView) {
            super(itemView);

            // Works only while rows are inflated with a BaseActivity context, as the adapter does
            // with the parent's context.
            activity = (BaseActivity) itemView.getContext();

            relatedGameLayout = itemView.findViewById(R.id.related_game_layout);
            relatedGameLayout.setOnClickListener(itemClickListener);
            groupTitleText = (KzTextView) itemView.findViewById(R.id.gamemanager_item_group_title_text);
            groupTitleLayout = itemView.findViewById(R.id.gamemanager_item_group_title);
            groupTitleLayout.setVisibility(View.GONE);
            clearAllButton = itemView.findViewById(R.id.gamemanager_item_group_clear_all);
            nameText = (KzTextView) itemView.findViewById(R.id.gamemanager_item_name);
            iconView = (SimpleDraweeView) itemView.findViewById(R.id.gamemanager_item_img);
            tagText = (TextView) itemView.findViewById(R.id.gamemanager_item_tag);
            tagText.setVisibility(View.GONE);
            downloadIcon = (ImageView) itemView.findViewById(R.id.gamemanager_item_download_img);
            downloadIcon.setVisibility(View.GONE);
            statusText = (TextView) itemView.findViewById(R.id.gamemanager_item_status);
            statusText.setTypeface(AppContext.getInstance().defaultFont);
            downloadGroup = itemView.findViewById(R.id.gamemanager_item_download_group);
            downloadGroup.setVisibility(View.GONE);
            sizeText = (TextView) itemView.findViewById(R.id.gamemanager_item_download_size);
            speedText = (TextView) itemView.findViewById(R.id.gamemanager_item_download_speed);
            progressBar = (ProgressBar) itemView.findViewById(R.id.gamemanager_item_download_progress);
            deleteButton = (ImageView) itemView.findViewById(R.id.gamemanager_item_delete);
            deleteButton.setVisibility(View.GONE);
            cloudButton = (Button) itemView.findViewById(R.id.gamemanager_item_cloud);
            cloudButton.setVisibility(View.GONE);
            divider = itemView.findViewById(R.id.gamemanager_item_divider);
            rateButton = (ImageView) itemView.findViewById(R.id.gamemanager_item_rate);
            rateButton.setOnClickListener(itemClickListener);
        }

        @Override
        public void onRated(Game g) {
            if (g == rateButton.getTag()) {
                rateButton.setVisibility(View.INVISIBLE);
            }
        }

        /**
         * Java runs field initializers after super(itemView) and before the constructor body, so
         * this listener already exists when the constructor attaches it.
         */
        private View.OnClickListener itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (view == rateButton) {
                    Game game = (Game) rateButton.getTag();
                    if (game == null) {
                        return;
                    }
                    // The holder passes itself as the dialog's listener, so a rating made there
                    // comes back through onRated.
                    GameOptionsDialog dialog = new GameOptionsDialog(activity, game, GameItemHolder.this);
                    dialog.create().show();
                }
                if (view == relatedGameLayout) {
                    Game game = (Game) view.getTag();
                    // Detail opens only for games whose canDetail returns true; other taps do
                    // nothing.
                    if (game != null && game.canDetail()) {
                        GameDetailActivity.start((Activity) view.getContext(), game.id, false, null);
                    }
                }
            }
        };
    }

}
