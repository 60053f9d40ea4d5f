/*
 * Shows a fixed, expandable entry for a transfer tool above a paged list of games loaded from the
 * API. onCreate binds the views, sets up the app bar, requests the first page and shows a loading
 * view. Each response merges games into the shared `games` list, skipping nulls and ids already in
 * `gameIds`, and advances `pageOffset` from the response meta. `onRefresh` and `onLoadMore` start
 * a new request only while `loading` is false, and `onLoadMore` also needs `hasMore`. The entry's
 * open button works only for a logged-in account and opens a guide screen or the Wi-Fi screen,
 * depending on a stored preference.
 */
package com.netease.gamecenter.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.gamecenter.AppContext;
import com.netease.gamecenter.R;
import com.netease.gamecenter.api.ApiService;
import com.netease.gamecenter.data.Game;
import com.netease.gamecenter.view.ExpandableLayoutItem;
import com.netease.gamecenter.view.ExpandableLayoutListView;
import com.netease.gamecenter.view.KzTextView;
import com.netease.gamecenter.view.XListView;
import com.netease.ypw.android.business.activity.SecondaryBaseActivity;
import com.netease.ypw.android.business.data.dto.ResponseList;
import com.netease.ypw.android.business.view.LoadingView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import unnamed.AccountManager;
import unnamed.AppToolsAdapter;
import unnamed.ShareManager;
import unnamed.DrawableUtils;
import unnamed.LoadingCallbacks;
import unnamed.LoadingErrorHandler;

public class AppToolsActivity extends SecondaryBaseActivity implements LoadingCallbacks.LoadListener,
    XListView.XListViewListener {
  private ExpandableLayoutListView listView;
  private AppToolsAdapter adapter;
  private ExpandableLayoutItem shareItem;
  private ImageView itemIcon;
  private KzTextView itemName;
  private KzTextView itemIntro;
  private KzTextView itemExpandText;
  private KzTextView itemContent;
  private KzTextView itemNotice;
  private KzTextView openButton;
  private ImageView scanIcon;
  private View introLayout;
  private ImageView introArrow;
  private TextView introContent;
  /**
   * Cleared and appended to in place, never reassigned; the same instance is passed to the adapter
   * in onCreate and again after every successful response.
   */
  private List<Game> games = new ArrayList<>();
  /**
   * Ids of the games already in `games`, used to drop duplicates that repeat across pages; cleared
   * together with `games` when a response for offset 0 arrives.
   */
  private HashSet<Integer> gameIds = new HashSet<>();
  /**
   * Toggles the intro text between VISIBLE and GONE, rotating the arrow down when hiding and up
   * when showing.
   */
  private View.OnClickListener introToggleListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      if (introContent.getVisibility() == View.VISIBLE) {
        introContent.setVisibility(View.GONE);
        introArrow.startAnimation(AnimationUtils.loadAnimation(AppToolsActivity.this,
            R.anim.arrow_rotate_down));
      } else {
        introContent.setVisibility(View.VISIBLE);
        introArrow.startAnimation(AnimationUtils.loadAnimation(AppToolsActivity.this,
            R.anim.arrow_rotate_up));
      }
    }
  };
  /**
   * Offset sent with each request; 0 means the first page, and later values come from
   * `meta.next.total` of the last response.
   */
  private int pageOffset = 0;
  /**
   * Becomes false once the next offset reaches the meta total, or when a response has no meta;
   * while false, onLoadMore does nothing.
   */
  private boolean hasMore = true;
  /**
   * Set while a request is in flight so onRefresh and onLoadMore start no second one; cleared
   * after any response or after an error.
   */
  private boolean loading = false;

  @Override
  public String getScreenName() {
    return "assist_tool";
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_app_tools);
    bindViews();
    bindListeners();
    String title = getResources().getString(R.string.app_tools_title);
    initAppBar(R.id.app_tools_appbar,
        DrawableUtils.getTintedDrawableById(R.drawable.icon_72_goback, R.color.ColorIconSecondary),
        title,
        null,
        null,
        DrawableUtils.getTintedDrawableById(R.drawable.icon_72_saoyisao, R.color.ColorIconPrimary),
        null);
    appBarLine.setVisibility(View.GONE);
    appBarIcon.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onBackPressed();
      }
    });

    introLayout = findViewById(R.id.app_tools_intro);
    introArrow = (ImageView) findViewById(R.id.app_tools_intro_arrow);
    introContent = (TextView) findViewById(R.id.app_tools_intro_content);
    introLayout.setOnClickListener(introToggleListener);

    listView = (ExpandableLayoutListView) findViewById(R.id.app_tools_list);
    // With pull-to-refresh off, onRefresh is reached here through onReload, which the loading view
    // calls back through this activity.
    listView.setPullRefreshEnabled(false);
    listView.setFooterEnabled(true);
    listView.setXListViewListener(this);

    adapter = new AppToolsAdapter(this, listView);
    // The adapter gets the still-empty list before any data arrives, so the list can be set on the
    // view right away.
    adapter.setGames(games);
    listView.setAdapter(adapter);

    loadingView = (LoadingView) findViewById(R.id.loading_view);
    setupExpandItem();
    // The first request uses pageOffset 0, and its response handler closes the loading view shown
    // on the next line.
    loadAppTools();
    showLoadingView(this, loadingView, true);
  }

  /**
   * Requests 10 games at the current offset. The work runs on the IO scheduler and results arrive
   * on the main thread, bound to the activity lifecycle. If the API returns no observable, no
   * request is made.
   */
  private void loadAppTools() {
    Observable<ResponseList<Game>> observable = ApiService.getInstance().api
        .getAppTools(pageOffset, 10);
    if (observable != null) {
      observable
          .subscribeOn(Schedulers.io())
          .unsubscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .compose(AppToolsActivity.this.<ResponseList<Game>>bindToLifecycle())
          .subscribe(new Action1<ResponseList<Game>>() {
            @Override
            public void call(ResponseList<Game> gameResponseList) {
              handleList(gameResponseList);
            }

            public void handleList(ResponseList<Game> gameResponseList) {
              if (gameResponseList != null && gameResponseList.data != null) {
                // Offset 0 marks a fresh first page, so earlier games and ids are dropped before
                // the new ones are merged.
                if (pageOffset == 0) {
                  games.clear();
                  gameIds.clear();
                }
                for (Game g : gameResponseList.data) {
                  // Example: if the first page held ids 1 to 10 and the second page repeats id 10,
                  // only the second page's unseen ids are appended.
                  if (g != null && !gameIds.contains(g.id)) {
                    games.add(g);
                    gameIds.add(g.id);
                  }
                }
                closeLoadingView();
                listView.stopLoadMore();
                listView.stopRefresh();
                loading = false;
                if (gameResponseList.meta != null) {
                  ResponseList.Meta meta = gameResponseList.meta;
                  int total = meta.total;
                  // Example: with total 25 and next.total 20, hasMore is true and pageOffset
                  // becomes 20; a later response with next.total 25 sets hasMore to false. If meta
                  // exists but next is null, both fields keep their values.
                  if (meta.next != null) {
                    hasMore = meta.next.total < total;
                    pageOffset = meta.next.total;
                  }
                } else {
                  hasMore = false;
                }
                adapter.setGames(games);
                // Tells the list footer whether more pages remain.
                listView.setFinish(!hasMore);
              } else {
                closeLoadingView();
                listView.stopLoadMore();
                listView.stopRefresh();
                loading = false;
              }
            }
          }, new LoadingErrorHandler(loadingView) {
            @Override
            public void onErrorFinished(int errorCode) {
              loading = false;
            }
          });
    }
  }

  @Override
  public void onReload() {
    // Restarts from the first page through onRefresh, so it does nothing while a request is in
    // flight.
    onRefresh();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }

  @Override
  public void onRefresh() {
    if (!loading) {
      pageOffset = 0;
      loadAppTools();
      // Setting the flag after subscribing still blocks a second request, because results are
      // delivered through the main thread, which cannot run the handler until this method returns.
      loading = true;
    }
  }

  @Override
  public void onLoadMore() {
    if (!loading && hasMore) {
      // Requests the page at the pageOffset left by the last response.
      loadAppTools();
      loading = true;
    }
  }

  private void bindViews() {
    shareItem = (ExpandableLayoutItem) findViewById(R.id.share);
    itemIcon = (ImageView) findViewById(R.id.app_tools_item_icon);
    itemName = (KzTextView) findViewById(R.id.app_tools_item_name);
    itemIntro = (KzTextView) findViewById(R.id.app_tools_item_intro);
    itemExpandText = (KzTextView) findViewById(R.id.app_tools_item_expand_text);
    itemContent = (KzTextView) findViewById(R.id.app_tools_item_content);
    itemNotice = (KzTextView) findViewById(R.id.app_tools_item_notice);
    openButton = (KzTextView) findViewById(R.id.app_tools_item_open_btn);
    scanIcon = (ImageView) findViewById(R.id.secondary_activity_appbar_img3);
  }

  /**
   * Must run after bindViews, because it attaches listeners to the views found there.
   */
  private void bindListeners() {
    shareItem.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (shareItem.getExpanded()) {
          shareItem.collapse();
        } else {
          shareItem.expand();
        }
      }
    });
    openButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Without a logged-in account the click does nothing. The current user's id and nickname
        // go to ShareManager before the transfer screen opens.
        if (AccountManager.isLoggedIn()) {

          String name = AccountManager.getCurrentUser().nickname;
          int id = AccountManager.getCurrentUser().id;
          // The user is passed to ShareManager before either screen starts.
          ShareManager.getInstance().resetUser(id, name);
          Intent intent;
          if (shouldShowGuide()) {
            intent = new Intent(AppToolsActivity.this, TransferGuideActivity.class);
          } else {
            intent = new Intent(AppToolsActivity.this, WifiActivity.class);
          }
          startActivity(intent);
        }
      }
    });
    scanIcon.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Intent intent = new Intent(AppToolsActivity.this, ScanActivity.class);
        startActivity(intent);
      }
    });
  }

  /**
   * Reads "needguide" from the "TransferGuide" preferences and defaults to true, so the guide
   * screen opens until something stores false; nothing in this class writes it.
   */
  private boolean shouldShowGuide() {
    SharedPreferences pref = AppContext.getInstance()
        .getSharedPreferences("TransferGuide", MODE_PRIVATE);
    return pref.getBoolean("needguide", true);
  }

  /**
   * Fills the entry with fixed texts. The listener animates the arrow on every state change, and
   * on expand and collapse it also shows or hides the content and notice.
   */
  private void setupExpandItem() {
    itemName.setText("快传");
    itemIcon.setImageDrawable(DrawableUtils.getTintedDrawableById(R.drawable.icon_120_kuaichuan,
        R.color.ColorIconPrimary));
    itemIntro.setText("游品位自研开发的免流量游戏互传工具,应用也可以哦");
    itemExpandText.setText("使用指导");
    itemContent.setText(getString(R.string.apptools_share_content));
    itemNotice.setText("用完快传若发现网络问题，请检查WIFI开关，手动重新开启");
    shareItem.setOnExpandableListener(new ExpandableLayoutItem.OnExpandableListener() {

      @Override
      public void onExpand(ExpandableLayoutItem item) {
        ImageView arrow = (ImageView) item.findViewById(R.id.app_tools_item_expand_arrow);
        arrow.setImageDrawable(
            DrawableUtils.getVectorDrawable(R.drawable.icon_36_arrow));
        arrow.startAnimation(
            AnimationUtils.loadAnimation(AppToolsActivity.this,
                R.anim.arrow_rotate_up));
        TextView content = (TextView) item.findViewById(R.id.app_tools_item_content);
        content.startAnimation(
            AnimationUtils.loadAnimation(AppToolsActivity.this, R.anim.fade_in));
        content.setVisibility(View.VISIBLE);
        TextView noticeTitle = (TextView) item.findViewById(R.id.app_tools_item_notice_title);
        TextView notice = (TextView) item.findViewById(R.id.app_tools_item_notice);
        // The notice title is shown only together with non-empty notice text; an empty notice
        // hides both.
        if (TextUtils.isEmpty(notice.getText().toString())) {
          noticeTitle.setVisibility(View.GONE);
          notice.setVisibility(View.GONE);
        } else {
          noticeTitle.setVisibility(View.VISIBLE);
          noticeTitle.startAnimation(
              AnimationUtils.loadAnimation(AppToolsActivity.this, R.anim.fade_in));
          notice.setVisibility(View.VISIBLE);
          notice.startAnimation(
              AnimationUtils.loadAnimation(AppToolsActivity.this, R.anim.fade_in));
        }
      }

      @Override
      public void onCollapse(ExpandableLayoutItem item) {
        ImageView arrow = (ImageView) item.findViewById(R.id.app_tools_item_expand_arrow);
        arrow.setImageDrawable(
            DrawableUtils.getVectorDrawable(R.drawable.icon_36_arrow));
        arrow.startAnimation(
            AnimationUtils.loadAnimation(
                AppToolsActivity.this, R.anim.arrow_rotate_down));
        TextView content = (TextView) item.findViewById(R.id.app_tools_item_content);
        // INVISIBLE rather than GONE keeps these views' layout space while collapsed, unlike the
        // empty-notice case, which uses GONE.
        content.setVisibility(View.INVISIBLE);
        TextView noticeTitle = (TextView) item.findViewById(R.id.app_tools_item_notice_title);
        TextView notice = (TextView) item.findViewById(R.id.app_tools_item_notice);
        if (TextUtils.isEmpty(notice.getText().toString())) {
          noticeTitle.setVisibility(View.GONE);
          notice.setVisibility(View.GONE);
        } else {
          noticeTitle.setVisibility(View.INVISIBLE);
          notice.setVisibility(View.INVISIBLE);
        }
      }

      @Override
      public void onShow(ExpandableLayoutItem item) {
        ImageView arrow = (ImageView) item.findViewById(R.id.app_tools_item_expand_arrow);
        arrow.setImageDrawable(
            DrawableUtils.getVectorDrawable(R.drawable.icon_36_arrow));
        arrow.startAnimation(
            AnimationUtils.loadAnimation(AppToolsActivity.this,
                R.anim.arrow_rotate_up));
      }

      @Override
      public void onHide(ExpandableLayoutItem item) {
        ImageView arrow = (ImageView) item.findViewById(R.id.app_tools_item_expand_arrow);
        arrow.setImageDrawable(
            DrawableUtils.getVectorDrawable(R.drawable.icon_36_arrow));
        arrow.startAnimation(
            AnimationUtils.loadAnimation(
                AppToolsActivity.this, R.anim.arrow_rotate_down));
      }
    });
  }
}
