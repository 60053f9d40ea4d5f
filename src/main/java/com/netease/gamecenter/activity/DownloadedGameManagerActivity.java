/*
 * Builds the downloaded-games screen: refreshList sorts every game from GameDataManager into
 * downloaded, possibly invalid and updatable groups by download status code and hands the result
 * to DownloadedGameAdapter. GameDataManager and ApkManager notify through listeners that post to a
 * Handler, which rebuilds the list and the empty state. A separate panel shows download error
 * messages emitted by DownloadManager.statusSubject, collapsed to two or expanded to five, with
 * one button that either expands the panel or clears the messages. The app bar's report button is
 * visible only while a listed game has download status 8 or 5.
 */
package com.netease.gamecenter.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.gamecenter.R;
import com.netease.gamecenter.data.Game;
import com.netease.ypw.android.business.activity.SecondaryBaseActivity;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

import unnamed.ApkManager;
import unnamed.CallbackHub;
import unnamed.DownloadManager;
import unnamed.DownloadedGameAdapter;
import unnamed.DrawableUtils;
import unnamed.GameDataManager;
import unnamed.GameDownloadController;
import unnamed.LogManager;
import unnamed.NetworkUtils2;
import unnamed.NotificationPopup;

public class DownloadedGameManagerActivity extends SecondaryBaseActivity {

    public List<Game> games;
    /**
     * Whether the error panel shows up to five messages instead of two.
     */
    private boolean expanded = false;
    /**
     * Chooses the error button's action: true clears messages, false expands the panel;
     * updateErrorView recomputes it after every change.
     */
    private boolean clearMode = true;

    private RecyclerView gameList;

    private DownloadedGameAdapter gameAdapter;
    /**
     * Latest message list from statusSubject; ErrorAdapter and updateErrorView read it, and each
     * emission replaces it as a whole.
     */
    private List<String> errorInfos = new ArrayList<>();
    private ErrorAdapter errorAdapter = new ErrorAdapter();
    private View emptyView;
    private View errorGroup;
    private TextView errorButton;

    @Override
    public String getScreenName() {
        return "download_manage";
    }

    /**
     * Exactly one of emptyView and gameList is visible; a null adapter or zero items counts as
     * empty, and INVISIBLE keeps the hidden view's layout space.
     */
    private void updateEmptyView() {
        if (gameAdapter != null && gameAdapter.getItemCount() > 0) {
            emptyView.setVisibility(View.INVISIBLE);
            gameList.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            gameList.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_downloaded_game_manager);

        String title = getResources().getString(R.string.download_manager_title);
        initAppBar(
                R.id.appbar,
                DrawableUtils.getTintedDrawableById(R.drawable.icon_72_goback, R.color.ColorIconSecondary),
                title, null, null, null, "报告错误"
        );

        appBarLine.setVisibility(View.GONE);
        appBarIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        //初始化error view
        errorGroup = findViewById(R.id.activity_gamemanager_error_group);
        ListView errorList = (ListView) findViewById(R.id.error_listview);
        errorButton = (TextView) findViewById(R.id.error_btn);
        errorList.setAdapter(errorAdapter);
        // In clear mode the button clears DownloadManager's messages and collapses the panel;
        // otherwise it expands the panel, and updateErrorView then switches the button to clear
        // mode.
        errorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clearMode) {
                    DownloadManager.getInstance().clearMessages();
                    expanded = false;
                } else {
                    expanded = true;
                }
                updateErrorView();
            }
        });

        // errorGroup and errorButton are assigned above because every emitted list goes through
        // updateErrorView, which uses them; errors from the subject are ignored.
        DownloadManager.getInstance().statusSubject
                .subscribeOn(AndroidSchedulers.mainThread())
                .unsubscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(DownloadedGameManagerActivity.this.<List<String>>bindToLifecycle())
                .subscribe(new Action1<List<String>>() {
                    @Override
                    public void call(List<String> strings) {
                        handleErrorInfos(strings);
                    }

                    public void handleErrorInfos(List<String> errorInfos) {
                        DownloadedGameManagerActivity.this.errorInfos = errorInfos;
                        updateErrorView();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        handleError(throwable);
                    }

                    public void handleError(Throwable e) {

                    }
                });
        // Clears messages left from earlier downloads, then renders the panel from the current
        // errorInfos.
        DownloadManager.getInstance().clearMessages();
        updateErrorView();

        // emptyView and gameList must be set before refreshList and updateEmptyView run below.
        emptyView = findViewById(R.id.empty);
        games = new ArrayList<>();
        gameList = (RecyclerView) findViewById(R.id.activity_gamemanager_listview);
        gameList.setLayoutManager(new LinearLayoutManager(this));
        gameAdapter = new DownloadedGameAdapter(this);
        gameList.setAdapter(gameAdapter);

        // The report button only gives feedback: a confirmation when the network is available, an
        // error notification otherwise.
        appBarTextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils2.isNetworkAvailable()) {
                    NotificationPopup.showNotification(DownloadedGameManagerActivity.this, "已反馈给小编");
                } else {
                    NotificationPopup.showError(DownloadedGameManagerActivity.this, getString(R.string.error_network_connect));
                }
            }
        });

        // Both listeners stay registered until onDestroy; until then any change in games or apk
        // tasks triggers a rebuild.
        GameDataManager.getInstance().addFavoriteObserver(gameListener);
        ApkManager.getInstance().addListener(taskListener);
        refreshList();
        updateEmptyView();
    }

    /**
     * Created during field initialization, so it uses the Looper of the thread that builds the
     * activity; each posted message rebuilds the list and empty state there, whatever thread
     * onNotify ran on.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            refreshList();
            updateEmptyView();
        }
    };

    private CallbackHub.Listener gameListener = new CallbackHub.Listener() {
        @Override
        public void onNotify() {
            handler.sendEmptyMessage(0);
        }
    };

    private CallbackHub.Listener taskListener = new CallbackHub.Listener() {
        @Override
        public void onNotify() {
            handler.sendEmptyMessage(0);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        gameAdapter.refreshTasks();
        // Unregisters both listeners so the managers stop calling into this activity after it is
        // destroyed.
        GameDataManager.getInstance().removeFavoriteObserver(gameListener);
        ApkManager.getInstance().removeListener(taskListener);
    }


    public void refreshList() {
        LogManager.logError("update List");
        ArrayList<Game> showGames = new ArrayList<>();
        ArrayList<Game> updatableGames = new ArrayList<>();
        ArrayList<Game> downloadedGames = new ArrayList<>();
        ArrayList<Game> maybeInvalid = new ArrayList<>();
        ArrayList<Game> allGames = GameDataManager.getInstance().getAllGames();

        // Codes 3, 11 and 13 go to maybeInvalid; 4, 5, 7, 8 and 18 go to downloadedGames unless
        // downloadType is 1; 6 goes to updatableGames; any other code leaves the game out.
        for (int i = 0; i < allGames.size(); i++) {
            Game game = allGames.get(i);
            switch (GameDownloadController.gameStatusCode(game)) {
                case 3:
                case 11:
                case 13:
                    maybeInvalid.add(game);
                    break;
                case 4:
                case 5:
                case 7:
                case 8:
                    if (game.downloadType != 1) {
                        downloadedGames.add(game);
                    }
                    break;
                case 6:
                    updatableGames.add(game);
                    break;
                case 18:
                    if (game.downloadType != 1) {
                        downloadedGames.add(game);
                    }
                    break;
                default:
                    break;
            }
        }

        // Display order is downloaded, then possibly invalid, then updatable, each group keeping
        // GameDataManager's order; e.g. an updatable game listed first in allGames still appears
        // after every downloaded one.
        showGames.addAll(downloadedGames);
        showGames.addAll(maybeInvalid);
        showGames.addAll(updatableGames);

        gameAdapter.setGames(showGames);
        gameAdapter.notifyDataSetChanged();
        // The report button is recomputed from the same list the adapter shows.
        updateReportButton(showGames);
    }

    public static class ErrorHolder {
        TextView infoText;
    }

    class ErrorAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Caps the rows at 2 collapsed or 5 expanded: seven messages show 2 or 5, while one
            // message shows 1 either way.
            int count = expanded ? 5 : 2;
            return errorInfos.size() <= count ? errorInfos.size() : count;
        }

        @Override
        public Object getItem(int position) {
            return errorInfos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ErrorHolder holder;
            // Recycled rows reuse the ErrorHolder stored in the view's tag; new rows inflate the
            // layout and store one.
            if (convertView == null) {
                convertView = View.inflate(DownloadedGameManagerActivity.this, R.layout.item_download_error, null);
                holder = new ErrorHolder();
                holder.infoText = (TextView) convertView.findViewById(R.id.error_info);
                convertView.setTag(holder);
            } else {
                holder = (ErrorHolder) convertView.getTag();
            }
            holder.infoText.setText(errorInfos.get(position));
            return convertView;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Recomputes only the empty state, not the list contents.
     */
    public void refreshView() {
        updateEmptyView();
    }

    private void updateErrorView() {
        if (errorInfos.isEmpty()) {
            errorGroup.setVisibility(View.GONE);
        } else {
            errorGroup.setVisibility(View.VISIBLE);
        }
        // Clear mode applies when the panel is expanded or has at most two messages, since nothing
        // more can be revealed; e.g. three messages collapsed show "more", and after expanding the
        // button becomes "clear".
        if (expanded || errorInfos.size() <= 2) {
            clearMode = true;
        } else {
            clearMode = false;
        }

        if (clearMode) {
            errorButton.setText("清空");
        } else {
            errorButton.setText("更多");
        }
        errorAdapter.notifyDataSetChanged();
    }

    public void updateReportButton(ArrayList<Game> games) {
        boolean hasErrorGame = false;
        // Stops at the first game with status 8 or 5; an empty list hides the button.
        for (Game game : games) {
            //有游戏处于这两种下载状态时显示报告错误按钮
            if (game.mDataStatus.getDownloadStatus() == 8 || game.mDataStatus.getDownloadStatus() == 5) {
                hasErrorGame = true;
                break;
            }
        }

        if (hasErrorGame) {
            appBarTextButton.setVisibility(View.VISIBLE);
        } else {
            appBarTextButton.setVisibility(View.GONE);
        }
    }
}
