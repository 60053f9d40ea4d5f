/*
 * Shows the user's game downloads in one list with an active section and a history section, a
 * sticky section header, and a collapsible panel of download error messages. loadDownloads fetches
 * server pages of past downloads into games and gameIds. refreshList then merges them with the
 * games GameDataManager tracks locally: games in an active status move out of history into
 * visibleGames, and both lists go to DownloadListAdapter. Download and update notifications are
 * posted to uiHandler, which redraws the list, header and blank view.
 * DownloadManager.statusSubject feeds errorMessages, which updateErrorGroup and ErrorAdapter
 * render.
 */
package com.netease.gamecenter.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.gamecenter.R;
import com.netease.gamecenter.api.ApiService;
import com.netease.gamecenter.api.ListResponse;
import com.netease.gamecenter.data.Game;
import com.netease.ypw.android.business.data.dto.Request;
import com.netease.gamecenter.view.KzBlankView;
import com.netease.gamecenter.view.StarRatingBar;
import com.netease.gamecenter.view.XListView;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import retrofit.HttpException;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Actions;
import rx.schedulers.Schedulers;

import unnamed.CallbackHub;
import unnamed.NetworkUtils;
import unnamed.NavIcons;
import unnamed.CollectionUtils;
import unnamed.Logger2;
import unnamed.GameDownloadController;
import unnamed.ToastUtils;
import unnamed.DownloadListAdapter;
import unnamed.ApiErrorAction;
import unnamed.CommentRating;
import unnamed.GameDataManager;
import unnamed.QualifyResult;
import unnamed.DownloadManager;

public class GameManagerActivity extends SecondaryBaseActivity implements XListView.XListViewListener, GameDataManager.DataListener {

    private XListView listView;
    private ImageView backButton;
    private View titleBar;
    private TextView titleText;
    private View clearAllButton;
    private AlertDialog ratingDialog;
    private View errorGroup;
    private ListView errorListView;
    private ErrorAdapter errorAdapter;
    private TextView errorButton;
    private DownloadListAdapter downloadAdapter;
    /**
     * When true the error panel lists up to 5 messages instead of 2; set by the error button and
     * reset when messages are cleared.
     */
    private boolean errorExpanded = false;
    /**
     * True means the error button clears the messages, false means it expands the panel;
     * recomputed by updateErrorGroup on every redraw.
     */
    private boolean errorClearMode = true;

    /**
     * Server download history accumulated page by page; gameIds holds the same ids so a game
     * repeated across pages is added only once.
     */
    public List<Game> games;
    private HashSet<Integer> gameIds;
    /**
     * Paging offset for the next getMyDownloads call; while it is 0 the next response replaces
     * games and gameIds instead of appending.
     */
    private int offset = 0;

    /**
     * Only while this is true can an empty adapter show the blank view in place of the list; both
     * response handlers set it to true.
     */
    private boolean loaded = true;

    /**
     * Held softly, so updateEmptyView checks get() each time and does nothing once the view has
     * been cleared.
     */
    private SoftReference<KzBlankView> blankViewRef;

    private List<String> errorMessages = new ArrayList<>();

    /**
     * Rebuilt from scratch by every refreshList and handed to the adapter as its download rows;
     * hiddenGames becomes the history rows.
     */
    private ArrayList<Game> visibleGames;
    private ArrayList<Game> hiddenGames;

    @Override
    protected String getPageName() {
        return "DownloadManager";
    }

    /**
     * Fired by GameDataManager when downloads change; it only posts to uiHandler, so the redraw
     * runs in handleMessage rather than inside the notification.
     */
    private CallbackHub.Listener refreshListener = new CallbackHub.Listener() {
        @Override
        public void onNotify() {
            uiHandler.sendEmptyMessage(0);
        }
    };

    /**
     * Fired on update notifications and handled the same way as refreshListener, through the same
     * empty message.
     */
    private CallbackHub.Listener installListener = new CallbackHub.Listener() {
        @Override
        public void onNotify() {
            uiHandler.sendEmptyMessage(0);
        }
    };

    /**
     * Ignores the message contents: every message, from either listener, triggers a full rebuild,
     * a header update and a blank-view update.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            refreshList();
            updateTitle();
            updateEmptyView();
        }
    };

    /**
     * With an empty adapter and loaded true, the blank view is shown and the list hidden. In every
     * other case the list is shown and the blank view hidden.
     */
    private void updateEmptyView() {
        if (blankViewRef != null && blankViewRef.get() != null) {
            if (downloadAdapter == null || downloadAdapter.getCount() <= 0) {
                if (loaded) {
                    blankViewRef.get().setVisibility(View.VISIBLE);
                    listView.setVisibility(View.INVISIBLE);
                } else {
                    blankViewRef.get().setVisibility(View.INVISIBLE);
                    listView.setVisibility(View.VISIBLE);
                }
            } else {
                blankViewRef.get().setVisibility(View.INVISIBLE);
                listView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The error panel is reset before the lists are built. The three calls at the end draw
     * GameDataManager's local state before the first server page arrives.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String managerTitle = getResources().getString(R.string.download_manager_title);
        setContentView(R.layout.activity_gamemanagerment);
        initAppBar(R.id.activity_gamemanager_appbar,
                NavIcons.tint(R.drawable.icon_72_goback, R.color.ColorIconSecondary),
                managerTitle,
                null,
                null,
                null,
                "报告错误");

        backButton = appBarIcon;

        listView = (XListView) findViewById(R.id.activity_gamemanager_listview);
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);

        int width = CollectionUtils.getScreenWidth() - getResources().getDimensionPixelSize(R.dimen.message_item_delete_width);

        titleText = (TextView) findViewById(R.id.activity_gamemanager_title_text);
        titleBar = findViewById(R.id.activity_gamemanager_title);
        clearAllButton = findViewById(R.id.activity_gamemanager_clear_all);

        errorGroup = findViewById(R.id.activity_gamemanager_error_group);
        errorListView = (ListView) findViewById(R.id.error_listview);
        errorButton = (TextView) findViewById(R.id.error_btn);
        errorAdapter = new ErrorAdapter();
        errorListView.setAdapter(errorAdapter);
        // In clear mode the button clears DownloadManager's messages and collapses the panel.
        // Otherwise it only expands the panel so up to 5 messages show.
        errorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (errorClearMode) {
                    DownloadManager.getInstance().clearMessages();
                    errorExpanded = false;
                } else {
                    errorExpanded = true;
                }
                updateErrorGroup();
            }
        });
        // Bound to the activity lifecycle and delivered on the main thread. Each emission replaces
        // errorMessages with the emitted list rather than merging it.
        DownloadManager.getInstance().statusSubject.subscribeOn(AndroidSchedulers.mainThread())
                .unsubscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread())
                .compose(this.<List<String>>bindToLifecycle())
                .subscribe(new Action1<List<String>>() {
                    @Override
                    public void call(List<String> strings) {
                        handleErrors(strings);
                    }

                    public void handleErrors(List<String> errors) {
                        errorMessages = errors;
                        updateErrorGroup();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        handleError(throwable);
                    }

                    public void handleError(Throwable error) {

                    }
                });
        // Drops messages left over from earlier sessions, then draws the panel from the current
        // errorMessages.
        DownloadManager.getInstance().clearMessages();
        updateErrorGroup();
        blankViewRef = new SoftReference<>((KzBlankView) findViewById(R.id.gamemanager_bg));
        visibleGames = new ArrayList<Game>();
        hiddenGames = new ArrayList<Game>();
        games = new ArrayList<>();
        gameIds = new HashSet<>();
        downloadAdapter = new DownloadListAdapter(this, listView);
        listView.setAdapter(downloadAdapter);

        listView.setOnScrollListener(new ScrollListener());

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The app-bar text button shows a success toast only when NetworkUtils reports a
        // connection, and a network error toast otherwise.
        appBarTextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.isConnected(GameManagerActivity.this)) {
                    ToastUtils.showSuccess(GameManagerActivity.this, "已反馈给小编");
                } else {
                    ToastUtils.showError(GameManagerActivity.this, getString(R.string.error_network_connect));
                }
            }
        });

        // Empties the history locally, then sends every id in gameIds to deleteMyDownload on the
        // io scheduler. The response is ignored and failures go to ApiErrorAction.
        clearAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hiddenGames.clear();
                // refreshList rebuilds the history from games, so the cleared rows must go there too.
                games.clear();
                downloadAdapter.setDownloadGames(visibleGames);
                downloadAdapter.setHistoryGames(hiddenGames);
                downloadAdapter.notifyDataSetChanged();
                Request request = new Request();
                request.addProperties("gids", new ArrayList<>(gameIds));
                ApiService.getInstance().api.deleteMyDownload(request).subscribeOn(Schedulers.io()).subscribe(Actions.empty(), new ApiErrorAction());
                refreshAll();
            }
        });

        // Each registration here is paired with a removal in onDestroy, so the GameDataManager
        // singleton stops holding this activity.
        GameDataManager.getInstance().addDownloadObserver(refreshListener);
        GameDataManager.getInstance().addUpdateObserver(installListener);
        // Results are filtered in onResultWithData by the same type value, 69.
        GameDataManager.getInstance().addListener(69, this);

        // offset is still 0 here, so the response fills games from scratch.
        requestFirstPage();

        updateTitle();
        refreshList();
        updateEmptyView();
    }

    /**
     * Asks for 20 entries starting at offset, running on the io scheduler and delivering on the
     * main thread. The subscription is not lifecycle-bound, so both handlers check isDestroyed
     * first.
     */
    public void loadDownloads() {
        ApiService.getInstance().api.getMyDownloads(20, offset, 1).subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ListResponse<Game>>() {
                    @Override
                    public void call(ListResponse<Game> gameListResponse) {
                        handleDownloads(gameListResponse);
                    }

                    public void handleDownloads(ListResponse<Game> response) {
                        if (isDestroyed()) {
                            return;
                        }
                        loaded = true;
                        boolean finish = response.isFinish();
                        List<Game> data = response.data;
                        // The first page replaces earlier results. For example, a reload from
                        // offset 0 drops games collected from later pages.
                        if (offset == 0) {
                            games.clear();
                            gameIds.clear();
                        }
                        // A game whose id is already in gameIds is skipped, so overlapping pages
                        // do not produce duplicate history rows.
                        for (Game game : data) {
                            if (!gameIds.contains(game.id)) {
                                games.add(game);
                                gameIds.add(game.id);
                            }
                        }

                        // offset advances only when the response carries paging metadata. Without
                        // it the next onLoadMore asks for the same page again, and the id check
                        // drops the repeats.
                        if (response.meta != null && response.meta.paging != null) {
                            offset = response.meta.paging.nextOffset;
                        }
                        // Tells XListView whether more pages exist, which controls further
                        // onLoadMore calls.
                        listView.setFinish(finish);
                        refreshList();
                        updateTitle();
                        updateEmptyView();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        handleError(throwable);
                    }

                    // On failure loaded is still set, so an empty list can show the blank view,
                    // and the screen is redrawn from the games already collected.
                    public void handleError(Throwable error) {
                        if (isDestroyed()) {
                            return;
                        }
                        loaded = true;
                        if (error instanceof HttpException) {
                            ((HttpException) error).code();
                        }
                        refreshList();
                        updateTitle();
                        updateEmptyView();
                    }
                });

    }

    /**
     * Releases the adapter and unregisters from the singleton after the base class has run its own
     * teardown.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        downloadAdapter.release();
        GameDataManager.getInstance().removeDownloadObserver(refreshListener);
        GameDataManager.getInstance().removeUpdateObserver(installListener);
        GameDataManager.getInstance().removeListener(this);
    }

    /**
     * Every server game starts out as history. Each local game in one of the listed statuses is
     * added to its group and removed from history by equals. For example, server games [A, B] with
     * A downloading locally gives visibleGames [A] and hiddenGames [B]. Local games with other
     * statuses appear in neither list unless the server also returned them.
     */
    public void refreshList() {
        Logger2.debug("update List");

        visibleGames.clear();
        hiddenGames.clear();
        hiddenGames.addAll(this.games);

        ArrayList<Game> downloading = new ArrayList<Game>();
        ArrayList<Game> done = new ArrayList<Game>();
        ArrayList<Game> pause = new ArrayList<Game>();

        // This local shadows the field. From here on, games means GameDataManager's list, while
        // the field was read into hiddenGames above.
        ArrayList<Game> games = GameDataManager.getInstance().getAllGames();

        // group by state so the list shows downloading, then done, then paused games
        for (int i = 0; i < games.size(); ++i) {
            Game game = games.get(i);
            switch (GameDownloadController.gameStatusCode(game)) {
                case 4:
                case 5:
                case 7:
                case 8:
                case 18:
                    downloading.add(game);
                    hiddenGames.remove(game);
                    break;
                case 3:
                case 11:
                case 13:
                    done.add(game);
                    hiddenGames.remove(game);
                    break;
                case 6:
                    pause.add(game);
                    hiddenGames.remove(game);
                    break;
            }
        }

        visibleGames.addAll(downloading);
        visibleGames.addAll(done);
        visibleGames.addAll(pause);

        downloadAdapter.setDownloadGames(visibleGames);
        downloadAdapter.setHistoryGames(hiddenGames);
        downloadAdapter.notifyDataSetChanged();
        // Runs after visibleGames is rebuilt because it scans that list.
        updateClearButton();
    }

    /**
     * Also loads the first 10 game ratings before requesting the first download page.
     */
    private void requestFirstPage() {
        GameDataManager.getInstance().loadGameRatings(0, 10);
        loadDownloads();
    }

    /**
     * Adapter positions below downloadCount are download rows. For example, with downloadCount 3
     * and first visible position 3, the header reads as history and shows the clear button. At
     * position 2 it reads as the download list and hides the button with INVISIBLE, so its layout
     * space is kept.
     */
    public void updateTitle() {
        int firstVisibleItem = listView.getFirstVisiblePosition();
        if (titleBar != null) {
            if (downloadAdapter == null) {
                titleBar.setVisibility(View.GONE);
            } else if (downloadAdapter.downloadCount == 0 && downloadAdapter.historyCount == 0) {
                titleBar.setVisibility(View.GONE);
            } else if (downloadAdapter.downloadCount <= firstVisibleItem) {
                titleBar.setVisibility(View.VISIBLE);
                titleText.setText("历史下载");
                clearAllButton.setVisibility(View.VISIBLE);
            } else {
                titleBar.setVisibility(View.VISIBLE);
                titleText.setText("下载列表");
                clearAllButton.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onRefresh() {

    }

    /**
     * Continues from the offset stored by the previous response.
     */
    @Override
    public void onLoadMore() {
        loadDownloads();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    public void refreshAll() {
        updateEmptyView();
        updateTitle();
    }


    /**
     * Only the type registered in onCreate causes a redraw; ratings loaded by GameDataManager show
     * up through the adapter.
     */
    @Override
    public void onResultWithData(int type, Object object, Bundle param) {
        if (type == 69) {
            downloadAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResult2(int type, Bundle param) {
    }

    /**
     * lastFirstVisible keeps updateTitle from running on every scroll frame. The header is
     * recomputed, and its offset reset, only when the first visible row changes.
     */
    class ScrollListener implements AbsListView.OnScrollListener {
        public int lastFirstVisible = 0;

        int pendingOffset = 0;

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (downloadAdapter.downloadCount != 0 || downloadAdapter.historyCount != 0) {
                if (firstVisibleItem != lastFirstVisible) {
                    titleBar.setTranslationY(0);
                    updateTitle();
                    lastFirstVisible = firstVisibleItem;
                }
                // push the sticky header up while the last download row scrolls away
                if (firstVisibleItem + 1 == downloadAdapter.downloadCount && downloadAdapter.historyCount != 0) {
                    // Slides the header up by the amount the last download row's bottom has passed
                    // under it. For example, a header 60 px tall and a row bottom at 20 gives
                    // translationY -40.
                    View firstChild = listView.getChildAt(0);
                    if (firstChild != null) {
                        int headerHeight = titleBar.getHeight();
                        int bottom = firstChild.getBottom();
                        if (bottom < headerHeight) {
                            titleBar.setTranslationY(bottom - headerHeight);
                        } else {
                            titleBar.setTranslationY(0);
                        }
                    }
                }
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }
    }

    /**
     * Shows at most 2 messages when collapsed and 5 when expanded. For example, 4 messages
     * collapsed show 2, and expanded show all 4.
     */
    class ErrorAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            int limit = errorExpanded ? 5 : 2;
            return errorMessages.size() <= limit ? errorMessages.size() : limit;
        }

        @Override
        public Object getItem(int position) {
            return errorMessages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View itemView;
            ErrorViewHolder holder;
            // Recycled rows reuse the ErrorViewHolder stored in the view tag instead of searching
            // the layout again.
            if (convertView == null) {
                itemView = View.inflate(GameManagerActivity.this, R.layout.item_download_error, null);
                holder = new ErrorViewHolder();
                holder.errorInfo = (TextView) itemView.findViewById(R.id.error_info);
                itemView.setTag(holder);
            } else {
                itemView = convertView;
                holder = (ErrorViewHolder) itemView.getTag();
            }

            holder.errorInfo.setText(errorMessages.get(position));

            return itemView;
        }
    }

    public static class ErrorViewHolder {
        TextView errorInfo;
    }

    /**
     * ratingScore holds the last value from ratingBarListener, and submitListener sends it with
     * the comment.
     */
    private RatingViews ratingViews;
    private int ratingScore = 0;

    private String comment = null;
    private Game selectedGame = null;

    private void setRatingText(int score) {
        ratingViews.ratingScoreText.setText(CollectionUtils.formatScore(score));
    }

    /**
     * Clear mode applies when the panel is expanded or holds 2 or fewer messages. For example, 3
     * messages collapsed give "更多". Pressing it expands the panel, which switches the button to
     * "清空".
     */
    private void updateErrorGroup() {
        if (errorMessages.isEmpty()) {
            errorGroup.setVisibility(View.GONE);
        } else {
            errorGroup.setVisibility(View.VISIBLE);
        }
        if (errorExpanded || errorMessages.size() <= 2) {
            errorClearMode = true;
        } else {
            errorClearMode = false;
        }
        if (errorClearMode) {
            errorButton.setText("清空");
        } else {
            errorButton.setText("更多");
        }
        errorAdapter.notifyDataSetChanged();
    }

    class RatingViews {
        private TextView ratingScoreText;
        private EditText commentInput;
        private TextView submitButton;
        private TextView hintText;
    }

    /**
     * The game to rate comes from the clicked view's tag, and the comment from the input if rating
     * views exist. The dialog is dismissed right after subscribing, without waiting for the
     * result.
     */
    private View.OnClickListener submitListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (ratingViews != null) {
                comment = ratingViews.commentInput.getText().toString();
            }
            selectedGame = (Game) v.getTag();
            Observable<QualifyResult> observable = ApiService.getInstance().api.addGameRating
                    (selectedGame.id, new CommentRating(comment, ratingScore));
            if (observable != null) {
                observable.subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread()).compose(GameManagerActivity.this.<QualifyResult>bindToLifecycle())
                        .subscribe(new Action1<QualifyResult>() {
                            @Override
                            public void call(QualifyResult rating) {
                                handleRating(rating);
                            }

                            // On success the score is stored in GameDataManager as a local rating,
                            // so the adapter can show it on redraw.
                            public void handleRating(QualifyResult rating) {
                                if (selectedGame != null) {
                                    GameDataManager.getInstance().putGameRating(selectedGame.id, new QualifyResult(selectedGame.id, true, ratingScore));
                                }
                                downloadAdapter.notifyDataSetChanged();
                                ToastUtils.showSuccess(GameManagerActivity.this, getResources().getString(R.string.alert_success_comment));
                            }
                        }, new ApiErrorAction() {
                            @Override
                            public void onError(int error) {
                                super.onError(error);
                                ToastUtils.showError(GameManagerActivity.this, getResources().getString(R.string.alert_error_request));
                            }
                        });
                ratingDialog.dismiss();
            }
        }
    };

    /**
     * A positive score hides the hint and enables submit. A score of 0 is stored but leaves both
     * views as they were.
     */
    private StarRatingBar.OnRatingListener ratingBarListener = new StarRatingBar.OnRatingListener() {
        @Override
        public void onRate(int score) {
            ratingScore = score;
            setRatingText(score);
            if (score > 0) {
                ratingViews.hintText.setVisibility(View.GONE);
                ratingViews.submitButton.setEnabled(true);
            }
        }
    };

    /**
     * Despite its name, this toggles the app-bar text button: it is visible only when some visible
     * game has download status 8 or 5.
     */
    public void updateClearButton() {
        boolean hasError = false;

        for (Game game : visibleGames) {
            if (game.mDataStatus.getDownloadStatus() == 8 ||
                    game.mDataStatus.getDownloadStatus() == 5) {
                hasError = true;
                break;
            }
        }

        if (hasError) {
            appBarTextBtn.setVisibility(View.VISIBLE);
        } else {
            appBarTextBtn.setVisibility(View.GONE);
        }

    }
}
