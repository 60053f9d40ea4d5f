/*
 * Builds the personal profile tab. It shows the user's profile, counters for follows, fans and
 * messages, the download, update and my-games shortcuts, the prize badge and the payment balance.
 * onCreateView inflates and wires the views, draws them once and registers listeners with the IM,
 * game-data and account singletons; onDestroy removes those listeners. Each listener calls one of
 * the refresh methods, which read the current state and set texts, visibility and icons. Taps open
 * other activities. The edit-profile, settings and background-upload screens return through
 * onActivityResult with request codes 1, 2 and 3. The shouldRefresh flag lets one onStart skip
 * reloading the user info after a login or a profile edit.
 */
package com.netease.gamecenter.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.jakewharton.rxbinding.view.RxView;
import com.netease.gamecenter.AppContext;
import com.netease.gamecenter.R;
import com.netease.gamecenter.account.LoginActivity;
import com.netease.gamecenter.activity.AppToolsActivity;
import com.netease.gamecenter.activity.EditAvatarActivity;
import com.netease.gamecenter.activity.FeedbackEntranceActivity;
import com.netease.gamecenter.activity.FollowActivity;
import com.netease.gamecenter.activity.GameManagerActivity;
import com.netease.gamecenter.activity.GameUpdateActivity;
import com.netease.gamecenter.activity.LevelDetailActivity;
import com.netease.gamecenter.activity.MallActivity;
import com.netease.gamecenter.activity.MessageListTabActivity;
import com.netease.gamecenter.activity.MyGamesActivity;
import com.netease.gamecenter.activity.PackageManagerActivity;
import com.netease.gamecenter.activity.SettingActivity;
import com.netease.gamecenter.activity.UploadImageActivity;
import com.netease.gamecenter.activity.UserDeliverActivity;
import com.netease.gamecenter.activity.UserPaymentActivity;
import com.netease.gamecenter.api.ApiService;
import com.netease.ypw.android.business.data.dto.ResponseList;
import com.netease.gamecenter.data.Game;
import com.netease.gamecenter.data.User;
import com.netease.gamecenter.view.KzTextView;
import com.netease.gamecenter.view.LevelView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import unnamed.AvatarHelper;
import unnamed.ImManager;
import unnamed.GameDataManager;
import unnamed.GameDownloadController;
import unnamed.ErrorAction;
import unnamed.AccountManager2;
import unnamed.LoginManager;
import unnamed.NetworkUtils;
import unnamed.PriceFormatter;
import unnamed.PayState;
import unnamed.SettingsHelper;
import unnamed.UserTask;
import unnamed.CallbackHub;
import unnamed.CollectionUtils;
import unnamed.ToastUtils;

/**
 * The fragment is its own listener for unread-count changes, for clicks on most of its views and
 * for typed game-data results, so the managers call it back directly.
 */
public class MeFragment extends BaseTopFragment implements ImManager.UnreadListener, View.OnClickListener, GameDataManager.DataListener {

    private Uri avatarUri = null;

    private View rootView;
    private SimpleDraweeView bgView;
    private SimpleDraweeView avatarView;
    private KzTextView nicknameText;
    private LevelView levelView;
    private TextView loginText;
    private View followGroup;
    private View fansGroup;
    private TextView followText;
    private TextView fansText;
    private TextView newFansText;
    private ImageButton settingButton;
    private ImageButton msgButton;

    private TextView msgBadgeText;

    private View prizeButton;
    private View prizeBadge;

    private HashMap<String, String> tags = new HashMap<>();

    private ImageView downloadImg;
    private ImageView updateImg;
    private ImageView gamesImg;

    private TextView downloadText;
    private TextView updateText;
    private TextView gamesText;

    private ImageView downloadBadge;

    private View deliverGroup;
    private View mallGroup;
    private View toolsGroup;
    private View uninstallGroup;
    private View recommendGroup;
    private TextView creditText;

    private ViewGroup infoGroup;
    private View imageMask;

    private TextView yozuanText;
    private View yozuanGroup;

    /**
     * Holds the display mode read just before the settings screen opens; request code 2 in
     * onActivityResult compares it with the mode on return.
     */
    private int lastMode;
    /**
     * Replaced on every refreshUpdateStatus call with the manager's updatable games and may be
     * null; null is counted as zero.
     */
    List<Game> updateGames;

    /**
     * Runs on every global layout pass of the root view and hides the soft keyboard only while the
     * fragment is visible; it is added in onCreateView and removed in onDestroy.
     */
    private ViewTreeObserver.OnGlobalLayoutListener keyboardListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            if (isVisible()) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(rootView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    };

    /**
     * Starts true. Code sets it false before a guest login or after an edit that returns result 1,
     * so the next onStart skips loadMyUserInfo once; onStart then sets it back to true.
     */
    private boolean shouldRefresh = true;

    @Override
    public String getTraceName() {
        return "Personal";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The listener is registered here, before any view exists, so onUnreadChanged can arrive
        // early; the badge refresh methods check their views for null because of this.
        ImManager.getInstance().addUnreadListener(this);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_me_old, container, false);

        bgView = (SimpleDraweeView) rootView.findViewById(R.id.me_bg);
        AvatarHelper.setupView(bgView);
        avatarView = (SimpleDraweeView) rootView.findViewById(R.id.me_avatar);
        AvatarHelper.setupView(avatarView);
        avatarView.setOnClickListener(this);
        nicknameText = (KzTextView) rootView.findViewById(R.id.me_nickname);
        levelView = (LevelView) rootView.findViewById(R.id.me_level);
        levelView.setOnClickListener(this);
        loginText = (TextView) rootView.findViewById(R.id.me_login);
        loginText.setOnClickListener(this);

        followGroup = rootView.findViewById(R.id.follow_group);
        followGroup.setOnClickListener(this);
        fansGroup = rootView.findViewById(R.id.fans_group);
        fansGroup.setOnClickListener(this);
        followText = (TextView) rootView.findViewById(R.id.follow);
        fansText = (TextView) rootView.findViewById(R.id.fans);
        newFansText = (TextView) rootView.findViewById(R.id.new_fans);

        settingButton = (ImageButton) rootView.findViewById(R.id.me_setting);
        settingButton.setOnClickListener(this);

        msgButton = (ImageButton) rootView.findViewById(R.id.me_msg_button);
        msgButton.setOnClickListener(this);
        msgBadgeText = (TextView) rootView.findViewById(R.id.me_msg_badge);

        prizeButton = rootView.findViewById(R.id.btn_prize);
        prizeBadge = rootView.findViewById(R.id.prize_badge);
        prizeButton.setOnClickListener(this);

        downloadImg = (ImageView) rootView.findViewById(R.id.download_img);
        updateImg = (ImageView) rootView.findViewById(R.id.update_img);
        gamesImg = (ImageView) rootView.findViewById(R.id.games_img);
        AvatarHelper.setupView(downloadImg);
        AvatarHelper.setupView(updateImg);
        AvatarHelper.setupView(gamesImg);
        downloadText = (TextView) rootView.findViewById(R.id.download_text);
        updateText = (TextView) rootView.findViewById(R.id.update_text);
        gamesText = (TextView) rootView.findViewById(R.id.games_text);
        downloadBadge = (ImageView) rootView.findViewById(R.id.download_badge);
        downloadImg.setOnClickListener(this);
        updateImg.setOnClickListener(this);
        gamesImg.setOnClickListener(this);

        deliverGroup = rootView.findViewById(R.id.me_deliver);
        deliverGroup.setOnClickListener(this);

        mallGroup = rootView.findViewById(R.id.me_mall);
        mallGroup.setOnClickListener(this);

        toolsGroup = rootView.findViewById(R.id.me_tools);
        toolsGroup.setOnClickListener(this);

        uninstallGroup = rootView.findViewById(R.id.me_uninstall);
        uninstallGroup.setOnClickListener(this);

        recommendGroup = rootView.findViewById(R.id.me_recommend);
        recommendGroup.setOnClickListener(this);

        creditText = (TextView) rootView.findViewById(R.id.credit_num);

        infoGroup = (ViewGroup) rootView.findViewById(R.id.info_group);
        imageMask = rootView.findViewById(R.id.imageMask);

        yozuanText = (TextView) rootView.findViewById(R.id.yozuan_num);
        yozuanGroup = rootView.findViewById(R.id.me_yozuan);

        // Draws the badges from counts that built up before the view existed, since the unread
        // listener only reports later changes.
        refreshMsgBadge();
        refreshFansBadge();
        // throttleFirst passes the first click and drops any others for 500 ms; taps at 0 ms and
        // 300 ms open one screen, and a tap at 600 ms opens a second one.
        RxView.clicks(yozuanGroup)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        onPaymentClick(aVoid);
                    }

                    public void onPaymentClick(Void aVoid) {
                        // There are three cases. A guest signs in and then goes on to payment, a
                        // formal account goes straight to payment, and any other user state only
                        // gets a toast.
                        if (LoginManager.getUser().isGuestAccount()) {
                            // 游客：跳转至登录
                            AccountManager2.getInstance().addListener(new AccountManager2.AccountListener() {

                                @Override
                                public void onSuccess() {
                                    AccountManager2.getInstance().removeListener(this);
                                    // Reloads the balance for the account that just signed in
                                    // before opening the payment screen.
                                    refreshPayState();
                                    // 登入成功后，直接跳转至充值
                                    Intent intent = new Intent(getActivity(), UserPaymentActivity.class);
                                    startActivity(intent);
                                }

                                @Override
                                public void onFailure(int i) {
                                    AccountManager2.getInstance().removeListener(this);
                                    ToastUtils.showToast(getActivity(), "用户登录失败" + i);
                                }

                                @Override
                                public void onChanged() {
                                }
                            });

                            // The login screen is launched through the main-thread scheduler after
                            // the listener above is in place, so its result cannot come back
                            // before the listener is registered.
                            Observable.just(new Object()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Object>() {
                                @Override
                                public void call(Object o) {
                                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                                    getActivity().startActivity(intent);
                                }
                            });
                        } else if (LoginManager.getUser().isFormalAccount()) {
                            // 注册用户：直接跳转至充值
                            Intent intent = new Intent(getActivity(), UserPaymentActivity.class);
                            startActivity(intent);
                        } else {
                            ToastUtils.showToast(getActivity(), "无用户数据");
                        }
                    }
                });


        // A long press on the background opens the image picker; see bgLongClickListener and
        // request code 3.
        bgView.setOnLongClickListener(bgLongClickListener);

        // Listens for three game-data result types; onResultWithData redraws the user info for 36
        // and 102.
        GameDataManager.getInstance().addListener(36, this);
        GameDataManager.getInstance().addListener(102, this);
        GameDataManager.getInstance().addListener(56, this);
        // The update and download observers only post handler messages, so the redraw runs on the
        // handler's thread whatever thread notifies.
        GameDataManager.getInstance().addUpdateObserver(taskListener);
        GameDataManager.getInstance().addDownloadObserver(badgeListener);
        // A successful login anywhere in the app redraws the profile here.
        AccountManager2.getInstance().addListener(loginCallback);

        // First fill of every section from cached state. onStart then refreshes most of it again
        // and requests fresh user info.
        refreshUserInfo();
        refreshUpdateStatus();
        refreshDownloadStatus();
        loadPrizeBadge();
        refreshPayState();

        rootView.getViewTreeObserver().addOnGlobalLayoutListener(keyboardListener);

        return rootView;
    }

    /**
     * Hides the badge first and shows it only if the latest task list has a qualifying task, so a
     * failed request or an empty list leaves it hidden.
     */
    private void loadPrizeBadge() {
        if (prizeBadge != null) {
            prizeBadge.setVisibility(View.GONE);
            ApiService.getInstance().api
                    .getMyTasks()
                    .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .compose(this.<ResponseList<UserTask>>bindToLifecycle())
                    .subscribe(new Action1<ResponseList<UserTask>>() {
                        @Override
                        public void call(ResponseList<UserTask> response) {
                            handleTasks(response);
                        }

                        public void handleTasks(ResponseList<UserTask> response) {
                            List<UserTask> tasks = response.data;
                            if (tasks != null) {
                                for (UserTask task : tasks) {
                                    // Stops at the first task whose stat is 2; for stats 1, 2, 0
                                    // the badge shows after the second task and the third is not
                                    // checked.
                                    if (task.stat == 2) {
                                        prizeBadge.setVisibility(View.VISIBLE);
                                        break;
                                    }
                                }
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            handleError(throwable);
                        }

                        // Errors are ignored, so the badge stays hidden as set before the request.
                        public void handleError(Throwable e) {
                        }
                    });
        }
    }

    @Override
    public void onDestroy() {
        // Removes everything registered in onCreate and onCreateView; rootView is still set here
        // because onCreateView ran before.
        ImManager.getInstance().removeUnreadListener(this);
        GameDataManager.getInstance().removeListener(this);
        GameDataManager.getInstance().removeUpdateObserver(taskListener);
        GameDataManager.getInstance().removeDownloadObserver(badgeListener);
        rootView.getViewTreeObserver().removeGlobalOnLayoutListener(keyboardListener);
        AccountManager2.getInstance().removeListener(loginCallback);
        super.onDestroy();
    }

    @Override
    public Animation onCreateAnimation(int transit, final boolean enter, int nextAnim) {
        // When the transaction gives an animation resource, it is loaded here so that observers
        // are notified when an entering animation starts; otherwise the base class decides.
        Animation animation = null;
        if (nextAnim != 0) {
            animation = AnimationUtils.loadAnimation(getActivity(), nextAnim);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    if (enter) {
                        observers.notifyListeners();
                    }
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        } else {
            animation = super.onCreateAnimation(transit, enter, nextAnim);
        }
        return animation;
    }

    @Override
    public void onStart() {
        // Every start refreshes the balance, update and download state and the prize badge from
        // scratch.
        refreshPayState();
        refreshUpdateStatus();
        refreshDownloadStatus();
        loadPrizeBadge();
        // Skipped once after a login or an edit that already brought fresh user data; for example,
        // returning from the login screen does not reload the info twice.
        if (shouldRefresh) {
            GameDataManager.getInstance().loadMyUserInfo();
        }
        shouldRefresh = true;
        super.onStart();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The fragment can be shown again after a hide without a new onStart, so becoming visible
        // repeats the reload and redraw here.
        if (!hidden) {
            GameDataManager.getInstance().loadMyUserInfo();
            refreshDownloadStatus();
            refreshUserInfo();
        }
    }

    /**
     * Posts message 1, which only redraws the update count and icon.
     */
    private CallbackHub.Listener taskListener = new CallbackHub.Listener() {
        @Override
        public void onNotify() {
            uiHandler.sendEmptyMessage(1);
        }
    };

    /**
     * Posts message 2, which redraws both the update and the download sections.
     */
    private CallbackHub.Listener badgeListener = new CallbackHub.Listener() {
        @Override
        public void onNotify() {
            uiHandler.sendEmptyMessage(2);
        }
    };

    /**
     * Created without a looper argument, so it runs on the looper of the thread that builds the
     * fragment. Message 0 redraws the user info, 1 the update section and 2 the update and
     * download sections.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                refreshUserInfo();
            } else if (msg.what == 1) {
                refreshUpdateStatus();
            } else if (msg.what == 2) {
                refreshUpdateStatus();
                refreshDownloadStatus();
            }
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Does nothing when no one is logged in, so the views keep their earlier contents.
     */
    private void refreshUserInfo() {
        if (LoginManager.isLoggedIn()) {
            nicknameText.setText(LoginManager.getUser().nickname);
            followText.setText(String.valueOf(LoginManager.getUser().followCount));
            fansText.setText(String.valueOf(LoginManager.getUser().fanCount));
            creditText.setText(LoginManager.getUser().credits + "Yo币");

            levelView.setLevel(LoginManager.getUser().level, LoginManager.getUser().userType, true);
            AvatarHelper.loadAvatar(avatarView, LoginManager.getUser().avatar);

            // The mask and gradient are cleared first and come back only in onFinalImageSet. With
            // no background URL, or if loading fails, the header shows no mask.
            imageMask.setVisibility(View.GONE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                infoGroup.setBackground(null);
            } else {
                infoGroup.setBackgroundDrawable(null);
            }

            if (!TextUtils.isEmpty(LoginManager.getUser().backgroud)) {
                AvatarHelper.loadImage(bgView, LoginManager.getUser().backgroud, new ControllerListener() {
                    @Override
                    public void onSubmit(String s, Object o) {

                    }

                    @Override
                    public void onFinalImageSet(String s, Object o, Animatable animatable) {
                        showImageMask(s, (ImageInfo) o, animatable);
                    }

                    // 展示蒙版
                    public void showImageMask(String id, ImageInfo imageInfo, Animatable anim) {
                        imageMask.setVisibility(View.VISIBLE);
                        // The gradient behind the info group and the visible mask keep the text
                        // readable over a loaded background image.
                        infoGroup.setBackgroundResource(R.drawable.user_image_mask_gradient);
                    }

                    @Override
                    public void onIntermediateImageSet(String s, Object o) {
                        onIntermediateImage(s, (ImageInfo) o);
                    }

                    public void onIntermediateImage(String id, ImageInfo imageInfo) {
                    }

                    @Override
                    public void onIntermediateImageFailed(String s, Throwable throwable) {

                    }

                    @Override
                    public void onFailure(String s, Throwable throwable) {

                    }

                    @Override
                    public void onRelease(String s) {

                    }
                }, false);
            } else {
                // An empty URI clears any background that an earlier account had set.
                bgView.setImageURI("");
            }

            gamesText.setText(String.valueOf(LoginManager.getUser().download_num));

            if (LoginManager.getUser().isGuestAccount()) {
                loginText.setVisibility(View.VISIBLE);

                // Guests lose an extra 68 dp for the visible login text. On a 720-pixel screen
                // where dpToPx(154) is 308, a guest's nickname gets 412 pixels.
                int maxWidth = CollectionUtils.getScreenWidth() - CollectionUtils.dpToPx(86 + 68);
                nicknameText.setMaxWidth(maxWidth);
            } else {
                loginText.setVisibility(View.GONE);

                int maxWidth = CollectionUtils.getScreenWidth() - CollectionUtils.dpToPx(86);
                nicknameText.setMaxWidth(maxWidth);
            }
        }
    }

    /**
     * Sorts the games by status code into active ones and a subset that is downloading; only code
     * 4 counts as downloading. The null check on downloadText skips the work before the view
     * exists.
     */
    private void refreshDownloadStatus() {
        if (downloadText != null) {
            ArrayList<Game> downloading = new ArrayList<>();
            ArrayList<Game> activing = new ArrayList<>();
            ArrayList<Game> downloadingGames = GameDataManager.getInstance().getAllGames();
            for (int i = 0; i < downloadingGames.size(); i++) {
                Game game = downloadingGames.get(i);
                switch (GameDownloadController.gameStatusCode(game)) {
                    case 3:
                    case 11:
                    case 13: {
                        activing.add(game);
                        break;
                    }
                    case 4: {
                        downloading.add(game);
                        activing.add(game);
                        break;
                    }
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                    case 18: {
                        activing.add(game);
                        break;
                    }
                    default:
                        break;
                }
            }
            // Any downloading game swaps in the animated icon and starts it; otherwise the still
            // icon comes back.
            if (downloading.size() > 0) {
                AnimationDrawable animationDrawable = (AnimationDrawable) AppContext.getInstance().getResources().getDrawable(R.drawable.anim_download);
                downloadImg.setImageDrawable(animationDrawable);
                animationDrawable.start();
            } else {
                downloadImg.setImageResource(R.drawable.icon_120_download);
            }
            // Shows "downloading/active". One game with code 4 and two with code 7 give "1/3", and
            // the badge shows whenever at least one game is active.
            if (activing.size() > 0) {
                downloadText.setVisibility(View.VISIBLE);
                downloadText.setText(downloading.size() + "/" + activing.size());
                downloadBadge.setVisibility(View.VISIBLE);
            } else {
                downloadText.setVisibility(View.GONE);
                downloadBadge.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The update icon animates until the manager reports that the user's games have loaded, and
     * then switches to the still icon.
     */
    private void refreshUpdateStatus() {
        updateGames = GameDataManager.getInstance().getUpdatableGames();
        if (GameDataManager.getInstance().myGamesLoaded) {
            updateImg.setImageResource(R.drawable.icon_120_update);
        } else {
            AnimationDrawable animationDrawable = (AnimationDrawable) AppContext.getInstance().getResources().getDrawable(R.drawable.anim_update);
            updateImg.setImageDrawable(animationDrawable);
            animationDrawable.start();
        }

        int updateNum = updateGames == null ? 0 : updateGames.size();
        // The count appears only when positive; three updatable games show "3", and none hides the
        // text.
        if (updateNum > 0) {
            updateText.setVisibility(View.VISIBLE);
            updateText.setText("" + updateNum);
        } else {
            updateText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Sorts taps by view identity. Each branch opens one screen; the settings and edit-profile
        // screens are opened for a result.
        if (v == settingButton) {
            // The mode is captured before settings opens, so a change made there can be seen in
            // onActivityResult.
            lastMode = SettingsHelper.getMode();
            Intent intent = new Intent(getActivity(), SettingActivity.class);
            startActivityForResult(intent, 2);
        } else if (v == msgButton) {
            Intent intent = new Intent(getActivity(), MessageListTabActivity.class);
            startActivity(intent);
        } else if (v == prizeButton) {
            Intent intent = new Intent(getActivity(), LevelDetailActivity.class);
            startActivity(intent);
        } else if (v == avatarView || v == nicknameText) {
            openEditAvatar();
        } else if (v == loginText) {
            // A formal account edits its profile. A guest opens the login screen only when the
            // network is available, and other user states do nothing.
            if (LoginManager.getUser().isFormalAccount()) {
                openEditAvatar();
            } else if (LoginManager.getUser().isGuestAccount()) {
                if (NetworkUtils.isNetworkAvailable(getActivity())) {
                    // The login result updates the view through loginCallback, so the next onStart
                    // does not need its own reload.
                    shouldRefresh = false;
                    LoginActivity.startLoginActivity(getActivity());
                } else {
                    ToastUtils.showNoNetwork(getActivity());
                }
            }
        } else if (v == downloadImg) {
            Intent intent = new Intent(getActivity(), GameManagerActivity.class);
            startActivity(intent);
        } else if (v == updateImg) {
            Intent intent = new Intent(getActivity(), GameUpdateActivity.class);
            startActivity(intent);
        } else if (v == gamesImg) {
            Intent intent = new Intent(getActivity(), MyGamesActivity.class);
            startActivity(intent);
        } else if (v == followGroup) {
            Intent intent = new Intent(getActivity(), FollowActivity.class);
            // The same follow screen serves both lists; type 1 is sent from the follow group and
            // type 2 from the fans group.
            intent.putExtra("type", 1);
            startActivity(intent);
        } else if (v == fansGroup) {
            Intent intent = new Intent(getActivity(), FollowActivity.class);
            intent.putExtra("type", 2);
            startActivity(intent);
            // Opening the fans list clears the unread follow count that drives the new-fans badge.
            ImManager.getInstance().clearFollowUnread();
        } else if (v == mallGroup) {
            Intent intent = new Intent(getActivity(), MallActivity.class);
            startActivity(intent);
        } else if (v == toolsGroup) {
            Intent intent = new Intent(getActivity(), AppToolsActivity.class);
            startActivity(intent);
        } else if (v == uninstallGroup) {
            Intent intent = new Intent(getActivity(), PackageManagerActivity.class);
            startActivity(intent);
        } else if (v == recommendGroup) {
            Intent intent = new Intent(getActivity(), FeedbackEntranceActivity.class);
            startActivity(intent);
        } else if (v == levelView) {
            Intent intent = new Intent(getActivity(), LevelDetailActivity.class);
            startActivity(intent);
        } else if (v == deliverGroup) {
            startActivity(new Intent(getContext(), UserDeliverActivity.class).putExtra("uid", -1));
        }
    }

    /**
     * Only a logged-in user can edit. The current avatar and nickname are passed in, and the
     * result comes back as request code 1.
     */
    private void openEditAvatar() {
        if (LoginManager.isLoggedIn()) {
            Intent intent = new Intent(getActivity(), EditAvatarActivity.class);
            intent.putExtra("avatar", LoginManager.getUser().avatar);
            intent.putExtra("nickname", LoginManager.getUser().nickname);
            startActivityForResult(intent, 1);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The profile is always redrawn after editing; result code 1 also makes the next onStart
        // skip its reload.
        if (requestCode == 1) {
            refreshUserInfo();
            if (resultCode == 1) {
                shouldRefresh = false;
            }
        } else if (requestCode == 2) {
            // If the display mode changed in settings, the activity is recreated with "fragment"
            // set to 5 in its intent, so the new instance can read it; with no change nothing
            // happens.
            int mode = SettingsHelper.getMode();
            if (mode != lastMode) {
                lastMode = mode;
                Intent intent = getActivity().getIntent();
                intent.putExtra("fragment", 5);
                getActivity().setIntent(intent);
                getActivity().recreate();
            }
        } else if (requestCode == 3) {
            // Only a successful upload that returns a non-empty image URL, for a logged-in user,
            // leads to a server update.
            if (resultCode == Activity.RESULT_OK && data != null) {
                String backgroundUrl = data.getStringExtra("upload_image_url");
                if (!CollectionUtils.isEmpty(backgroundUrl)) {
                    if (LoginManager.isLoggedIn()) {
                        // A clone is edited, so the cached user keeps its old background until the
                        // server confirms and the returned user replaces it.
                        User user = LoginManager.getUser().clone();
                        user.backgroud = backgroundUrl;
                        ApiService.getInstance().api.updateUserInfoRx(user)
                                .subscribeOn(Schedulers.io())
                                .unsubscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Action1<User>() {
                                    @Override
                                    public void call(User updatedUser) {
                                        handleUpdatedUser(updatedUser);
                                    }

                                    public void handleUpdatedUser(User user) {
                                        LoginManager.setUser(user);
                                        refreshUserInfo();
                                    }
                                }, new ErrorAction(getActivity(), true));
                    }
                }
            }
        }
    }

    /**
     * Opens the image picker with picking, camera, crop and upload enabled and a 540 by 255 crop.
     * It returns true so the long press is consumed, and the result comes back as request code 3.
     */
    private View.OnLongClickListener bgLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (v == bgView) {
                Intent intent = new Intent(getContext(), UploadImageActivity.class);
                intent.putExtra("enable_choose_pic", true);
                intent.putExtra("enable_take_photo", true);
                intent.putExtra("enable_crop", true);
                intent.putExtra("enable_upload", true);
                intent.putExtra("enable_popup", false);
                intent.putExtra("crop_x", 540);
                intent.putExtra("crop_y", 255);
                startActivityForResult(intent, 3);
                getActivity().overridePendingTransition(-1, -1);
                return true;
            }
            return false;
        }
    };

    /**
     * Kept as a field so onDestroy can remove the same instance that onCreateView added.
     */
    private AccountManager2.AccountListener loginCallback = new AccountManager2.AccountListener() {
        @Override
        public void onSuccess() {
            refreshUserInfo();
        }

        @Override
        public void onFailure(int errorCode) {

        }

        @Override
        public void onChanged() {

        }
    };

    // DataManager.Listener

    @Override
    public void onResultWithData(int type, Object data, Bundle extra) {
        // Both result types lead to the same redraw from LoginManager's current user; other types
        // are ignored.
        if (type == 102) {
            refreshUserInfo();
        } else if (type == 36) {
            refreshUserInfo();
        }
    }

    @Override
    public void onResult2(int type, Bundle extra) {

    }

    // BadgeManager.Listener

    @Override
    public void onUnreadChanged(String key, int count) {
        // The key is ignored; every unread change redraws both badges from the manager's current
        // counts.
        refreshMsgBadge();
        refreshFansBadge();
    }

    /**
     * Adds unread messages and comments together. INVISIBLE keeps the badge's space in the layout
     * at zero, and 80 + 25 = 105 shows "99+".
     */
    public void refreshMsgBadge() {
        if (msgBadgeText != null) {
            int count = ImManager.getInstance().getUnreadMessageCount() + ImManager.getInstance().getUnreadCommentCount();
            if (count > 0) {
                msgBadgeText.setVisibility(View.VISIBLE);
            } else {
                msgBadgeText.setVisibility(View.INVISIBLE);
            }
            if (count > 99) {
                msgBadgeText.setText("99+");
            } else {
                msgBadgeText.setText("" + count);
            }
        }
    }

    /**
     * The count is shown with a plus sign and capped at "+99". At zero the view is GONE, so it
     * takes no space.
     */
    private void refreshFansBadge() {
        if (newFansText != null) {
            int count = ImManager.getInstance().getUnreadFollowCount();
            if (count > 0) {
                newFansText.setVisibility(View.VISIBLE);
            } else {
                newFansText.setVisibility(View.GONE);
            }
            if (count > 99) {
                newFansText.setText("+99");
            } else {
                newFansText.setText("+" + count);
            }
        }
    }

    // 刷新油钻 显示
    private void refreshPayState() {
        // Shows the cached balance at once, or "0" when there is none or it is unavailable, and
        // then asks the server for a fresh state.
        if (LoginManager.getUser().payState != null && LoginManager.getUser().payState.isAvailable()) {
            yozuanText.setText(PriceFormatter.format(LoginManager.getUser().payState.getAmount(), false));
        } else {
            yozuanText.setText("0");
        }

        ApiService.getInstance().api.getUserPayState()
                .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .compose(this.<PayState>bindToLifecycle())
                .subscribe(new Action1<PayState>() {
                    @Override
                    public void call(PayState s) {
                        handlePayState(s);
                    }

                    public void handlePayState(PayState s) {
                        // The fresh state is stored on the cached user, so the next immediate
                        // display in this method uses it.
                        LoginManager.getUser().payState = s;
                        if (s.isAvailable()) {
                            yozuanText.setText(PriceFormatter.format(s.getAmount(), false));
                        } else {
                            yozuanText.setText("0");
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        handleError(throwable);
                    }

                    // Errors are ignored, so the balance shown before the request stays.
                    public void handleError(Throwable e) {
                    }
                });
    }
}
