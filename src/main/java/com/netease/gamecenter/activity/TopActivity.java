/*
 * Main tabbed screen that hosts BottomBar fragments and keeps a badge on the bar in sync. onCreate
 * picks the starting tab and an optional redirect from the intent, and registers a broadcast
 * receiver plus game-data, favorite and unread listeners. Those listeners, and RxBus "lpl" events
 * while the screen is started, all call updatePersonalBadge or refreshBadge. onDestroy removes the
 * listeners registered in onCreate. onNewIntent repeats the redirect and tab selection for later
 * intents. A hidden like animation plays once to record its measured height.
 */
package com.netease.gamecenter.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.netease.gamecenter.AppContext;
import com.netease.gamecenter.R;
import com.netease.gamecenter.api.ApiService;
import com.netease.gamecenter.data.Game;
import com.netease.gamecenter.data.User;
import com.netease.gamecenter.fragment.BaseTopFragment;
import com.netease.gamecenter.view.BottomBar;
import com.netease.ypw.android.business.activity.BaseActivity;
import com.netease.ypw.android.business.anim.LottieAnimator;

import java.util.ArrayList;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import unnamed.AccountManager;
import unnamed.EventRegistry;
import unnamed.AccountManager2;
import unnamed.ApkManager;
import unnamed.CallbackHub;
import unnamed.ConfigCache;
import unnamed.GameDataManager;
import unnamed.GameDownloadController;
import unnamed.ImManager;
import unnamed.Navigator;
import unnamed.SettingsHelper;
import unnamed.UrlRoutes;

public class TopActivity extends BaseActivity implements
        GameDataManager.DataListener, ImManager.UnreadListener {

    static {
        // Runs once when the class is loaded, before any instance is created.
        SettingsHelper.enable(true);
    }

    public BottomBar bottomBar;
    /** Told when the screen is left, so open drop-downs of the tabs close. */
    public final EventRegistry eventRegistry = new EventRegistry();

    /**
     * Time in milliseconds of the back press that last showed the exit toast; starting at 0 means
     * the first press always shows it.
     */
    private long lastBackPressTime = 0;

    /**
     * Static, so it reflects the last instance to resume or pause and can be read from anywhere
     * without a reference.
     */
    public static boolean paused = false;
    private LottieAnimator likeAnimator;
    public static int lottieLikeHeight;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passing null means the saved instance state is not restored by the base class, so the
        // tab is always chosen again below.
        super.onCreate(null);
        ViewGroup view = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.topactivity, null, false);
        setContentView(view);

        // Tab 1 is used when the intent has no "fragment" extra.
        int fragment = 1;
        String redirectUrl = null;
        if (getIntent() != null) {
            fragment = getIntent().getIntExtra("fragment", 1);
            redirectUrl = getIntent().getStringExtra("redirect_url");
            ArrayList messages = (ArrayList) getIntent().getSerializableExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT");
            // A notification payload replaces any redirect_url with the message box link.
            if (messages != null) {
                redirectUrl = UrlRoutes.activityLink("message_box").build();
            }
        }
        if (!TextUtils.isEmpty(redirectUrl)) {
            Navigator.builder().setUriString(redirectUrl).start(this);
        }

        // The redirect is started before the bottom bar selects its tab, so the tab still loads
        // underneath the opened page.
        bottomBar = (BottomBar) findViewById(R.id.bottom_tab);
        bottomBar.switchTab(fragment);

        // Only download start and cancel actually update the badge in refreshReceiver; the other
        // registered actions fall into empty branches.
        IntentFilter filter = new IntentFilter();
        filter.addAction("push_message");
        filter.addAction("push_new_subject");
        filter.addAction("download_start");
        filter.addAction("download_cancel");
        registerReceiver(refreshReceiver, filter);

        // The code 69 used here is the one onResultWithData reacts to.
        GameDataManager.getInstance().addListener(69, this);
        GameDataManager.getInstance().addFavoriteObserver(badgeListener);
        refreshBadge();
        ImManager.getInstance().addUnreadListener(this);

        checkLogin();

        setupLikeAnimation();
    }

    /**
     * A logged-in guest user triggers dispatchState(true, 0) only while the
     * "app_start_login_showed" flag is unset, and the flag is set right after. When not logged in,
     * the user info is fetched and checkLogin runs again only for a non-null user; errors are just
     * printed.
     */
    private void checkLogin() {

        if (AccountManager.isLoggedIn()) {
            boolean loginShowed = ConfigCache.getBoolean("app_start_login_showed", false);
            if (AccountManager.getCurrentUser().isGuestAccount() && !loginShowed) {
                AccountManager2.getInstance().dispatchState(true, 0);
                ConfigCache.putBoolean("app_start_login_showed", true);
            }
        } else {
            ApiService.getInstance().api
                    .getMyUserInfo()
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<User>() {
                        @Override
                        public void call(User user) {
                            handleUser(user);
                        }

                        public void handleUser(User user) {
                            AccountManager.setCurrentUser(user);
                            if (user != null) {
                                checkLogin();
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            handleError(throwable);
                        }

                        public void handleError(Throwable throwable) {
                            throwable.printStackTrace();
                        }
                    });
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so the getIntent calls below read the new extras.
        setIntent(intent);

        if (getIntent() != null) {
            String redirectUrl = null;
            ArrayList messages = (ArrayList) getIntent().getSerializableExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT");
            if (messages != null) {
                redirectUrl = UrlRoutes.activityLink("message_box").build();
            }
            if (!TextUtils.isEmpty(redirectUrl)) {
                Navigator.builder().setUriString(redirectUrl).start(this);
            }

            if (bottomBar != null) {
                // Both extras default to -1, and only a positive tab switches. Example:
                // fragment=2, subpage=1 calls switchTab(2) with a Bundle holding page=1.
                int fragment = getIntent().getIntExtra("fragment", -1);
                int subPage = getIntent().getIntExtra("subpage", -1);
                if (fragment > 0) {
                    Bundle param = null;
                    if (subPage != -1) {
                        param = new Bundle();
                        param.putInt("page", subPage);
                    }
                    bottomBar.switchTab(fragment, param);
                }
            }
        }
    }

    public void setBadge(boolean visibility, int count) {
        bottomBar.setBadgeVisible(visibility, count);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(refreshReceiver);
        GameDataManager.getInstance().removeFavoriteObserver(badgeListener);
        GameDataManager.getInstance().removeListener(this);
        ImManager.getInstance().removeUnreadListener(this);
        super.onDestroy();
    }

    @Override
    public String getScreenName() {
        return "home";
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registration here and unregistration in onStop mean updatePersonalBadge receives "lpl"
        // bus events only while the screen is started.
        RxBus.get().register(this);

        // Clicks are re-enabled and the current tab re-selected. Its view is forced visible, and
        // the badge is recomputed since it may have changed while stopped.
        bottomBar.clickEnabled = true;
        bottomBar.switchTab(bottomBar.currentTab);
        if (bottomBar.getCurrentFragment() != null && bottomBar.getCurrentFragment().getView() != null) {
            bottomBar.getCurrentFragment().getView().setVisibility(View.VISIBLE);
        }
        updatePersonalBadge(new Object());
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    protected void onStop() {
        RxBus.get().unregister(this);
        // Firing on stop tells the registered tabs to close their open drop-downs.
        eventRegistry.fire();
        super.onStop();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ok = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            BaseTopFragment fragment = bottomBar.getCurrentFragment();
            // A current fragment reporting shouldRefresh consumes the back press without any exit
            // handling.
            if (fragment != null && fragment.shouldRefresh()) {
                ok = true;
            } else if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                lastBackPressTime = System.currentTimeMillis();
                Toast.makeText(this, "再按一次退出应用", Toast.LENGTH_SHORT).show();
            } else {
                AppContext.getInstance().closeDatabase();
                finish();
                overridePendingTransition(0, 0);
            }
        } else {
            ok = super.onKeyDown(keyCode, event);
        }
        return ok;
    }

    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("push_new_game".equals(intent.getAction())) {
            } else if ("push_new_subject".equals(intent.getAction())) {
            } else if ("push_message".equals(intent.getAction())) {
            } else if ("download_start".equals(intent.getAction()) || "download_cancel".equals(intent.getAction())) {
                updatePersonalBadge(new Object());
            }
        }
    };

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // onTouchEvent sees every touch before normal dispatch; its return value is ignored.
        onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onUnreadChanged(String imAccount, int count) {
        refreshBadge();
    }

    @Override
    public void onResult2(int code, Bundle args) {
    }

    @Override
    public void onResultWithData(int code, Object data, Bundle args) {
        if (code == 69) {
            updatePersonalBadge(new Object());
        }
    }

    private CallbackHub.Listener badgeListener = new CallbackHub.Listener() {
        @Override
        public void onNotify() {
            // Posts message 2 instead of updating directly, so the badge is changed on the
            // handler's thread.
            handler.sendEmptyMessage(2);
        }
    };
    /**
     * Created during construction, so it uses the looper of the thread that builds the activity.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 2) {
                updatePersonalBadge(new Object());
            }
        }
    };

    @com.hwangjr.rxbus.annotation.Subscribe(tags = {@Tag("lpl")})
    public void updatePersonalBadge(Object ob) {
        if (ApkManager.getInstance().isUpdateAvailable()) {
            ArrayList<Game> games = GameDataManager.getInstance().getAllGames();
            int newGameCount = 0;
            for (int i = 0; i < games.size(); i++) {
                int statusCode = GameDownloadController.gameStatusCode(games.get(i));
                switch (statusCode) {
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                    case 11:
                    case 13:
                    case 18:
                        newGameCount++;
                }
            }
            if (newGameCount > 0) {
                bottomBar.setBadgeVisible(true, 5);
            } else {
                refreshBadge();
            }
        }
    }


    /**
     * Shows the badge when unread messages plus unread comments exceed 0 and hides it otherwise,
     * always passing 5 as the second argument.
     */
    public void refreshBadge() {
        if (ImManager.getInstance().getUnreadMessageCount() + ImManager.getInstance().getUnreadCommentCount() > 0) {
            bottomBar.setBadgeVisible(true, 5);
        } else {
            bottomBar.setBadgeVisible(false, 5);
        }
    }

    private void setupLikeAnimation() {
        likeAnimator = new LottieAnimator(this);
        likeAnimator.setAnimation("like.json");
        likeAnimator.setScale(0.38f);

        addCustomizeView(likeAnimator);
        // INVISIBLE keeps the view laid out, so it has a real height when playback ends.
        likeAnimator.setVisibility(View.INVISIBLE);
        likeAnimator.playAnimation();
        likeAnimator.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                likeAnimator.setVisibility(View.GONE);
                // The height is read right after switching to GONE, before any new layout pass. It
                // is stored per user only when no nonzero value is saved yet, so the first
                // recorded height is kept.
                lottieLikeHeight = likeAnimator.getHeight();
                if (ConfigCache.getInt(AccountManager.getCurrentUserId(), "lottie_like_height", 0) == 0) {
                    ConfigCache.putInt(AccountManager.getCurrentUserId(), "lottie_like_height", likeAnimator.getHeight());
                }
            }
        });
    }

}
