/*
 * Builds and drives the personal page: the user's profile, a strip of icons for games with
 * updates, badges for messages, downloads and favorites, and buttons that open the other screens.
 * onCreateView finds the views, wires the click listeners and calls registerEvents, which
 * registers with the GameDataManager singleton for numbered results and for update and download
 * notifications. Results arrive in onResultWithData; notifications are posted to the handler so
 * the refresh methods run on its looper. The autoRefresh flag is shared by onStart, the login
 * click and onActivityResult, and it decides whether onStart asks GameDataManager to reset its
 * update check.
 */
package com.netease.gamecenter.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.netease.gamecenter.AppContext;
import com.netease.gamecenter.R;
import com.netease.gamecenter.activity.AboutUsActivity;
import com.netease.gamecenter.activity.AppToolsActivity;
import com.netease.gamecenter.activity.EditAvatarActivity;
import com.netease.gamecenter.activity.FavoriteActivity;
import com.netease.gamecenter.activity.FeedbackEntranceActivity;
import com.netease.gamecenter.activity.GameManagerActivity;
import com.netease.gamecenter.activity.GameUpdateActivity;
import com.netease.gamecenter.activity.MagicBoxActivity;
import com.netease.gamecenter.activity.MallActivity;
import com.netease.gamecenter.activity.MessageListTabActivity;
import com.netease.gamecenter.activity.PackageManagerActivity;
import com.netease.gamecenter.activity.ScanActivity;
import com.netease.gamecenter.activity.SettingActivity;
import com.netease.gamecenter.activity.TransferGuideActivity;
import com.netease.gamecenter.activity.WifiActivity;
import com.netease.gamecenter.data.GAMessage;
import com.netease.gamecenter.data.Game;
import com.netease.gamecenter.data.User;
import com.netease.gamecenter.view.KzTextView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import unnamed.Config;
import com.netease.gamecenter.account.LoginActivity;
import unnamed.ShareManager;
import unnamed.GameDataManager;
import unnamed.CallbackHub;
import unnamed.LoginManager;
import unnamed.ImageLoader;
import unnamed.ConfigCache;
import unnamed.NicknameDialog;
import unnamed.CollectionUtils;
import unnamed.ToastBuilder;
import unnamed.GameDownloadController;

public class PersonaliyFragment extends BaseTopFragment implements GameDataManager.DataListener {

    private View rootView;
    private SimpleDraweeView portraitImage;
    private KzTextView nicknameText;
    private TextView loginText;
    private Button creditButton;
    private Button suggestionButton;
    private ImageView levelImage;
    private LinearLayout gameListLayout;
    private TextView updateNumText;
    private TextView msgBadge;
    private TextView updateLoadingText;
    private ImageButton messageButton;
    private SimpleDraweeView updateLoadingImage;
    private TextView updateMoreText;
    private ImageView updateArrowImage;
    private Button gameManagerButton;
    private ImageButton settingButton;
    private ImageButton aboutUsButton;
    private View updateGroup;
    private Button scanButton;
    private Button moreButton;
    private Button packageDeleteButton;
    private KzTextView versionText;

    /**
     * Runs on every global layout of the page and hides the soft keyboard while the fragment is
     * visible. It is added at the end of onCreateView and removed in onDestroyView and again in
     * onDestroy.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

        @Override
        public void onGlobalLayout() {
            // The isVisible check keeps the page from closing a keyboard that another visible
            // screen opened while this view is still attached but hidden.
            if( isVisible()) {
                //隐藏软键盘
                InputMethodManager imm = (InputMethodManager) getActivity()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(rootView.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    };

    /**
     * Posts message 1 instead of refreshing directly, so the game list is rebuilt on the handler's
     * thread whatever thread GameDataManager notifies from.
     */
    private CallbackHub.Listener gameListListener = new CallbackHub.Listener() {
        @Override
        public void onNotify() {
            // The handler field is declared further down, but it is read only when a notification
            // arrives, and by then field initialization has finished.
            handler.sendEmptyMessage(1);
        }
    };

    /**
     * Posts message 2, which rebuilds both the update strip and the download badge.
     */
    private CallbackHub.Listener badgeListener = new CallbackHub.Listener() {
        @Override
        public void onNotify() {
            handler.sendEmptyMessage(2);
        }
    };
    /**
     * True means the next onStart calls initUpdateCheckParam. The login click and a result code of
     * 1 from the avatar editor clear it, and onStart sets it back to true after reading it, so the
     * skip lasts for one start only.
     */
    private boolean autoRefresh = true;
    private TextView downloadBadge;
    private View favoriteBadge;
    private Button transferButton;
    private Button creditMallButton;
    private Button magicBoxButton;
    /**
     * Cached social_qq_group value. It is shown in the version line and copied on a long press; it
     * is reloaded when result 56 arrives.
     */
    private String qqGroup;
    private Button favoriteButton;

    /**
     * Static so that getTraceName and any caller without an instance report the same page name.
     */
    public static String getDefaultPageName() {
        return "Personal";
    }

    @Override
    public String getTraceName() {
        return getDefaultPageName();
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        Animation animation = null;
        // A zero nextAnim means the transaction gave no animation resource, so the base class
        // chooses. In that case readyListener is not called from here.
        if (nextAnim != 0) {
            animation = AnimationUtils.loadAnimation(getActivity(), nextAnim);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // readyListener (from the base class) is signalled when the entering animation
                    // starts, not when it ends; exit animations never signal it.
                    if (enter) {
                        readyListener.onReady();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }
            });
        } else {
            animation = super.onCreateAnimation(transit, enter, nextAnim);
        }
        return animation;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every findViewById below depends on the ids in fragment_personality. Any field left
        // unset here becomes a null dereference once a refresh method runs.
        rootView = inflater.inflate(R.layout.fragment_personality, container, false);
        portraitImage = (SimpleDraweeView) rootView.findViewById(R.id.fragment_personality_portrait_imageview);
        nicknameText = (KzTextView) rootView.findViewById(R.id.fragment_personality_nickname_textview);
        loginText = (TextView) rootView.findViewById(R.id.fragment_personality_login);
        creditButton = (Button) rootView.findViewById(R.id.fragment_personality_credit);
        creditButton.setTypeface(AppContext.getInstance().defaultFont);
        levelImage = (ImageView) rootView.findViewById(R.id.fragment_personality_level_imageview);
        portraitImage.setOnClickListener(new EditAvatarClickListener());
        nicknameText.setOnClickListener(new EditAvatarClickListener());
        loginText.setOnClickListener(new LoginClickListener());
        // The credit button gets a listener that does nothing, so a tap is consumed without
        // opening a screen.
        creditButton.setOnClickListener(new EmptyClickListener());
        gameListLayout = (LinearLayout) rootView.findViewById(R.id.fragment_personality_game_list);
        updateNumText = (TextView) rootView.findViewById(R.id.fragment_personality_update_num);
        updateLoadingText = (TextView) rootView.findViewById(R.id.fragment_personality_update_loading);
        updateLoadingImage = (SimpleDraweeView) rootView.findViewById(R.id.fragment_personality_loading_img);
        updateMoreText = (TextView) rootView.findViewById(R.id.fragment_personality_update_more);
        updateGroup = rootView.findViewById(R.id.fragment_personality_update_group);
        updateArrowImage = (ImageView) rootView.findViewById(R.id.fragment_personality_update_arrow);
        settingButton = (ImageButton) rootView.findViewById(R.id.fragment_personality_setting);
        packageDeleteButton = (Button) rootView.findViewById(R.id.fragment_personality_package_delete_button);
        scanButton = (Button) rootView.findViewById(R.id.fragment_personality_scan_button);
        gameManagerButton = (Button) rootView.findViewById(R.id.fragment_personality_gamemanager_button);
        downloadBadge = (TextView) rootView.findViewById(R.id.fragment_personality_download_game_badge);
        messageButton = (ImageButton) rootView.findViewById(R.id.fragment_personality_mymessage_button);
        msgBadge = (TextView) rootView.findViewById(R.id.fragment_personality_msg_badge);
        aboutUsButton = (ImageButton) rootView.findViewById(R.id.fragment_personality_about_us);
        suggestionButton = (Button) rootView.findViewById(R.id.fragment_personality_suggestion);
        versionText = (KzTextView) rootView.findViewById(R.id.fragment_personality_version_textview);
        transferButton = (Button) rootView.findViewById(R.id.fragment_personality_transfer);
        creditMallButton = (Button) rootView.findViewById(R.id.fragment_personality_credit_mall);
        creditMallButton.setEnabled(true);
        magicBoxButton = (Button) rootView.findViewById(R.id.fragment_personality_magicbox);
        moreButton = (Button) rootView.findViewById(R.id.fragment_personality_more);
        favoriteButton = (Button) rootView.findViewById(R.id.fragment_personality_favorite);

        gameManagerButton.setOnClickListener(new GameManagerClickListener());
        messageButton.setOnClickListener(new MessageListClickListener());
        settingButton.setOnClickListener(new SettingClickListener());
        updateGroup.setOnClickListener(new GameUpdateClickListener());
        packageDeleteButton.setOnClickListener(new PackageManagerClickListener());
        aboutUsButton.setOnClickListener(new AboutUsClickListener());
        magicBoxButton.setOnClickListener(new MagicBoxClickListener());
        creditMallButton.setOnClickListener(new CreditMallClickListener());
        favoriteButton.setOnClickListener(new FavoriteClickListener());
        transferButton.setOnClickListener(new TransferClickListener());
        suggestionButton.setOnClickListener(new FeedbackClickListener());
        scanButton.setOnClickListener(new ScanClickListener());
        moreButton.setOnClickListener(new AppToolsClickListener());

        // The favorite badge is shown only while the "NewClick" preference for "favorite" is true.
        // It uses INVISIBLE instead of GONE so the layout keeps its space.
        favoriteBadge = rootView.findViewById(R.id.fragment_personality_favorite_badge);
        if (isNewClickMarked("favorite")) {
            favoriteBadge.setVisibility(View.VISIBLE);
        } else {
            favoriteBadge.setVisibility(View.INVISIBLE);
        }

        // registerEvents also fills the profile views and requests the game list, so it must run
        // after all the views above are found.
        registerEvents(); // 注册各类监听器

        qqGroup = ConfigCache.getString("social_qq_group");
        refreshVersionText();
        // With no cached QQ group, a settings request is sent. The version line is first drawn
        // without the group, and it is redrawn when result 56 reloads the cache.
        if (CollectionUtils.isEmpty(qqGroup)) {
            GameDataManager.getInstance().requestSetting("social_account");
        }
        versionText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // An empty group makes the long press do nothing. Returning false leaves the long
                // click unconsumed in both cases.
                if (!CollectionUtils.isEmpty(qqGroup)) {
                    ClipboardManager cmb = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                    cmb.setText(qqGroup);
                    ToastBuilder.with(getActivity())
                            .setType(0)
                            .setText(qqGroup + " 已复制到剪贴板")
                            .setDuration(2000)
                            .show();
                }
                return false;
            }
        });

        // The dialog is given nicknameText, so it holds a reference to this fragment's view.
        nicknameDialog = new NicknameDialog(getActivity(), R.style.InputDialog, nicknameText);
        nicknameDialog.setTitle("用户昵称");

        // The update strip and download badge are drawn from whatever GameDataManager already
        // holds, before the requested game list comes back.
        refreshGameList();
        refreshUpdateBadge();

        rootView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        return rootView;
    }

    /**
     * Joins the optional group and the app version into one line. For example, a group of 12345
     * gives "QQ群:12345   版本号:  " followed by the version name; with no group the line starts with
     * the spaces.
     */
    private void refreshVersionText(){
        String versionString = "";
        if (!CollectionUtils.isEmpty(qqGroup))
            versionString = "QQ群:" + qqGroup;
        versionString += "   版本号:  " + CollectionUtils.getVersionName();

        versionText.setText(versionString);
    }

    class AppToolsClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), AppToolsActivity.class);
            startActivity(intent);
        }
    }

    class MessageListClickListener implements View.OnClickListener {
        @Override
        public void onClick(View arg0) {
            Intent messageIntent = new Intent(getActivity(), MessageListTabActivity.class);
            startActivity(messageIntent);
        }
    }

    class ScanClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(getActivity(), ScanActivity.class);
            startActivity(intent);
        }
    }

    class FeedbackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), FeedbackEntranceActivity.class);
            startActivity(intent);
        }
    }

    class SettingClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Intent settingIntent = new Intent(getActivity(), SettingActivity.class);
            startActivity(settingIntent);
        }
    }

    class MagicBoxClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), MagicBoxActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Sets up the share user and opens the transfer screen. If a user is logged in, it also saves
     * that user's avatar as a PNG in Config.transferDir in the background.
     */
    class TransferClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The user is read once and captured, so the background save uses the nickname from
            // the time of the click.
            final User user = LoginManager.getUser();
            if (null != user) {
                //下载头像
                Fresco.getImagePipeline().fetchDecodedImage(
                        ImageRequestBuilder
                                .newBuilderWithSource(Uri.parse(user.avatar))
                                .build(), null)
                        .subscribe(new BaseBitmapDataSubscriber() {
                            // Runs on the image pipeline's background executor, passed as the last
                            // argument to subscribe, so the file write stays off the main thread.
                            @Override
                            public void onNewResultImpl(Bitmap bitmap) {
                                try {
                                    String iconName = user.nickname + ".png";
                                    // A nickname that contains a path separator gives a name that
                                    // File.getName shortens; for example "a/b.png" becomes
                                    // "b.png". The mismatch skips the save, so the file can only
                                    // be created directly inside transferDir.
                                    if (!iconName.equals(new File(iconName).getName())) {
                                        return;
                                    }
                                    File appIconFile = new File(
                                            Config.transferDir + iconName);
                                    BufferedOutputStream iconStream = new BufferedOutputStream(
                                            new FileOutputStream(appIconFile));
                                    try {
                                        // PNG is lossless, so the quality value of 100 has no
                                        // effect. The stream is closed in finally even when
                                        // compress or flush throws, and the outer catch only
                                        // prints the error.
                                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, iconStream);
                                        iconStream.flush();
                                    } finally {
                                        iconStream.close();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFailureImpl(DataSource dataSource) {
                            }
                        }, AppContext.getInstance().getImagePipelineConfig().getExecutorSupplier().forBackgroundTasks());
            }
            // Runs without waiting for the avatar download. With no user, the share identity is a
            // fixed placeholder name and a new random int id on each click.
            String userName = user == null ? "未知用户" : user.nickname;
            int userId = user == null ? new Random().nextInt() : user.id;
            ShareManager.getInstance().resetUser(userId, userName);
            // needTransferGuide defaults to true, so the guide is shown until something stores
            // false under "needguide".
            Intent transferIntent = needTransferGuide()
                    ? new Intent(getActivity(), TransferGuideActivity.class)
                    : new Intent(getActivity(), WifiActivity.class);

            startActivity(transferIntent);
        }
    }

    class FavoriteClickListener implements View.OnClickListener {
        @Override
        public void onClick(View arg0) {
            // The flag is cleared before navigating, so later onCreateView calls keep the favorite
            // badge hidden, and the current badge is hidden at once.
            clearNewClickMark("favorite");
            favoriteBadge.setVisibility(View.INVISIBLE);
            Intent favoriteIntent = new Intent(getActivity(), FavoriteActivity.class);
            startActivity(favoriteIntent);
        }
    }

    class CreditMallClickListener implements View.OnClickListener {
        @Override
        public void onClick(View arg0) {
            Intent creditMallIntent = new Intent(getActivity(), MallActivity.class);
            startActivity(creditMallIntent);
        }
    }

    class PackageManagerClickListener implements View.OnClickListener {
        @Override
        public void onClick(View arg0) {
            Intent packageIntent = new Intent(getActivity(), PackageManagerActivity.class);
            startActivity(packageIntent);
        }
    }

    class GameManagerClickListener implements View.OnClickListener {
        @Override
        public void onClick(View arg0) {
            Intent gameManagerIntent = new Intent(getActivity(), GameManagerActivity.class);
            startActivity(gameManagerIntent);
        }
    }

    class AboutUsClickListener implements View.OnClickListener {
        @Override
        public void onClick(View arg0) {
            Intent intent = new Intent(getActivity(), AboutUsActivity.class);
            startActivity(intent);
        }
    }

    class GameUpdateClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), GameUpdateActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Constructed with the no-argument Handler constructor, so messages run on the looper of the
     * thread that creates the fragment. Message 0 refreshes the profile, 1 the update strip, 2 the
     * strip and the download badge.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) { // refresh user info
                refreshUserInfo();
            } else if (msg.what == 1) { // game list updated
                refreshGameList();
            } else if (msg.what == 2) { // refresh game list and update badge
                refreshGameList();
                refreshUpdateBadge();
            }
        }
    };

    /**
     * Last list returned by getUpdatableGames. refreshGameList replaces it on every call.
     */
    List<Game> games;

    /**
     * Detaches the keyboard listener while the view tree still exists. The null check covers a
     * fragment whose view was never created.
     */
    @Override
    public void onDestroyView() {
        if (rootView != null) {
            rootView.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
        }
        super.onDestroyView();
    }

    /**
     * Unregisters everything registerEvents added, so GameDataManager stops calling back into a
     * destroyed fragment.
     */
    @Override
    public void onDestroy() {
        GameDataManager.getInstance().removeListener(this);
        GameDataManager.getInstance().removeUpdateObserver(gameListListener);
        GameDataManager.getInstance().removeDownloadObserver(badgeListener);
        rootView.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
        super.onDestroy();
    }

    /**
     * Rebuilds the update strip. With no updatable games it shows a finished or searching message;
     * otherwise it shows the count and as many icons as fit across the screen.
     */
    private void refreshGameList() {
        games = GameDataManager.getInstance().getUpdatableGames();
        if (games == null || games.size() == 0) {
            // myGamesLoaded separates "nothing to update" from "not checked yet". Only the second
            // case starts the looping update.gif from the app assets.
            if (GameDataManager.getInstance().myGamesLoaded) {
                updateLoadingText.setText("所有游戏已是最新版");
                updateLoadingImage.setVisibility(View.GONE);
            } else {
                updateLoadingText.setText("正在查找需要更新的游戏");
                updateLoadingImage.setVisibility(View.VISIBLE);
                AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                        .setAutoPlayAnimations(true)
                        .setUri(Uri.parse("asset:///update.gif"))
                        .build();
                updateLoadingImage.setController(controller);
            }
            updateLoadingText.setVisibility(View.VISIBLE);
            gameListLayout.setVisibility(View.GONE);
            updateNumText.setVisibility(View.GONE);
            return;
        }
        // Concatenating with "" turns the int into text; calling setText with an int would be read
        // as a string resource id.
        updateNumText.setText("" + games.size());
        updateNumText.setVisibility(View.VISIBLE);
        updateLoadingText.setVisibility(View.GONE);
        updateLoadingImage.setVisibility(View.GONE);
        gameListLayout.setVisibility(View.VISIBLE);
        updateMoreText.setVisibility(View.VISIBLE);
        // Old icons are removed first, so repeated refreshes from the handler, onStart and
        // onCreateView do not stack up icons.
        gameListLayout.removeAllViews();
        updateArrowImage.invalidate();
        updateMoreText.invalidate();
        // 动态计算需要显示游戏的个数
        int screenWidth = CollectionUtils.getScreenWidth();
        int leftBlankWidth = CollectionUtils.dp2px(14);
        // Width left for icons is the screen width minus a 14dp left blank, two 12dp gaps, and the
        // arrow and "more" views as last measured. For example, if dp2px gave 42 for 14, 36 for 12
        // and 90 for 30, then a 1080 screen with a 48 arrow and a 120 "more" leaves
        // 1080-42-72-48-120 = 798.
        int viewWidth = screenWidth - leftBlankWidth - CollectionUtils.dp2px(12) * 2 - updateArrowImage.getMeasuredWidth() - updateMoreText.getMeasuredWidth();
        // Each icon takes 30dp plus a 12dp gap. In the example, 798 / (90+36) = 6 icons, and
        // integer division drops the remaining 42.
        int viewNumber = viewWidth / (CollectionUtils.dp2px(30) + CollectionUtils.dp2px(12));
        for (int i = 0; i < games.size() && i < viewNumber; ++i) {
            Game g = games.get(i);
            SimpleDraweeView simpleMemberIcon = new SimpleDraweeView(getActivity());
            int imageSize = CollectionUtils.dp2px(30);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imageSize, imageSize);
            // Only icons after the first get the 12dp left margin, so the strip starts flush with
            // the layout's edge.
            if (i > 0) {
                params.setMargins(CollectionUtils.dp2px(12), 0, 0, 0);
            }
            simpleMemberIcon.setLayoutParams(params);

            // Each icon gets its own hierarchy: icon_miss while loading and on failure, center
            // crop, and 5dp rounded corners.
            GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(getResources());
            builder.setPlaceholderImage(getResources().getDrawable(R.drawable.icon_miss), ScalingUtils.ScaleType.CENTER_CROP);
            builder.setFailureImage(getResources().getDrawable(R.drawable.icon_miss), ScalingUtils.ScaleType.CENTER_CROP);
            builder.setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
            RoundingParams roundingParams = new RoundingParams();
            int roundRaduis = CollectionUtils.dp2px(5);
            roundingParams.setCornersRadii(roundRaduis, roundRaduis, roundRaduis, roundRaduis);
            builder.setRoundingParams(roundingParams);
            simpleMemberIcon.setHierarchy(builder.build());

            ImageLoader.load(simpleMemberIcon, g.GetIconURI());
            gameListLayout.addView(simpleMemberIcon);
        }

        // "More" stays only when some games did not fit. For example, 8 games with room for 6
        // keeps it, and 6 games hides it.
        updateMoreText.setVisibility(games.size() > viewNumber ? View.VISIBLE : View.GONE);
    }

    /**
     * Counts every known game whose status code is in the listed set and shows that count on the
     * download badge. The badge is hidden when the count is zero.
     */
    private void refreshUpdateBadge() {
        // Returns early when called before onCreateView has found the badge view.
        if (downloadBadge == null) return;

        ArrayList<Game> needBadgeGames = new ArrayList<>();
        ArrayList<Game> games = GameDataManager.getInstance().getAllGames();

        for (int i = 0; i < games.size(); i++) {
            Game g = games.get(i);
            // Codes 3 to 8, 11 and 13 count toward the badge, and every other code is ignored.
            switch (GameDownloadController.gameStatusCode(g)) {
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 11:
                case 13:
                    needBadgeGames.add(g);
                    break;
                default:
                    break;
            }
        }

        if (needBadgeGames.size() > 0) {
            downloadBadge.setVisibility(View.VISIBLE);
            downloadBadge.setText(needBadgeGames.size() + "");
        } else
            downloadBadge.setVisibility(View.GONE);
    }

    /**
     * Fills the profile first, then subscribes to five result types handled in onResultWithData
     * and to the update and download observers. The game list request goes last, so its results
     * find the listeners already registered.
     */
    void registerEvents() {    // 注册各种事件监听器
        refreshUserInfo();
        GameDataManager.getInstance().addListener(15, this);
        GameDataManager.getInstance().addListener(36, this);
        GameDataManager.getInstance().addListener(102, this);
        GameDataManager.getInstance().addListener(42, this);
        GameDataManager.getInstance().addListener(56, this);
        GameDataManager.getInstance().addUpdateObserver(gameListListener);
        GameDataManager.getInstance().addDownloadObserver(badgeListener);
        requestGameList();
    }

    private void requestGameList() {
        GameDataManager.getInstance().requestGameList(1, 0, "all");
    }

    /**
     * Routes GameDataManager results by type: 102 and 36 refresh the profile, 15 the message
     * badge, 42 may show the credit dialog, and 56 reloads the QQ group.
     */
    @Override
    public void onResultWithData(int type, Object userData, Bundle bundle) {
        if (type == 102) {
            refreshUserInfo();
        } else if (type == 15) {
            refreshMessageBadge();
        } else if (type == 36) {
            refreshUserInfo();
        } else if (type == 42) {
            // For type 42 the payload is cast to a String. Empty text, a paused fragment (isPaused
            // from the base class) or a credit dialog already showing suppresses it, so dialogs
            // never stack.
            String tips = (String) userData;
            if (!(CollectionUtils.isEmpty(tips) || isPaused ||
                    (creditDialog != null && creditDialog.isShowing()))) {
                showCreditDialog(tips);
            }
        } else if (type == 56) {
            qqGroup = ConfigCache.getString("social_qq_group");
            refreshVersionText();
        }
    }

    @Override
    public void onResult2(int type, Bundle data) {

    }

    /**
     * Does nothing without a logged-in user, leaving the layout's default views. Otherwise it
     * fills the nickname, credits, level icon and avatar.
     */
    private void refreshUserInfo() {
        if (LoginManager.getUser() != null) {
            nicknameText.setText(LoginManager.getUser().nickname);
            String cridetsStr = getResources().getString(R.string.str_credit) + LoginManager.getUser().credits;
            creditButton.setText(cridetsStr);

            int level = LoginManager.getUser().level;
            // Admin and special user types get their own icons whatever the level. Other users get
            // an icon only for levels 1 to 7, taken at index level-1; for example, level 3 uses
            // levelIcons[2]. Any other level leaves the previous icon in place.
            if (LoginManager.getUser().userType == User.USER_TYPE_ADMIN) {
                levelImage.setImageResource(R.drawable.gm_60);
            } else if (LoginManager.getUser().userType == User.USER_TYPE_SPECIAL) {
                levelImage.setImageResource(R.drawable.lv_event_60);
            } else if (level >= 1 && level <= 7) {
                levelImage.setImageResource(Config.levelIcons[level - 1]);
            }

            String avatarUrl = LoginManager.getUser().avatar;
            ImageLoader.load(portraitImage, avatarUrl);

            // The login prompt is hidden once the account has a non-empty bindAccount and shown
            // while it has none.
            String bindAccount = LoginManager.getUser().bindAccount;
            if (!CollectionUtils.isEmpty(bindAccount)) {
                loginText.setVisibility(View.GONE);
            } else {
                loginText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Reads "needguide" from the "TransferGuide" preferences and defaults to true when the key has
     * never been written.
     */
    private boolean needTransferGuide() {
        SharedPreferences prefs = AppContext.getInstance().getSharedPreferences("TransferGuide", Context.MODE_PRIVATE);
        return prefs.getBoolean("needguide", true);
    }

    /**
     * Shows the unread message count from the static GAMessage.unreadNumber. A count of 0 hides
     * the badge but still sets its text to "0", and any count above 99 shows "99+"; for example,
     * 150 shows "99+" and 42 shows "42".
     */
    public void refreshMessageBadge() {
        if (msgBadge == null) return;

        int unreadCount = GAMessage.unreadNumber;
        if (unreadCount > 0) {
            msgBadge.setVisibility(View.VISIBLE);
        } else {
            msgBadge.setVisibility(View.INVISIBLE);
        }
        if (unreadCount > 99) {
            msgBadge.setText("99+");
        } else {
            msgBadge.setText("" + unreadCount);
        }
    }

    public NicknameDialog nicknameDialog;

    /**
     * Used by both the portrait and the nickname, so a tap on either opens the avatar editor.
     */
    class EditAvatarClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            startEditAvatar();
        }
    }

    /**
     * With no user the tap does nothing. A bound account opens the avatar editor, a non-guest
     * unbound account logs in again through LoginManager, and a guest goes to LoginActivity.
     */
    class LoginClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            User user = LoginManager.getUser();
            if (user != null) {
                String bindAccount = user.bindAccount;
                if (!CollectionUtils.isEmpty(bindAccount)) {
                    startEditAvatar();
                } else {
                    if (user.loginType != User.LOGIN_TYPE_GUEST) {    //login type is valid
                        // Cleared before login so that the onStart which follows the login screen
                        // does not reset the update check.
                        autoRefresh = false;
                        LoginManager.getInstance().login(getActivity());
                    } else {// show logintypechooser
                        LoginActivity.startLoginActivity(getActivity());
                    }
                }
            }
        }
    }

    /**
     * Reads a per-tag flag from the "NewClick" preferences and defaults to false, so a tag that
     * was never written shows no badge.
     */
    private boolean isNewClickMarked(String tag) {
        SharedPreferences prefs = AppContext.getInstance().getSharedPreferences("NewClick", Context.MODE_PRIVATE);
        return prefs.getBoolean(tag, false);
    }

    /**
     * commit writes synchronously, so the cleared flag is on disk before the next screen starts.
     */
    private void clearNewClickMark(String tag) {
        SharedPreferences.Editor prefs = AppContext.getInstance().getSharedPreferences("NewClick", Context.MODE_PRIVATE).edit();
        prefs.putBoolean(tag, false);
        prefs.commit();
    }

    class EmptyClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
        }
    }

    /**
     * Sends the current avatar and nickname only when a user exists; otherwise the editor starts
     * with no extras. Request code 1 leads to the profile refresh in onActivityResult.
     */
    private void startEditAvatar() {
        Intent modifyAvatar = new Intent(getActivity(), EditAvatarActivity.class);
        if (LoginManager.getUser() != null) {
            modifyAvatar.putExtra("avatar", LoginManager.getUser().avatar);
            modifyAvatar.putExtra("nickname", LoginManager.getUser().nickname);
        }
        startActivityForResult(modifyAvatar, 1);
    }

    /**
     * Holds the most recent credit dialog so onResultWithData can see whether one is showing and
     * the close button can dismiss it.
     */
    private AlertDialog creditDialog = null;

    /**
     * Builds a new dialog from dialog_credit on each call, replacing creditDialog. It shows the
     * text and closes on the close button or, because it is cancelable, on back.
     */
    private void showCreditDialog(String desc) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_credit, null);
        dialogView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        builder.setView(dialogView);
        builder.setCancelable(true);
        creditDialog = builder.create();

        TextView dialogTextView = (TextView) dialogView.findViewById(R.id.dialog_normal_text);
        // ScrollingMovementMethod lets long text scroll inside the text view.
        dialogTextView.setMovementMethod(new ScrollingMovementMethod());
        dialogTextView.setText(desc);

        View closeButton = dialogView.findViewById(R.id.close);
        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (creditDialog != null)
                    creditDialog.dismiss();
            }
        });

        creditDialog.show();
    }

    /**
     * Redraws the strip and badge on every start. The update check is reset only when autoRefresh
     * is true, and the flag is then restored so only one start is skipped.
     */
    @Override
    public void onStart() {
        refreshGameList();
        refreshUpdateBadge();
        if (autoRefresh) {
            GameDataManager.getInstance().initUpdateCheckParam();
        }
        autoRefresh = true;
        super.onStart();
    }

    /**
     * Unlike onStart, a refresh always resets the update check, whatever autoRefresh holds.
     */
    @Override
    public void refresh() {
        super.refresh();
        GameDataManager.getInstance().initUpdateCheckParam();
        refreshUpdateBadge();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 shows the returned image URI in the portrait only when the result is
        // RESULT_OK and the URI is not null.
        if (requestCode == 0) {
            Uri imageUri = null;
            if (resultCode == Activity.RESULT_OK) {
                imageUri = data.getData();
            }
            if (imageUri != null) {
                portraitImage.setImageURI(imageUri);
            }
        } else if (requestCode == 1) {
            // The profile is refreshed after the avatar editor returns, whatever the result, so
            // edits made there appear at once.
            refreshUserInfo();
            // A result code of 1 clears autoRefresh, so the onStart that follows does not reset
            // the update check.
            if (resultCode == 1) {    //不需要onStart去刷新
                autoRefresh = false;
            }
        }
    }
}
