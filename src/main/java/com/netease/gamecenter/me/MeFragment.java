/*
 * Builds the signed-in user's personal screen: a header with user details, three shortcut icons
 * for downloaded, updatable and owned games, and ten menu rows, each shown by a PrizeItemHolder
 * bound to a PrizeItem data object. onCreate prepares the listeners and row data before any view
 * exists. onCreateView inflates the layout, wires and binds the rows, and registers with
 * GameDataManager, AccountManager2 and the layout observer; onDestroy removes those registrations.
 * Badges and numbers come from ImManager unread counts, GameDataManager lists and callbacks, and
 * two Rx network requests started from onStart whose results arrive on the main thread. The
 * refreshOnStart flag lets a login or an activity result skip the next user-info reload in
 * onStart.
 */
package com.netease.gamecenter.me;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.gamecenter.AppContext;
import com.netease.gamecenter.R;
import com.netease.gamecenter.account.LoginActivity;
import com.netease.gamecenter.activity.AppToolsActivity;
import com.netease.gamecenter.activity.DownloadedGameManagerActivity;
import com.netease.gamecenter.activity.GameUpdateActivity;
import com.netease.gamecenter.activity.MallActivity;
import com.netease.gamecenter.activity.MyGamesActivity;
import com.netease.gamecenter.activity.ThreadCollectActivity;
import com.netease.gamecenter.activity.UserPaymentActivity;
import com.netease.gamecenter.activity.WebActivity;
import com.netease.gamecenter.api.ApiService;
import com.netease.gamecenter.data.Game;
import com.netease.gamecenter.data.OnlineConfig;
import com.netease.gamecenter.follow.FollowActivity;
import com.netease.gamecenter.fragment.BaseTopFragment;
import com.netease.gamecenter.otheruser.OtherUserActivity;
import com.netease.gamecenter.setting.SettingActivity;
import com.netease.gamecenter.userthreads.UserThreadsActivity;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import unnamed.AccountManager;
import unnamed.AccountManager2;
import unnamed.AppConstants;
import unnamed.CallbackHub;
import unnamed.ClickedResponse;
import unnamed.GameDataManager;
import unnamed.GameDownloadController;
import unnamed.ImManager;
import unnamed.ImageUtils;
import unnamed.ItemClickListener2;
import unnamed.NetworkUtils2;
import unnamed.NotificationPopup;
import unnamed.PayState;
import unnamed.PriceFormatter;
import unnamed.PrizeItemHolder;
import unnamed.SettingsHelper;
import unnamed.UserInfoHolder;

public class MeFragment extends BaseTopFragment implements
        GameDataManager.DataListener, ImManager.UnreadListener {
    @Override
    public String getTraceName() {
        return "my_home";
    }

    @Override
    public boolean isTrackable() {
        return true;
    }

    /**
     * Settings version captured just before SettingActivity is opened; onActivityResult for
     * request 2 compares it with the current version to decide whether the host activity must be
     * recreated.
     */
    private int settingsVersion;

    // views
    private ImageView gamesImage, downloadBadge, downloadImage, updateImage;
    /**
     * downloadText also marks whether the views exist: refreshDownloadBadge returns early while it
     * is still null.
     */
    private TextView gamesText, downloadText, updateText;
    /**
     * Header holder; null until onCreateView runs, so refreshUserDetail checks it before use.
     */
    UserInfoHolder userDetailView;
    /**
     * Row holders are created in onCreateView. The unread listener is registered in onCreate, so
     * refreshMessageBadge can run while messageItem is still null and must check it;
     * refreshPayState checks yozuanItem in the same way.
     */
    private PrizeItemHolder messageItem, prizeItem, freeFlowItem, myPostItem, myCommentItem, collectItem, yozuanItem,
            mallItem, toolItem, settingItem;
    /**
     * Inflated root. keyboardHider takes its window token from this view, and onDestroy removes
     * the layout listener from it, so onDestroy assumes onCreateView has run.
     */
    private View rootView3;
    /**
     * Last list of updatable games read by refreshUpdateBadge; its size is the number shown on the
     * update icon.
     */
    List<Game> updateList;
    /**
     * Last daily sign-in flag returned by the server; refreshSignInStatus uses it to choose the
     * text on the welfare row.
     */
    private boolean signedIn;

    private UserInfoHolder.UserInfoListener userDetailListener;
    private ItemClickListener2<PrizeItemHolder.PrizeItem> messageClickListener;
    private ItemClickListener2<PrizeItemHolder.PrizeItem> prizeClickListener;
    private ItemClickListener2<PrizeItemHolder.PrizeItem> freeFlowClickListener;
    private ItemClickListener2<PrizeItemHolder.PrizeItem> myPostClickListener;
    private ItemClickListener2<PrizeItemHolder.PrizeItem> myCommentClickListener;
    private ItemClickListener2<PrizeItemHolder.PrizeItem> collectClickListener;
    private ItemClickListener2<PrizeItemHolder.PrizeItem> yozuanClickListener;
    private ItemClickListener2<PrizeItemHolder.PrizeItem> mallClickListener;
    private ItemClickListener2<PrizeItemHolder.PrizeItem> toolClickListener;
    private ItemClickListener2<PrizeItemHolder.PrizeItem> settingClickListener;

    /**
     * Row data objects hold a label, an icon, an info string and a badge count. Refresh methods
     * change info or badgeCount in place and then call bind again, because the holder shows only
     * what it was last bound to.
     */
    private PrizeItemHolder.PrizeItem messageItemData;
    private PrizeItemHolder.PrizeItem giftItemData;
    private PrizeItemHolder.PrizeItem freeFlowItemData;
    private PrizeItemHolder.PrizeItem postItemData;
    private PrizeItemHolder.PrizeItem commentItemData;
    private PrizeItemHolder.PrizeItem collectionItemData;
    private PrizeItemHolder.PrizeItem yozuanItemData;
    private PrizeItemHolder.PrizeItem shopItemData;
    private PrizeItemHolder.PrizeItem toolItemData;
    private PrizeItemHolder.PrizeItem settingItemData;

    private CallbackHub.Listener updateListener;
    /**
     * Registered as both the download observer and the favorite observer in GameDataManager, so
     * changes of either kind refresh both the update badge and the download badge.
     */
    private CallbackHub.Listener downloadListener;

    /**
     * Registered in onCreateView and removed in onDestroy; on a successful login it redraws the
     * cached user info.
     */
    private AccountManager2.AccountListener loginListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here rather than in onCreateView, so unread changes can arrive before the
        // views exist; the refresh methods they call check their holders for null.
        ImManager.getInstance().addUnreadListener(this);

        loginListener = new AccountManager2.AccountListener() {
            @Override
            public void onSuccess() {
                refreshUserInfo();
                // The user info has just been redrawn after login, so the next onStart skips
                // loadMyUserInfo; onStart sets the flag back to true, so only one reload is
                // skipped.
                refreshOnStart = false;
            }

            @Override
            public void onFailure(int code) {
            }

            @Override
            public void onChanged() {
            }
        };

        updateListener = new CallbackHub.Listener() {
            @Override
            public void onNotify() {
                // observeOn hands the refresh to the Android main thread, so the badge views are
                // touched there whatever thread calls onNotify.
                Observable.just(null)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<Object>() {
                            @Override
                            public void call(Object o) {
                                refreshUpdateBadge();
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                handleError(throwable);
                            }

                            void handleError(Throwable throwable) {
                            }
                        });
            }
        };
        downloadListener = new CallbackHub.Listener() {
            @Override
            public void onNotify() {
                // Same main-thread hop as the update listener, but both badges are refreshed
                // because the download list and the update list are both read again.
                Observable.just(null)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<Object>() {
                            @Override
                            public void call(Object o) {
                                refreshUpdateBadge();
                                refreshDownloadBadge();
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                handleError(throwable);
                            }

                            void handleError(Throwable throwable) {
                            }
                        });

            }
        };
        userDetailListener = new UserInfoHolder.UserInfoListener() {
            @Override
            public void onFollowClick(View view) {
                Intent intent = new Intent(getActivity(), FollowActivity.class);
                // FollowActivity receives type 1 from this callback and type 2 from onFansClick;
                // nothing else separates the two entry points.
                intent.putExtra("type", 1);
                startActivity(intent);
            }

            @Override
            public void onFansClick(View view) {
                Intent intent = new Intent(getActivity(), FollowActivity.class);
                intent.putExtra("type", 2);
                startActivity(intent);
                // Resets the unread follow count that refreshUserDetail passes to the header as
                // the new-fans number.
                ImManager.getInstance().clearFollowUnread();
            }

            @Override
            public void onUserClick(View view) {
                // A formal account opens its own profile through the id -1. A guest is sent to
                // login only when the network is up, and otherwise gets a network-error popup. Any
                // other account state does nothing.
                if (AccountManager.isFormalAccount()) {
                    OtherUserActivity.start(getActivity(), -1);
                } else if (AccountManager.getCurrentUser().isGuestAccount()) {
                    if (NetworkUtils2.isNetworkAvailable()) {
                        // Set before login starts, so returning to this screen does not reload
                        // user info in onStart; loginListener redraws it when login succeeds.
                        refreshOnStart = false;
                        LoginActivity.startLoginActivity(getActivity());
                    } else {
                        NotificationPopup.showNetworkError(getActivity());
                    }
                }
            }

            @Override
            public void onSupportClick(View view) {
                // Uses the clicked view's context rather than getActivity and passes type 4 to
                // MyCommentActivity.
                Intent intent = new Intent(view.getContext(), MyCommentActivity.class);
                intent.putExtra("type", 4);
                view.getContext().startActivity(intent);
            }

        };


        // Row data is built once per fragment instance. If the view is later rebuilt, onCreateView
        // binds these same objects, so text already written into info or badgeCount is kept.
        giftItemData = new PrizeItemHolder.PrizeItem("我的福利", R.drawable.icon_54_gift, null, 0);
        messageItemData = new PrizeItemHolder.PrizeItem("我的消息", R.drawable.icon_54_news, null, 0);
        postItemData = new PrizeItemHolder.PrizeItem("我的帖子", R.drawable.icon_54_myreport, null, 0);
        commentItemData = new PrizeItemHolder.PrizeItem("我的评论", R.drawable.icon_54_mycomment, null, 0);
        collectionItemData = new PrizeItemHolder.PrizeItem("我的收藏", R.drawable.icon_54_mycollection, null, 0);
        yozuanItemData = new PrizeItemHolder.PrizeItem("我的Yo钻", R.drawable.icon_54_yozuan, null, 0);
        shopItemData = new PrizeItemHolder.PrizeItem("Yo商城", R.drawable.icon_54_shop, null, 0);
        freeFlowItemData = new PrizeItemHolder.PrizeItem("下载游戏免流量", R.drawable.icon_54_sim, null, 0);
        toolItemData = new PrizeItemHolder.PrizeItem("辅助工具", R.drawable.icon_54_tool, null, 0);
        settingItemData = new PrizeItemHolder.PrizeItem("设置", R.drawable.icon_54_setting, null, 0);

        messageClickListener = new ItemClickListener2<PrizeItemHolder.PrizeItem>() {
            @Override
            public void onItemClick(View item, PrizeItemHolder.PrizeItem data, Object... args) {
                Intent intent = new Intent(getActivity(), MyMessageActivity.class);
                // The same title string that labels the row is passed to MyMessageActivity as its
                // title extra.
                intent.putExtra("title", "我的消息");
                startActivity(intent);
            }
        };
        prizeClickListener = new ItemClickListener2<PrizeItemHolder.PrizeItem>() {
            @Override
            public void onItemClick(View item, PrizeItemHolder.PrizeItem data, Object... args) {
                // The destination comes from online configuration; see openSignInPage for what
                // happens when no address is configured.
                openSignInPage();
            }
        };
        freeFlowClickListener = new ItemClickListener2<PrizeItemHolder.PrizeItem>() {
            @Override
            public void onItemClick(View item, PrizeItemHolder.PrizeItem data, Object... args) {
                // Opens a fixed web page with a fixed title and fixed boolean flags; nothing in it
                // depends on the clicked row.
                WebActivity.startWeb(getActivity(), "https://card.example/apply?cmpid=promo", false, "示例白金卡申请", false, false);
            }
        };
        myPostClickListener = new ItemClickListener2<PrizeItemHolder.PrizeItem>() {
            @Override
            public void onItemClick(View view, PrizeItemHolder.PrizeItem data, Object... args) {
                // The current user id is read at click time, so the screen always opens for
                // whoever is logged in when the row is tapped.
                UserThreadsActivity.launch(view.getContext(), AccountManager.getCurrentUserId());
            }
        };
        myCommentClickListener = new ItemClickListener2<PrizeItemHolder.PrizeItem>() {
            @Override
            public void onItemClick(View view, PrizeItemHolder.PrizeItem data, Object... args) {
                MyCommentActivity.start(view.getContext(), AccountManager.getCurrentUserId());
            }
        };
        collectClickListener = new ItemClickListener2<PrizeItemHolder.PrizeItem>() {
            @Override
            public void onItemClick(View item, final PrizeItemHolder.PrizeItem data, Object... args) {
                startActivity(new Intent(getContext(), ThreadCollectActivity.class));
            }
        };
        yozuanClickListener = new ItemClickListener2<PrizeItemHolder.PrizeItem>() {
            @Override
            public void onItemClick(View item, PrizeItemHolder.PrizeItem data, Object... args) {
                {
                    // Three outcomes. A guest is asked to log in and, on success, goes on to the
                    // payment page. A formal account opens the page at once. Any other state shows
                    // an error popup.
                    if (AccountManager.getCurrentUser().isGuestAccount()) {
                        // The listener is added before login starts so its result cannot be
                        // missed. Each callback removes it first, so every click leaves at most
                        // one listener attached, whatever the outcome.
                        AccountManager2.getInstance().addListener(new AccountManager2.AccountListener() {
                            @Override
                            public void onSuccess() {
                                AccountManager2.getInstance().removeListener(this);
                                // Refreshes the cached balance for the newly logged-in user before
                                // opening the payment screen.
                                refreshPayState();
                                Intent intent = new Intent(getActivity(), UserPaymentActivity.class);
                                startActivity(intent);
                            }

                            @Override
                            public void onFailure(int code) {
                                AccountManager2.getInstance().removeListener(this);
                                // The failure code is appended to the message so different login
                                // errors can be told apart.
                                NotificationPopup.showError(getActivity(), "用户登录失败" + code);
                            }

                            @Override
                            public void onChanged() {
                                AccountManager2.getInstance().removeListener(this);
                            }
                        });
                        // Posts the login launch to the main thread rather than calling it from
                        // inside the click handler.
                        Observable.just(new Object())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Action1<Object>() {
                                    @Override
                                    public void call(Object o) {
                                        LoginActivity.startLoginActivity(getActivity());

                                    }

                                    ;
                                });
                    } else if (AccountManager.isFormalAccount()) {
                        Intent intent = new Intent(getActivity(), UserPaymentActivity.class);
                        startActivity(intent);
                    } else {
                        NotificationPopup.showError(getActivity(), "无用户数据");
                    }

                }
            }
        };
        mallClickListener = new ItemClickListener2<PrizeItemHolder.PrizeItem>() {
            @Override
            public void onItemClick(View item, PrizeItemHolder.PrizeItem data, Object... args) {
                Intent intent = new Intent(getActivity(), MallActivity.class);
                startActivity(intent);
            }
        };

        toolClickListener = new ItemClickListener2<PrizeItemHolder.PrizeItem>() {
            @Override
            public void onItemClick(View item, PrizeItemHolder.PrizeItem data, Object... args) {
                Intent intent = new Intent(getActivity(), AppToolsActivity.class);
                startActivity(intent);
            }
        };
        settingClickListener = new ItemClickListener2<PrizeItemHolder.PrizeItem>() {
            @Override
            public void onItemClick(View item, PrizeItemHolder.PrizeItem data, Object... args) {
                // The snapshot must be taken before the activity starts; request code 2 is what
                // onActivityResult uses to recognise the return from settings.
                settingsVersion = SettingsHelper.getSettingsVersion();
                Intent intent = new Intent(getActivity(), SettingActivity.class);
                startActivityForResult(intent, 2);
            }
        };

    }

    /**
     * Runs on every global layout pass of the root. While the fragment is visible it hides the
     * soft keyboard, so a keyboard left open by another screen is closed once this one is laid
     * out.
     */
    private ViewTreeObserver.OnGlobalLayoutListener keyboardHider = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            if (MeFragment.this.isVisible()) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(rootView3.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView3 = inflater.inflate(R.layout.fragment_me, container, false);
        View userDetailView_ = rootView3.findViewById(R.id.user_detail);
        userDetailView = new UserInfoHolder(userDetailView_, userDetailListener);

        gamesImage = (ImageView) rootView3.findViewById(R.id.games_img);
        downloadText = (TextView) rootView3.findViewById(R.id.download_text);
        updateText = (TextView) rootView3.findViewById(R.id.update_text);
        gamesText = (TextView) rootView3.findViewById(R.id.games_text);
        downloadBadge = (ImageView) rootView3.findViewById(R.id.download_badge);

        downloadImage = (ImageView) rootView3.findViewById(R.id.download_img);
        updateImage = (ImageView) rootView3.findViewById(R.id.update_img);

        // When AppContext reports ready, the whole shortcut area is hidden and its click handlers
        // are never set. The refresh methods still write to these views, so they must be looked up
        // either way.
        if (AppContext.getInstance().isReady()) {
            rootView3.findViewById(R.id.layout1).setVisibility(View.GONE);
        } else {
            ImageUtils.tintWithMask(downloadImage);
            ImageUtils.tintWithMask(updateImage);
            ImageUtils.tintWithMask(gamesImage);

            // -------download button --------
            downloadImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), DownloadedGameManagerActivity.class);
                    startActivity(intent);
                }
            });

            updateImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), GameUpdateActivity.class);
                    startActivity(intent);

                }
            });

            gamesImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), MyGamesActivity.class);
                    startActivity(intent);
                }


            });
        }
        // Each holder pairs a row view with the click listener built in onCreate; the rows show
        // nothing until the bind calls below.
        View message = rootView3.findViewById(R.id.message);
        messageItem = new PrizeItemHolder(message, messageClickListener);

        View prize = rootView3.findViewById(R.id.prize);
        prizeItem = new PrizeItemHolder(prize, prizeClickListener);

        View freeFlow = rootView3.findViewById(R.id.free_flow);
        freeFlowItem = new PrizeItemHolder(freeFlow, freeFlowClickListener);

        View myPost = rootView3.findViewById(R.id.my_post);
        myPostItem = new PrizeItemHolder(myPost, myPostClickListener);

        View myComment = rootView3.findViewById(R.id.my_comment);
        myCommentItem = new PrizeItemHolder(myComment, myCommentClickListener);

        View collect = rootView3.findViewById(R.id.collect);
        collectItem = new PrizeItemHolder(collect, collectClickListener);

        View yozuan = rootView3.findViewById(R.id.yozuan);
        yozuanItem = new PrizeItemHolder(yozuan, yozuanClickListener);

        View mall = rootView3.findViewById(R.id.mall);
        mallItem = new PrizeItemHolder(mall, mallClickListener);

        View tool = rootView3.findViewById(R.id.tool);
        toolItem = new PrizeItemHolder(tool, toolClickListener);

        View setting = rootView3.findViewById(R.id.setting);
        settingItem = new PrizeItemHolder(setting, settingClickListener);

        // Runs before the bind calls; when logged in it already binds the mall row with the credit
        // text, and the later bind of the same data object repeats that.
        refreshUserInfo();
        messageItem.bind(messageItemData);
        prizeItem.bind(giftItemData);
        freeFlowItem.bind(freeFlowItemData);
        myPostItem.bind(postItemData);
        myCommentItem.bind(commentItemData);
        collectItem.bind(collectionItemData);
        yozuanItem.bind(yozuanItemData);
        mallItem.bind(shopItemData);
        toolItem.bind(toolItemData);
        settingItem.bind(settingItemData);

        // Shows the unread follow count in the newly created header.
        refreshUserDetail();

        refreshUpdateBadge();
        refreshMessageBadge();
        // Event 102 is handled in onResultWithData by redrawing the user info, so the
        // loadMyUserInfo calls elsewhere reach the screen through this registration.
        GameDataManager.getInstance().addListener(102, this);

        GameDataManager.getInstance().addDownloadObserver(downloadListener);
        GameDataManager.getInstance().addFavoriteObserver(downloadListener);

        // Paired with the removal in onDestroy; login results only update the screen after this
        // point.
        AccountManager2.getInstance().addListener(loginListener);
        rootView3.getViewTreeObserver().addOnGlobalLayoutListener(keyboardHider);
        return rootView3;
    }

    @Override
    public void onDestroy() {

        // Undoes, in one place, every registration made in onCreate and onCreateView.
        ImManager.getInstance().removeUnreadListener(this);
        GameDataManager.getInstance().removeListener(this);
        GameDataManager.getInstance().removeDownloadObserver(downloadListener);
        GameDataManager.getInstance().removeFavoriteObserver(downloadListener);
        rootView3.getViewTreeObserver().removeGlobalOnLayoutListener(keyboardHider);
        AccountManager2.getInstance().removeListener(loginListener);
        super.onDestroy();
    }

    @Override
    public void onStart() {

        // The pay state and sign-in status are fetched from the network on every start; both
        // badges are recomputed from local GameDataManager data.
        refreshPayState();
        refreshUpdateBadge();
        refreshDownloadBadge();

        refreshSignInStatus();

        // The flag is true unless a login or activity result just cleared it. Example: login
        // succeeds, so the flag is false, this start skips the reload and sets it back to true,
        // and the start after that reloads again.
        if (refreshOnStart) {
            GameDataManager.getInstance().loadMyUserInfo();
        }
        refreshOnStart = true;
        super.onStart();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hide and show does not pass through onStart, so becoming visible repeats the refreshes
        // here: cached info is drawn at once and fresh info is requested, arriving through event
        // 102.
        if (hidden == false) {
            refreshUserInfo();
            GameDataManager.getInstance().loadMyUserInfo();
            refreshDownloadBadge();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 1 redraws the user info; result code 1 also suppresses the reload on the next
        // onStart.
        if (requestCode == 1) {
            refreshUserInfo();
            if (resultCode == 1) {
                refreshOnStart = false;
            }
        } else if (requestCode == 2) {
            // Example: version 3 was stored when settings opened and 4 is read now, so 4 is stored
            // and the activity is recreated. Equal versions leave everything as it is.
            int _version = SettingsHelper.getSettingsVersion();
            if (_version != settingsVersion) {
                settingsVersion = _version;
                Intent intent0 = getActivity().getIntent();
                // The extra is written into the activity's own intent so the recreated activity
                // reads fragment set to 5.
                intent0.putExtra("fragment", 5);
                getActivity().setIntent(intent0);
                getActivity().recreate();
            }
        }
    }

    @Override
    public Animation onCreateAnimation(int transit, final boolean enter, int nextAnim) {
        Animation anim;
        // A nonzero nextAnim is loaded here so a listener can be attached; with zero the base
        // class decides.
        if (nextAnim != 0) {
            anim = AnimationUtils.loadAnimation(getActivity(), nextAnim);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    if (enter) {
                        // observers is notified as soon as an entering animation starts; exit
                        // animations notify no one.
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
            anim = super.onCreateAnimation(transit, enter, nextAnim);
        }
        return anim;
    }

    /**
     * Cleared by a login success, by a guest heading to login and by result code 1 of request 1;
     * onStart resets it after each start.
     */
    private boolean refreshOnStart = true;

    //监听消息中心未读数目的变化
    @Override
    public void onUnreadChanged(String key, int value) {
        // key and value are ignored; both counts are read again from ImManager, so a change of any
        // kind refreshes the message badge and the fans count together.
        refreshMessageBadge();
        refreshUserDetail();
    }

    //GameDataManager 的数据回调
    @Override
    public void onResultWithData(int event, Object data, Bundle bundle) {
        switch (event) {
            // Only event 102 is handled; all other events fall through with no effect.
            case 102: {

                //update my user info
                refreshUserInfo();
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onResult2(int event, Bundle bundle) {
    }


    /**
     * Requests the daily sign-in state on an IO thread and handles it on the main thread;
     * bindToLifecycle ties the request to the fragment's lifecycle. A null response or null data
     * leaves the row as it was, and errors are ignored.
     */
    private void refreshSignInStatus() {

        ApiService.getInstance().api.getDailyClick()
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(new Action1<ClickedResponse>() {
                    @Override
                    public void call(ClickedResponse response) {
                        handleResponse(response);
                    }

                    void handleResponse(ClickedResponse response) {
                        if (response != null && response.data != null) {
                            signedIn = response.data.clicked;
                            if (signedIn) {
                                // Already signed in: the info text is cleared. Not signed in: a
                                // sign-in prompt is shown. Either way the row is bound again to
                                // show the change.
                                giftItemData.info = "";
                                prizeItem.bind(giftItemData);
                            } else {
                                giftItemData.info = "签到领Yo币";
                                prizeItem.bind(giftItemData);
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        handleError(throwable);
                    }

                    void handleError(Throwable throwable) {
                        // pass
                    }
                });
    }

    /**
     * Reads the online config list for the sign-in key and opens the first entry whose url
     * property is not empty, then stops. A null list, an empty list, or no entry with a url means
     * nothing opens.
     */
    private void openSignInPage() {
        List<OnlineConfig> configs = AppConstants.getInstance().loadConfigDoc("sign_in_url");
        if (configs != null) {
            for (OnlineConfig e : configs) {
                String signing_in_url = (String) e.config.getAdditionalPropertie("url");
                if (!TextUtils.isEmpty(signing_in_url)) {
                    String title = " ";
                    WebActivity.startWeb(getActivity(), signing_in_url, false, title, true, true);
                    break;
                }
            }
        }
    }

    /**
     * The icon shows loading progress until myGamesLoaded is true, then the static update icon.
     * The count comes from the updatable-games list: three games show "3", and an empty or null
     * list hides the text.
     */
    private void refreshUpdateBadge() {
        updateList = GameDataManager.getInstance().getUpdatableGames();
        if (GameDataManager.getInstance().myGamesLoaded) {
            updateImage.setImageResource(R.drawable.icon_120_update);
        } else {
            // A new AnimationDrawable is fetched on each call and must be started to animate.
            AnimationDrawable animationDrawable = (AnimationDrawable) AppContext.getInstance().getResources().getDrawable(R.drawable.anim_update);
            updateImage.setImageDrawable(animationDrawable);
            animationDrawable.start();
        }

        int len = updateList == null ? 0 : updateList.size();
        if (len > 0) {
            updateText.setVisibility(View.VISIBLE);
            updateText.setText("" + len);
        } else {
            updateText.setVisibility(View.GONE);
        }
    }

    //下载图标上的角标
    private void refreshDownloadBadge() {

        // Also called from onStart, onHiddenChanged and downloadListener; returns when the views
        // have not been created yet.
        if (downloadText == null) {
            return;
        }
        ArrayList<Game> downloading = new ArrayList<>();
        ArrayList<Game> downloaded = new ArrayList<>();

        ArrayList<Game> allGames = GameDataManager.getInstance().getAllGames();
        // Example: games with status codes 4, 4, 3, 7 and 1 give downloading = 2 and downloaded =
        // 4, since code 1 is in neither list, so the text reads "2/4".
        for (int i = 0; i < allGames.size(); i++) {
            Game game = allGames.get(i);
            int status = GameDownloadController.gameStatusCode(game);
            // status 4 counts in both lists, the other listed codes only in the second
            switch (status) {
                case 3:
                case 11:
                case 13: {
                    downloaded.add(game);
                    break;
                }
                case 4: {
                    downloading.add(game);
                    downloaded.add(game);
                    break;
                }
                case 5:
                case 6:
                case 7:
                case 8:
                case 18: {
                    downloaded.add(game);
                    break;
                }
                default: {
                    break;
                }
            }
        }

        //Update Download icon

        if (downloading.size() > 0) {
            // Any game in the downloading list switches the icon to a running animation; otherwise
            // the static download icon is restored.
            AnimationDrawable animationDrawable = (AnimationDrawable) AppContext.getInstance().getResources().getDrawable(R.drawable.anim_download);
            downloadImage.setImageDrawable(animationDrawable);
            animationDrawable.start();
        } else {
            downloadImage.setImageResource(R.drawable.icon_120_download);
        }

        // The text and the badge depend only on the downloaded list. Every downloading game is
        // also added to it, so a nonzero downloading count is never hidden.
        if (downloaded.size() > 0) {
            downloadText.setVisibility(View.VISIBLE);
            downloadText.setText(downloading.size() + "/" + downloaded.size());
            downloadBadge.setVisibility(View.VISIBLE);
        } else {
            downloadText.setVisibility(View.GONE);
            downloadBadge.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the balance cached on the current user at once, then requests the fresh pay state. The
     * reply is stored back on the user, so the next call starts from the newer value. An inactive
     * or missing state shows 0.
     */
    private void refreshPayState() {
        if (AccountManager.getCurrentUser().payState != null && AccountManager.getCurrentUser().payState.isActive()) {
            yozuanItemData.info = PriceFormatter.format(AccountManager.getCurrentUser().payState.getAmount(), false);
        } else {
            yozuanItemData.info = "0";
        }
        if (yozuanItem != null) {
            yozuanItem.bind(yozuanItemData);
        }
        // Same threading and lifecycle binding as refreshSignInStatus; a failed request leaves the
        // cached value on screen.
        ApiService.getInstance().api.getUserPayState()
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(new Action1<PayState>() {
                    @Override
                    public void call(PayState payState) {
                        handlePayState(payState);
                    }

                    void handlePayState(PayState payState) {
                        AccountManager.getCurrentUser().payState = payState;
                        if (payState.isActive()) {
                            yozuanItemData.info = PriceFormatter.format(payState.getAmount(), false);
                        } else {
                            yozuanItemData.info = "0";
                        }
                        if (yozuanItem != null) {
                            yozuanItem.bind(yozuanItemData);
                        }
                    }
                }, new Action1<Throwable>() { //忽略失败的情况
                    @Override
                    public void call(Throwable throwable) {
                        handleError(throwable);
                    }

                    void handleError(Throwable throwable) {
                        //pass
                    }
                });
    }

    private void refreshMessageBadge() {
        // The badge is the sum of two unread counts: 2 messages and 5 comments show 7.
        messageItemData.badgeCount = ImManager.getInstance().getUnreadMessageCount() + ImManager.getInstance().getUnreadCommentCount();
        if (messageItem != null) {
            messageItem.bind(messageItemData);
        }
    }

    private void refreshUserDetail() {
        if (userDetailView != null) {
            // The header shows the unread follow count as its new-fans number.
            userDetailView.setNewFansCount(ImManager.getInstance().getUnreadFollowCount());
        }
    }

    private void refreshUserInfo() {
        // Does nothing when nobody is logged in, leaving earlier values on screen. Otherwise it
        // writes the download count, the credits with their suffix on the mall row, and the user
        // header; it does not check the views for null, so every caller runs after onCreateView.
        if (AccountManager.isLoggedIn()) {
            gamesText.setText(String.valueOf(AccountManager.getCurrentUser().download_num));
            shopItemData.info = AccountManager.getCurrentUser().credits + "Yo币";
            mallItem.bind(shopItemData);
            userDetailView.bind(AccountManager.getCurrentUser());
        }
    }
}
