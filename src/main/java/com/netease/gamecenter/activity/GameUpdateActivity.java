/*
 * Shows the games that have updates and the games whose updates were ignored, with a bar to act on
 * all of them. Both lists come from GameDataManager, are sorted with FileUtils.sortGames and
 * handed to GameUpdateAdapter. onCreate does this once, and updateHandler repeats it on message 0.
 * The download, install and favorite observers registered with GameDataManager, and also onStart,
 * post message 0. Each such change rebuilds the lists, the ignored-games title, the empty view and
 * the per-game data listeners. onDestroy removes the observers again.
 */
package com.netease.gamecenter.activity;

import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.gamecenter.R;
import com.netease.gamecenter.data.DataControl;
import com.netease.gamecenter.data.Game;
import com.netease.gamecenter.view.ExpandableLayoutListView;
import com.netease.gamecenter.view.KzBlankView;
import com.netease.ypw.android.business.activity.SecondaryBaseActivity;
import com.netease.ypw.android.business.trace.TraceZone;

import java.util.ArrayList;
import java.util.List;

import unnamed.ApkManager;
import unnamed.CallbackHub;
import unnamed.DialogUtils;
import unnamed.DownloadManager;
import unnamed.DrawableUtils;
import unnamed.FileUtils;
import unnamed.GameDataManager;
import unnamed.GameDownloadController;
import unnamed.GameUpdateAdapter;
import unnamed.Logger2;
import unnamed.NestedZone;
import unnamed.NetworkUtils2;
import unnamed.NotificationPopup;
import unnamed.PageTraceZones;
import unnamed.ResourceUtils;

public class GameUpdateActivity extends SecondaryBaseActivity implements View.OnClickListener, ApkManager.DownloadStatusListener {

	private ExpandableLayoutListView listView;
	private GameUpdateAdapter adapter;
	/**
	 * Current updatable games. This list is replaced on each refresh and read by the click and
	 * download code.
	 */
	private List<Game> games = new ArrayList<Game>();
	/**
	 * Games whose updates are ignored, shown in the collapsible section.
	 */
	private List<Game> ignoredGames = new ArrayList<Game>();
	private TextView allButton;
	private TextView allSizeView;
	private TextView sizeView;
	private View backBar;
	private ImageView backButton;
	private NestedZone regionUpdate;

	/**
	 * Chooses the back-bar action in onClick. When true, every game in games is paused; otherwise
	 * updates are started.
	 */
	private boolean downloadAll = false;
	private View ignoreTitleGroup;
	private TextView ignoreTitle;
	private ImageView ignoreArrow;
	private KzBlankView emptyView;

	/**
	 * The three listeners behave alike. Separate instances let each be added to and removed from
	 * its own GameDataManager observer list.
	 */
	private CallbackHub.Listener updateListener = new CallbackHub.Listener() {
		@Override
		public void onNotify() {
			updateHandler.sendEmptyMessage(0);
		}
	};

	private CallbackHub.Listener downloadListener = new CallbackHub.Listener() {
		@Override
		public void onNotify() {
			updateHandler.sendEmptyMessage(0);
		}
	};
	private CallbackHub.Listener installListener = new CallbackHub.Listener() {
		@Override
		public void onNotify() {
			updateHandler.sendEmptyMessage(0);
		}
	};

	@Override
	public String getScreenName() {
		return "update_manage";
	}

	/**
	 * Bound to the looper of the thread that builds the activity, so observers only post a message
	 * and the list work runs here. Message 0 refreshes everything; message 1, sent by
	 * dataListener, only hides the back bar.
	 */
	private Handler updateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Logger2.log("GameUpdateActivity", "mHandler update list");
			if (msg.what == 0) {
				games = GameDataManager.getInstance().getUpdatableGames();
				ignoredGames = GameDataManager.getInstance().getIgnoredUpdateGames();
				FileUtils.sortGames(games);
				FileUtils.sortGames(ignoredGames);
				adapter.setUpdatableGames(games);
				adapter.setIgnoredGames(ignoredGames);
				updateIgnoredTitle();
				// The game list may have changed, so the per-game status listeners are registered
				// again for the new list.
				registerDataListeners();

				hideBackBar();
				// With both lists empty, myGamesLoaded tells an empty result from one not loaded
				// yet. A loaded result shows the blank view; otherwise the loading view stays up.
				if (games.size() == 0 && ignoredGames.size() == 0) {
					if (GameDataManager.getInstance().myGamesLoaded) {
						emptyView.setVisibility(View.VISIBLE);
						closeLoadingView();
					} else {
						emptyView.setVisibility(View.GONE);
						showLoadingView(null, false);
					}
				} else {
					emptyView.setVisibility(View.GONE);
					closeLoadingView();
				}
			}

			if (msg.what == 1) {
				hideBackBar();
			}
		}
	};



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_game_update);

		String title = getResources().getString(R.string.update_manager_title);
		initAppBar(R.id.activity_game_update_appbar, DrawableUtils.getTintedDrawableById(R.drawable.icon_72_goback,
				R.color.ColorIconSecondary), title,
				null, null, null, null);
		this.appBarLine.setVisibility(View.GONE);
		backButton = appBarIcon;

		listView = (ExpandableLayoutListView) findViewById(R.id.game_update_list);
		listView.setPullRefreshEnabled(false);
		listView.setLoadMoreEnabled(false);

		adapter = new GameUpdateAdapter(this, listView);

		games = GameDataManager.getInstance().getUpdatableGames();
		ignoredGames = GameDataManager.getInstance().getIgnoredUpdateGames();
		FileUtils.sortGames(games);
		FileUtils.sortGames(ignoredGames);
		adapter.setUpdatableGames(games);
		adapter.setIgnoredGames(ignoredGames);

		listView.setAdapter(adapter);

		backBar = findViewById(R.id.game_update_backbar);
		allButton = (TextView) findViewById(R.id.game_update_all_btn);
		allSizeView = (TextView) findViewById(R.id.game_update_all_size);
		sizeView = (TextView) findViewById(R.id.game_update_size);
		// The full size is drawn struck through.
		allSizeView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		backBar.setOnClickListener(this);

		// Downloads started from the update bar are traced under a "region_update_all" zone nested
		// in the page zone.
		regionUpdate = new NestedZone(PageTraceZones.createTraceZone("region_update_all", getZone()));

		ignoreTitleGroup = findViewById(R.id.game_update_ignore_title_group);
		ignoreTitleGroup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Toggles the ignored section. The arrow turns 180 degrees when the section is
				// open and 0 when it is closed.
				adapter.setShowIgnored(!adapter.isShowIgnored());
				if (adapter.isShowIgnored()) {
					ignoreArrow.setImageDrawable(DrawableUtils.getVectorDrawable(R.drawable.icon_36_arrow));
					ignoreArrow.setRotation(180);
				} else {
					ignoreArrow.setImageDrawable(DrawableUtils.getVectorDrawable(R.drawable.icon_36_arrow));
					ignoreArrow.setRotation(0);
				}
			}
		});
		ignoreTitle = (TextView) findViewById(R.id.game_update_ignore_title);
		ignoreArrow = (ImageView) findViewById(R.id.game_update_ignore_arrow);
		emptyView = (KzBlankView) findViewById(R.id.game_update_empty_img);

		// The empty view starts from the first snapshot. The refresh posted in onStart also takes
		// into account whether games have finished loading.
		if (games.size() == 0 && ignoredGames.size() == 0) {
			emptyView.setVisibility(View.VISIBLE);
		} else {
			emptyView.setVisibility(View.GONE);
		}

		registerDataListeners();
		hideBackBar();
		updateIgnoredTitle();


		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		// The observers are registered after the views and the adapter exist, because each
		// notification ends in the handler updating them.
		GameDataManager.getInstance().addDownloadObserver(downloadListener);
		GameDataManager.getInstance().addUpdateObserver(installListener);
		GameDataManager.getInstance().addFavoriteObserver(updateListener);
		GameDataManager.getInstance().initUpdateCheckParam();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Each start posts a full refresh, so the lists are rebuilt whenever the screen becomes
		// visible.
		updateHandler.sendEmptyMessage(0);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the adapter's listeners, the three GameDataManager observers and dataListener.
		adapter.unregisterListeners();
		GameDataManager.getInstance().removeDownloadObserver(downloadListener);
		GameDataManager.getInstance().removeUpdateObserver(installListener);
		GameDataManager.getInstance().removeFavoriteObserver(updateListener);
		DataControl.getInstance().removeListener(dataListener);
	}

	@Override
	public void onEnterAnimationComplete() {
		super.onEnterAnimationComplete();
	}

	@Override
	public void onClick(View v) {
		// Only the back bar is handled here, and a null game list ends the click.
		if (v == backBar) {
			if (games == null) {
				return;
			}
			if (downloadAll) {
				downloadAllGames();
				return;
			} else {
				// Without a network an error popup appears. On a non-Wi-Fi network a dialog asks
				// first and downloads with gotoFeedback false only if confirmed. On Wi-Fi
				// downloads start at once with gotoFeedback true.
				if (!NetworkUtils2.isNetworkAvailable()) {
					NotificationPopup.showNetworkError(this);
					return;
				} else if (!NetworkUtils2.isWifi()) {
					DialogUtils.showTwoButtonDialog(this,
							"您当前正在使用移动流量,下载可能会产生流量费用,是否下载？", "立即更新",
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									downloadGames(false);
								}
							}, "暂不更新", null, true);
				} else {
					downloadGames(true);
					return;
				}
			}
		}
	}

	/**
	 * The action depends on each game's status code. Codes 2, 10 and 12 start downloads with the
	 * default pack, 3, 11 and 13 are skipped, and 5 and 18 resume only when the download status is
	 * 2. Games without a default pack are skipped silently.
	 */
	private void downloadGames(boolean gotoFeedback) {
		for (final Game game : games) {
			int status = GameDownloadController.gameStatusCode(game);
			if (status == 2 || status == 10 || status == 12) {
				if (game.m_defaultPack != null) {
					// If the default pack cannot be set, the minimum-SDK message is shown for that
					// game and the loop moves on to the next one.
					if (game.setDownloadPack(game.m_defaultPack)) {
						// Download flags are set up on the chosen pack before the download starts.
						GameDownloadController.initDownloadFlags(game.m_downloadPack);
						startDownload(game, gotoFeedback, regionUpdate.getZone());
					} else {
						DialogUtils.showMessage(ResourceUtils.getStringRes(R.string.error_min_sdk), this);
					}
				}
			} else if (status == 3 || status == 11 || status == 13) {

			} else if (status == 5 || status == 18) {
				if (game.mDataStatus.getDownloadStatus() == 2) {
					DownloadManager.getInstance().resumeGame(game);
				}
			}
		}
	}
	/**
	 * Pauses each game in games through DownloadManager.
	 */
	private void downloadAllGames() {
		for (final Game game : games) {
			DownloadManager.getInstance().pauseGame(game);
		}
	}

	/**
	 * Install options are set before the storage check, so they are recorded even when the
	 * download stops at the low-storage message.
	 */
	protected void startDownload(final Game game, boolean gotoFeedback, TraceZone fromZone) {
		ApkManager.getInstance().setInstallOptions(game, true, gotoFeedback);
		if (!GameDownloadController.hasEnoughStorage(game.m_downloadPack)) {
			DialogUtils.showMessage("存储空间不足", this);
			return;
		}
		DownloadManager.getInstance().startDownload(game, fromZone);
	}

	/**
	 * By Java precedence, the title is hidden when there are updatable games or no ignored ones.
	 * It shows only when games is empty and at least one game is ignored; for example, 0 updatable
	 * and 3 ignored shows a count of 3.
	 */
	public void updateIgnoredTitle() {
		if (games != null && games.size() != 0 || ignoredGames == null || ignoredGames.size() <= 0) {
			ignoreTitleGroup.setVisibility(View.GONE);
		} else {
			ignoreTitleGroup.setVisibility(View.VISIBLE);
			int ignoredCount = (ignoredGames != null ? ignoredGames.size() : 0);
			ignoreTitle.setText("已忽略的游戏(" + ignoredCount + ")");
			if (adapter.isShowIgnored()) {
				ignoreArrow.setImageDrawable(DrawableUtils.getVectorDrawable(R.drawable.icon_36_arrow));
				ignoreArrow.setRotation(180);
			} else {
				ignoreArrow.setImageDrawable(DrawableUtils.getVectorDrawable(R.drawable.icon_36_arrow));
			}
		}

	}

	private void hideBackBar() {
		backBar.setVisibility(View.GONE);
	}

	private boolean loaded = false;

	/**
	 * Reacts only to status changes with bit 1 set, and posts message 1 so the back bar is hidden
	 * on the handler's thread.
	 */
	DataControl.StatusListener dataListener = new DataControl.StatusListener() {

		@Override
		public void onDataStatusChanged(DataControl.DataStatus status) {
			if ((status.mStatusChangeFlag & 1) != 0) {
				updateHandler.sendEmptyMessage(1);
			}
		}
	};

	/**
	 * The listener is removed first, then added once for each game in the current list.
	 */
	private void registerDataListeners() {
		DataControl.getInstance().removeListener(dataListener);
		for (Game game : games) {
			DataControl.getInstance().addListener(dataListener, game.mDataStatus);
		}
	}

	@Override
	public void onStatusChanged(int status, int progress, String message) {

	}
}
