/*
 * Shows the signed-in user's profile and lets the user edit it: avatar, background image,
 * nickname, phone, gender, intro, level, account binding, invite data and logout. onCreate binds
 * every row to a click handler, registers with GameDataManager and AccountManager2, and fills the
 * views through refreshUserInfo. Edits either go to other activities, whose results come back
 * through onActivityResult by request code, or go straight to updateUserInfoRx with a cloned user.
 * Each accepted server reply replaces the current user and redraws the screen. The avatar flow
 * runs from camera or picker, to the system crop activity, to an upload whose callback saves the
 * new URL; the invite rows depend on a promotion fetched at start and cached in ConfigCache.
 */
package com.netease.gamecenter.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.netease.gamecenter.AppContext;
import com.netease.gamecenter.R;
import com.netease.gamecenter.account.LoginActivity;
import com.netease.gamecenter.api.ApiService;
import com.netease.gamecenter.data.User;
import com.netease.gamecenter.mediaselect.bean.MediaInfo;
import com.netease.ypw.android.business.activity.SecondaryBaseActivity;
import com.netease.ypw.android.business.data.dto.ResponseList;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import unnamed.NoOpErrorHandler;
import unnamed.ActivityErrorHandler;
import unnamed.AccountManager;
import unnamed.GameDataManager;
import unnamed.PaymentManager;
import unnamed.PromotionInfo;
import unnamed.DialogUtils;
import unnamed.MediaSelector;
import unnamed.TraceManager;
import unnamed.AccountManager2;
import unnamed.ImageUtils;
import unnamed.ConfigCache;
import unnamed.ImageCropper;
import unnamed.NotificationPopup;
import unnamed.FrescoImageLoader;
import unnamed.DrawableUtils;
import unnamed.Logger2;

/**
 * Listens for GameDataManager message type 102, the result of the user-info load started in
 * onStart, through onResultWithData and onResult2.
 */
public class EditAvatarActivity extends SecondaryBaseActivity implements GameDataManager.DataListener {
    private static String TAG = "EditAvatarActivity";
    private View payPasswordGroup;
    private TextView levelHintText;
    private TextView levelNumberText;
    private View levelDetailGroup;
    private View inviteGroup;
    private View nameLayout;
    private TextView accountText;
    private TextView nicknameText;
    private View switchGroup;
    private View avatarGroup;
    private View genderGroup;
    private View bgImageGroup;
    private ImageView backButton;
    private SimpleDraweeView avatarView;
    private SimpleDraweeView bgImageView;
    private TextView genderText;
    private View phoneGroup;
    private TextView phoneText;
    private TextView logoutText;
    private View enterInviteGroup;
    private View invitorGroup;
    private TextView invitorText;
    private TextView myRewardText;
    private View introGroup;
    private TextView introText;

    private TextView inviteCodeText;
    private TextView inviteTitleText;
    private ImageView inviteArrow;


    @Override
    public String getScreenName() {
        return "personal_info_edit";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before the findViewById calls below, or they would all return
        // null.
        setContentView(R.layout.activity_edit_avatar);

        // appBarLine and appBarIcon are inherited fields read right after this call, so initAppBar
        // has to run first.
        initAppBar(R.id.edit_avatar_appbar, DrawableUtils.getTintedDrawableById(R.drawable.icon_72_goback, R.color.ColorIconSecondary), "修改资料", null, null, null, null);
        appBarLine.setVisibility(View.GONE);
        backButton = appBarIcon;
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        avatarView = (SimpleDraweeView) findViewById(R.id.edit_avatar_avatar);
        ImageUtils.clearTint(avatarView);

        avatarGroup = findViewById(R.id.edit_avatar_avatar_group);
        // The avatar is drawn here from the current user and drawn again by refreshUserInfo at the
        // end of onCreate.
        FrescoImageLoader.loadImage(avatarView, AccountManager.getCurrentUser().avatar);

        avatarGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAvatarChooser();
            }
        });


        bgImageGroup = findViewById(R.id.edit_bg_image_group);
        bgImageView = (SimpleDraweeView) findViewById(R.id.bg_image);
        ImageUtils.clearTint(bgImageView);
        bgImageGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Background edits are handed to UploadImageActivity, which is asked to pick or
                // shoot, crop to 386 by 428 and upload; its result under request code 5 carries
                // the uploaded URL, which onActivityResult then saves.
                final Intent intent = new Intent(v.getContext(), UploadImageActivity.class);
                intent.putExtra("choose_pic_type", 1);
                intent.putExtra("enable_choose_pic", true);
                intent.putExtra("enable_take_photo", true);
                intent.putExtra("enable_crop", true);
                intent.putExtra("enable_upload", true);
                intent.putExtra("enable_popup", false);
                intent.putExtra("crop_x", 386);
                intent.putExtra("crop_y", 428);

                startActivityForResult(intent, 5);
                ((Activity) v.getContext()).overridePendingTransition(-1, -1);
            }
        });

        nameLayout = findViewById(R.id.edit_avatar_name_layout);
        nameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The nickname row and the phone row both open EditNameActivity under request code
                // 3, and the phone row adds type 1; either result only triggers refreshUserInfo.
                final Intent intent = new Intent(EditAvatarActivity.this, EditNameActivity.class);
                startActivityForResult(intent, 3);
            }
        });

        nicknameText = (TextView) findViewById(R.id.edit_avatar_nickname_display);

        genderGroup = findViewById(R.id.gender_group);
        genderText = (TextView) findViewById(R.id.gender);
        genderGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showGenderPicker(v.getContext());

            }
        });

        introGroup = findViewById(R.id.intro_group);
        introText = (TextView) findViewById(R.id.intro);
        introGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the current intro and request code 6, whose result in onActivityResult
                // only redraws the screen.
                EditMyIntroActivity.startEditIntro((Activity)v.getContext(), 6, AccountManager.getCurrentUser().intro);
            }
        });

        accountText = (TextView) findViewById(R.id.edit_avatar_account);
        accountText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only guests get a reaction here, the login screen; for formal accounts a click
                // on this text does nothing.
                if (AccountManager.getCurrentUser().isGuestAccount()) {
                    LoginActivity.startLoginActivity(EditAvatarActivity.this);
                }
            }
        });

        switchGroup = findViewById(R.id.edit_avatar_switch);
        switchGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent intent = new Intent(EditAvatarActivity.this, SwitchAccountActivity.class);
                startActivity(intent);
            }
        });

        payPasswordGroup = findViewById(R.id.edit_avatar_pay_pswd_group);
        payPasswordGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PaymentManager.getInstance().verifyAccount(EditAvatarActivity.this);
            }
        });

        levelHintText = (TextView) findViewById(R.id.edit_avatar_level_hint);
        levelNumberText = (TextView) findViewById(R.id.edit_avatar_level_number);
        levelDetailGroup = findViewById(R.id.my_level_detail);
        levelDetailGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent intent = new Intent(EditAvatarActivity.this, LevelDetailActivity.class);
                startActivity(intent);
            }
        });

        phoneGroup = findViewById(R.id.edit_avatar_phone);
        phoneText = (TextView) findViewById(R.id.edit_avatar_phone_text);
        phoneGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent intent = new Intent(EditAvatarActivity.this, EditNameActivity.class);
                intent.putExtra("type", 1);
                startActivityForResult(intent, 3);
            }
        });

        logoutText = (TextView) findViewById(R.id.edit_avatar_logout);
        logoutText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmLogout(v.getContext());
            }
        });

        inviteGroup = findViewById(R.id.edit_avatar_my_invite_group);
        inviteGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String inviteCode = AccountManager.getCurrentUser().inviteCode;
                // A non-empty configured template wins over the bundled string resource, and the
                // invite code is put into it with String.format, so the template needs a
                // placeholder for one string.
                String template = ConfigCache.getConfig("invite_template");
                if (TextUtils.isEmpty(template)) {
                    template = EditAvatarActivity.this.getResources().getString(R.string.invite_code_template);
                }
                String code = String.format(template, inviteCode);
                ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                clipboardManager.setText(code);
                NotificationPopup.showNotification(EditAvatarActivity.this, "邀请码已复制到剪贴板");
            }
        });
        inviteCodeText = (TextView) findViewById(R.id.edit_avatar_my_invite_code);

        enterInviteGroup = findViewById(R.id.edit_avatar_enter_invite_group);
        enterInviteGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only for a logged-in user who has no inviter code yet. A guest first has to
                // log in, and waitingInviteCode makes onUserRefreshed open the invite page once
                // the account reports success.
                if (AccountManager.isLoggedIn() && TextUtils.isEmpty(AccountManager.getCurrentUser().inviteCodeInviter)) {
                    if (AccountManager.getCurrentUser().isGuestAccount()) {
                        waitingInviteCode = true;
                        LoginActivity.startLoginActivity(EditAvatarActivity.this);
                    } else {
                        enterInviteCode();
                    }
                }
            }
        });
        inviteTitleText = (TextView) findViewById(R.id.edit_avatar_enter_invite_title);
        inviteArrow = (ImageView) findViewById(R.id.edit_avatar_invite_arrow);

        invitorGroup = findViewById(R.id.edit_avatar_invitor_group);
        invitorText = (TextView) findViewById(R.id.edit_avatar_invitor);
        myRewardText = (TextView) findViewById(R.id.edit_avatar_my_reward);

        // Paired with removeListener in onDestroy; without that call the manager would keep this
        // activity reachable after it is destroyed.
        AccountManager2.getInstance().addListener(accountListener);

        // The cached user is drawn before the 102 listener is registered and before the promotion
        // fetch, which can later rewrite the invite rows.
        refreshUserInfo();
        GameDataManager.getInstance().addListener(102, this);
        loadPromotions();

        findViewById(R.id.edit_avatar_root).setFocusableInTouchMode(true);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reloads the user on every start, so edits made on other screens show when the user
        // returns; the reply arrives as message type 102.
        GameDataManager.getInstance().loadMyUserInfo();
    }

    /**
     * Set when a guest taps the enter-invite row and is sent to log in; onUserRefreshed clears it
     * after opening the invite page or after a failed refresh.
     */
    private boolean waitingInviteCode = false;
    /**
     * Appends the Base64 invite code, and the phone when one is set, to the configured event URL
     * with '&' separators. For code "AB" the suffix is "&invCode=QUI=". With no configured URL the
     * method does nothing.
     */
    private void enterInviteCode() {
        String inviteCode = AccountManager.getCurrentUser().inviteCode;
        String url = ConfigCache.getConfig("event_invite_url");
        if (!TextUtils.isEmpty(url)) {
            // NO_WRAP keeps Base64 from adding a line break that would end up inside the URL.
            url = url + "&invCode=" + Base64.encodeToString(inviteCode.getBytes(), Base64.NO_WRAP);
            if (!TextUtils.isEmpty(AccountManager.getCurrentUser().phone)) {
                url = url + "&tel=" + AccountManager.getCurrentUser().phone;
            }
            Logger2.debug(TAG, "enterInviteCode, " + url);
            WebActivity.startWeb(this, url, false);
        }
    }

    /**
     * Copies the current AccountManager user onto every profile view, then redraws the invite
     * rows. It is called after each edit, each account refresh and each 102 result.
     */
    private void refreshUserInfo() {
        User user = AccountManager.getCurrentUser();
        nicknameText.setText(user.nickname);
        FrescoImageLoader.loadImage(avatarView, user.avatar);
        FrescoImageLoader.loadImage(bgImageView, user.backgroud);

        int levelVal = user.level;

        // The leading space is part of the text, so level 5 shows as " Lv5".
        levelNumberText.setText(" Lv" + levelVal);
        // The hint shows only for a positive day count; zero or a negative value hides it.
        if (user.dayToUpgrade > 0) {
            levelHintText.setText("还剩" + user.dayToUpgrade + "天升级");
            levelHintText.setVisibility(View.VISIBLE);
        } else {
            levelHintText.setVisibility(View.GONE);
        }

        if (TextUtils.isEmpty(user.phone)) {
            phoneText.setText("未填写");
        } else {
            phoneText.setText(user.phone);
        }

        inviteCodeText.setText(user.inviteCode);
        // The arrow only shows while the user has no inviter code, which is also when the
        // enter-invite row accepts a click.
        inviteArrow.setVisibility(TextUtils.isEmpty(user.inviteCodeInviter) ? View.VISIBLE : View.GONE);

        // Formal accounts show their account name, logout and account switching. Any other account
        // shows a bind prompt in the strong color and hides both actions.
        if (AccountManager.getCurrentUser().isFormalAccount()) {
            accountText.setText(user.getAccount());
            accountText.setTextColor(getResources().getColor(R.color.ColorTextSub));
            logoutText.setVisibility(View.VISIBLE);
            switchGroup.setVisibility(View.VISIBLE);
        } else {
            accountText.setText(R.string.account_bind);
            accountText.setTextColor(getResources().getColor(R.color.ColorTextStrong));
            logoutText.setVisibility(View.GONE);
            switchGroup.setVisibility(View.GONE);
        }

        if (TextUtils.isEmpty(user.intro)) {
            introText.setText("未设置");
        } else {
            introText.setText(user.intro);
        }

        // Codes 1, 2 and 0 match the labels and the order used in showGenderPicker; any other
        // value shows the unset label.
        switch (user.gender) {
            case 1:
                genderText.setText("糙汉");
                break;
            case 2:
                genderText.setText("软妹");
                break;
            case 0:
                genderText.setText("双性");
                break;
            default:
                genderText.setText("未设置");
                break;
        }

        refreshInviteViews();
    }

    /**
     * Redraws the invite rows from ConfigCache and the current user. The title keeps its layout
     * text when no title is cached. The enter-invite row needs both a cached event URL and
     * canBeInvited on the user.
     */
    private void refreshInviteViews() {
        String url = ConfigCache.getConfig("event_invite_url");
        String title = ConfigCache.getConfig("event_invite_title");
        if (!TextUtils.isEmpty(title)) {
            inviteTitleText.setText(title);
        }

        // A logged-out state hides the inviter row and leaves the reward text unchanged.
        if (AccountManager.isLoggedIn()) {
            myRewardText.setText(String.valueOf(AccountManager.getCurrentUser().inviteRewards));
            if (TextUtils.isEmpty(AccountManager.getCurrentUser().inviter)) {
                invitorGroup.setVisibility(View.GONE);
            } else {
                invitorGroup.setVisibility(View.VISIBLE);
                invitorText.setText(AccountManager.getCurrentUser().inviter);
            }
        } else {
            invitorGroup.setVisibility(View.GONE);
        }

        if (TextUtils.isEmpty(url)) {
            enterInviteGroup.setVisibility(View.GONE);
        } else {
            if (AccountManager.getCurrentUser().canBeInvited) {
                enterInviteGroup.setVisibility(View.VISIBLE);
            } else {
                enterInviteGroup.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters from both managers before the base class tears down, matching the
        // registrations in onCreate.
        GameDataManager.getInstance().removeListener(this);
        AccountManager2.getInstance().removeListener(accountListener);
        super.onDestroy();
    }


    /**
     * A successful account refresh redraws and may resume a pending invite entry. A failure drops
     * the pending entry. onChanged is ignored.
     */
    private AccountManager2.AccountListener accountListener = new AccountManager2.AccountListener() {
        @Override
        public void onSuccess() {
            onUserRefreshed(true);
        }

        @Override
        public void onFailure(int err) {
            onUserRefreshed(false);
        }

        @Override
        public void onChanged() {

        }
    };

    /**
     * True once the account listener has redrawn the screen since the last pause; onResultWithData
     * reads it to avoid a second redraw.
     */
    private boolean userRefreshed = false;

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing the flag on pause means the first 102 result after resuming redraws again.
        userRefreshed = false;
    }

    /**
     * On success it redraws and, if a guest was sent to log in for an invite, opens the invite
     * page once canEnterInviteCode allows it. If that check fails, the flag stays set for the next
     * success.
     */
    private void onUserRefreshed(boolean succ) {
        if (succ) {
            refreshUserInfo();
            if (waitingInviteCode) {
                if (AccountManager.getCurrentUser().canEnterInviteCode()) {
                    waitingInviteCode = false;
                    enterInviteCode();
                }
            }
            userRefreshed = true;
        } else {
            waitingInviteCode = false;
        }
    }

    @Override
    public void onResultWithData(int messageType, Object data, Bundle extraData) {
        // The loading view closes for every message type, even ones this screen does not handle.
        closeLoadingView();
        // skip the refresh if the account listener already did it since the last pause
        if (messageType == 102) {
            if (!userRefreshed) {
                refreshUserInfo();
            }
        }
    }

    @Override
    public void onResult2(int messageType, Bundle bundle) {
        // While paused this returns before closing the loading view, and the 102 redraw is left to
        // the next result.
        if (isPaused()) {
            return;
        }
        closeLoadingView();
        if (messageType == 102) {
            refreshUserInfo();
        }
    }

    private void loadPromotions() {
        // Runs the request on the io scheduler and delivers on the main thread, so
        // handlePromotions may touch views directly.
        ApiService.getInstance().api.getPromotions(20, 0, "account")
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        // The response arrives as Object and is cast, so a different payload type
                        // would throw ClassCastException inside the subscriber.
                        handlePromotions((ResponseList<PromotionInfo>) o);
                    }

                    private void handlePromotions(ResponseList<PromotionInfo> infoResponseList) {
                        List<PromotionInfo> data = infoResponseList.data;
                        // A null list and an empty list are handled alike: both invite groups are
                        // hidden and the cached event keys are removed, so later
                        // refreshInviteViews calls keep the enter-invite row hidden.
                        if ((data != null) && (data.size() > 0)) {
                            PromotionInfo info = data.get(0);
                            // Only the first promotion is used; if it is null nothing is cached or
                            // redrawn.
                            if (info != null) {
                                String url = info.jsonInfo.url;
                                // Caching title and URL first matters, because refreshInviteViews
                                // and enterInviteCode read them back from ConfigCache.
                                ConfigCache.setConfig("event_invite_title", info.title);
                                ConfigCache.setConfig("event_invite_url", url);
                                refreshInviteViews();
                            }
                        } else {
                            enterInviteGroup.setVisibility(View.GONE);
                            inviteGroup.setVisibility(View.GONE);
                            ConfigCache.removeConfig("event_invite_title");
                            ConfigCache.removeConfig("event_invite_url");
                        }
                    }

                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable o) {
                        onLoadError(o);
                    }

                    // Errors are swallowed, so the invite rows keep whatever the cache held before
                    // the fetch.
                    private void onLoadError(Throwable e) {

                    }
                });
    }

    /**
     * Builds a list dialog from R.array.avatar_select. Position 0 opens the camera, position 1
     * opens the media picker, and any other position only closes the dialog.
     */
    private void showAvatarChooser() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View packView = LayoutInflater.from(this).inflate(R.layout.dialog_lists, null);
        builder.setView(packView);
        ((TextView) packView.findViewById(R.id.dialog_title)).setText("选择头像");
        ListView listView = (ListView) packView.findViewById(R.id.dialog_pack_list);
        final AlertDialog dialog = builder.create();
        CharSequence[] titles = getResources().getStringArray(R.array.avatar_select);
        List<Map<String, String>> items = new ArrayList<Map<String, String>>();
        for (CharSequence title : titles) {
            Map<String, String> item = new HashMap<String, String>();
            item.put("title", (String) title);
            items.add(item);
        }
        listView.setAdapter(new SimpleAdapter(this, items, R.layout.item_tip, new String[]{"title"}, new int[]{R.id.text}));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        openCamera();
                        break;
                    case 1:
                        // The picker is kept in a field; mode 20 with a max count of 1 yields at
                        // most one item, and only the first one is cropped.
                        mediaPicker = new MediaSelector.Builder()
                                .setMode(20)
                                .setMaxCount(1)
                                .setHint("选择用户头像")
                                .setListener(new MediaSelector.MediaSelectListener() {
                                    @Override
                                    public void onSelected(List<MediaInfo> medias) {
                                        // A null or empty selection is treated as a cancel and
                                        // nothing is cropped.
                                        if (medias == null || medias.size() == 0) {
                                            return;
                                        }

                                        MediaInfo mediaInfo = medias.get(0);
                                        cropAvatar(Uri.parse(mediaInfo.uri));
                                    }

                                    @Override
                                    public void onCancel() {

                                    }
                                }).build();
                        mediaPicker.startLoading(EditAvatarActivity.this);
                        break;
                }

                // The dialog closes after every pick, including the positions that start nothing.
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Target file of the running crop; onActivityResult uploads it when request code 2 returns
     * RESULT_OK.
     */
    private Uri cropOutputUri = null;
    /**
     * Camera output file, set in openCamera and read when request code 0 returns.
     */
    private Uri captureUri = null;

    /**
     * Does nothing, without any message, if the device has no camera feature or no activity
     * handles ACTION_IMAGE_CAPTURE.
     */
    private void openCamera() {
        if (AppContext.getInstance().getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_CAMERA)) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (intent.resolveActivity(getPackageManager()) != null) {
                File file = AppContext.getInstance().getExternalCacheDir();
                // The fixed name means each capture overwrites the previous one in the external
                // cache directory.
                captureUri = Uri.fromFile(new File(file, "avatar_capture_cache"));
                intent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);
                startActivityForResult(intent, 0);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Codes 0 and 2 come from the avatar flow, 3 and 6 from the name, phone and intro editors,
        // and 5 from the background upload; 1 and 4 are handled the same way as their neighbors.
        switch (requestCode) {

            case 0:
                // A cancelled capture, or a capture URI lost before the result, skips the crop.
                if (resultCode == Activity.RESULT_OK && captureUri != null) {
                    cropAvatar(captureUri);
                }
                break;
            case 1:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    cropAvatar(data.getData());
                }
                break;
            case 2:
                if (resultCode == Activity.RESULT_OK && cropOutputUri != null) {
                    uploadAvatar(cropOutputUri);
                }
                break;
            case 3:
                // Codes 3, 4 and 6 redraw whatever the resultCode, because the editor screens may
                // already have changed the current user.
                refreshUserInfo();
                break;
            case 4:
                refreshUserInfo();
                break;
            case 5:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    final String newImageURL = data.getStringExtra("upload_image_url");
                    if (!TextUtils.isEmpty(newImageURL)) {
                        // 上传
                        if (AccountManager.isLoggedIn()) {
                            // The update goes out on a clone, so the current user only changes
                            // once the server's reply is applied.
                            User user = AccountManager.getCurrentUser().clone();
                            user.backgroud = newImageURL;
                            ApiService.getInstance().api.updateUserInfoRx(user)
                                    .subscribeOn(Schedulers.io())
                                    .unsubscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Action1() {
                                        @Override
                                        public void call(Object o) {
                                            applyUser((User) o);
                                        }

                                        private void applyUser(User user) {
                                            AccountManager.setCurrentUser(user);
                                            refreshUserInfo();
                                        }
                                    }, new ActivityErrorHandler(this, true));
                        }
                    }
                }
                break;
            case 6:
                refreshUserInfo();
                break;
            default:
        }
    }

    /**
     * Starts the system crop activity for a square 256 by 256 JPEG written to a new cache file. A
     * null URI or a missing external cache directory skips the crop.
     */
    private void cropAvatar(Uri uri) {
        if (uri != null) {
            File cacheDir = AppContext.getInstance().getExternalCacheDir();
            if (cacheDir != null) {
                deleteCropCache(cacheDir);
                // The timestamp gives each crop a fresh file name, and deleteCropCache has just
                // removed the older ones.
                String cacheFileName = "avatar_crop_cache_" + System.currentTimeMillis();
                cropOutputUri = Uri.fromFile(new File(cacheDir, cacheFileName));

                Intent intent = new Intent("com.android.camera.action.CROP");
                intent.setDataAndType(uri, "image/*");
                intent.putExtra("crop", "true");
                intent.putExtra("aspectX", 1);
                intent.putExtra("aspectY", 1);
                intent.putExtra("outputX", 256);
                intent.putExtra("outputY", 256);
                intent.putExtra("noFaceDetection", true);
                intent.putExtra("return-data", false);
                intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
                intent.putExtra(MediaStore.EXTRA_OUTPUT, cropOutputUri);
                // Devices with no activity for the crop action throw here; the user sees an error
                // popup and no upload starts.
                try {
                    startActivityForResult(intent, 2);
                } catch (Exception e) {
                    NotificationPopup.showError(this, "无法使用图片裁剪功能");
                }
            }
        }
    }

    /**
     * Deletes only regular files whose name contains the crop prefix, so the camera's
     * avatar_capture_cache file is kept. A missing or empty listing returns at once.
     */
    private void deleteCropCache(File cacheDir) {
        File[] files = cacheDir.listFiles();
        if (files == null || files.length == 0) return;
        for (int i = 0; i < files.length; i++) {
            File file = files[i];
            if (file != null && file.exists() && file.isFile() && file.getName().contains("avatar_crop_cache_")) {
                file.delete();
            }
        }
    }

    private MediaSelector mediaPicker;
    /**
     * Only uploads tagged 0 are handled, which is the tag uploadAvatar passes. Success saves the
     * URL on a cloned user; both outcomes turn the start timestamp in uploadParams into an elapsed
     * time and send it to TraceManager.
     */
    private ImageCropper.UploadCallback uploadCallback = new ImageCropper.UploadCallback() {
        @Override
        public void onUploadSuccess(int icon, String url) {
            if (icon == 0) {
                if (AccountManager.isLoggedIn()) {
                    User user = AccountManager.getCurrentUser().clone();
                    user.avatar = url;
                    ApiService.getInstance().api.updateUserInfoRx(user)
                            .subscribeOn(Schedulers.io())
                            .unsubscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .compose(EditAvatarActivity.this.bindToLifecycle())
                            .subscribe(new Action1() {
                                @Override
                                public void call(Object o) {
                                    applyUser((User) o);
                                }

                                private void applyUser(User user) {
                                    AccountManager.setCurrentUser(user);
                                    refreshUserInfo();
                                    closeLoadingView();
                                }
                            }, new ActivityErrorHandler(EditAvatarActivity.this) {
                                @Override
                                public void onErrorFinished(int err) {
                                    refreshUserInfo();
                                    closeLoadingView();
                                }
                            });
                    // time_cost still holds the start time from uploadAvatar. A start of 1000 with
                    // a callback at 3500 stores "2500", so this must run once per upload.
                    long time = System.currentTimeMillis() - Long.parseLong(uploadParams.get("time_cost"));
                    uploadParams.put("time_cost", time + "");
                    TraceManager.getInstance().traceStringMap(uploadParams);
                }
            }
        }

        @Override
        public void onUploadFailed(int icon, int errorCode) {
            if (icon == 0) {
                showUploadError();
                // The elapsed time and the error code go into the same map, which is traced with
                // the flag set to false.
                long time = System.currentTimeMillis() - Long.parseLong(uploadParams.get("time_cost"));
                uploadParams.put("time_cost", time + "");
                uploadParams.put("error_log", "Failed to upload avatar errorCode = " + errorCode);
                TraceManager.getInstance().traceStringMapFlagged(uploadParams, false);
            }
        }
    };

    /**
     * Shared between uploadAvatar, which fills it, and uploadCallback, which finishes and traces
     * it; a second upload started before the first returns overwrites the start time.
     */
    private HashMap<String, String> uploadParams = new HashMap<>();

    /**
     * Records the server host, the file size in KB and a start timestamp, then hands the cropped
     * file to ImageCropper with tag 0 and uploadCallback.
     */
    private void uploadAvatar(Uri uri) {
        showLoadingView(null);
        File file = new File(uri.getPath());
        DecimalFormat df = new DecimalFormat("#0.00");

        uploadParams.put("url", AppContext.getInstance().getServerHost());
        // Size is in kilobytes with two decimals, so 1536 bytes becomes "1.50".
        uploadParams.put("file_size", df.format(file.length() / 1024.0));
        uploadParams.put("time_cost", System.currentTimeMillis() + "");

        showLoadingView(null);
        ImageCropper.getInstance().uploadImage(file, uploadCallback, this, 0);
    }

    /**
     * Closes the loading view and redraws before the popup, so the screen shows the stored user
     * again.
     */
    private void showUploadError() {
        closeLoadingView();
        refreshUserInfo();
        NotificationPopup.showError(this, getResources().getString(com.netease.gamecenter.R.string.alert_error_request));
    }

    /**
     * Each option's listener sits at the same index as its label, which maps the three labels to
     * gender codes 1, 2 and 0, the same codes refreshUserInfo reads.
     */
    private void showGenderPicker(Context context) {
        List<String> options = new ArrayList<String>();
        options.add("糙汉");
        options.add("软妹");
        options.add("双性");
        List<View.OnClickListener> listeners = new ArrayList<View.OnClickListener>();
        listeners.add(new GenderOptionListener(1));
        listeners.add(new GenderOptionListener(2));
        listeners.add(new GenderOptionListener(0));
        DialogUtils.showTitledListDialog(context, "选择性别", options, listeners);
    }

    /**
     * Click handler for one option in the gender dialog, holding the gender code it applies.
     */
    public class GenderOptionListener implements View.OnClickListener {
        int gender;

        public GenderOptionListener(int gender) {
            this.gender = gender;
        }

        @Override
        public void onClick(View v) {
            // Picking the gender the user already has sends no request.
            if (gender != AccountManager.getCurrentUser().gender) {
                updateGender(v.getContext(), gender);
            }
        }

        private void updateGender(Context context, final int mGender) {
            // Same clone-then-replace update as the avatar and background edits; the error handler
            // is built from the clicked view's context, cast to Activity.
            User user = AccountManager.getCurrentUser().clone();
            user.gender = mGender;
            ApiService.getInstance().api.updateUserInfoRx(user)
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1() {
                        @Override
                        public void call(Object o) {
                            applyUser((User) o);
                        }

                        private void applyUser(User user2) {
                            AccountManager.setCurrentUser(user2);
                            refreshUserInfo();
                        }
                    }, new ActivityErrorHandler((Activity) context));
        }
    }

    /**
     * Every message closes the loading view. Only message 0 sets result 1, reports the back step
     * to TraceManager and finishes; message 1 only closes the loading view.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            closeLoadingView();
            switch (msg.what) {
                case 0:
                    EditAvatarActivity.this.setResult(1);
                    TraceManager.getInstance().onActivityBack(EditAvatarActivity.this);
                    finish();
                    break;
            }
        }
    };

    /**
     * Asks for confirmation, then logs out. A true result finishes the screen through the handler;
     * a false result or an error keeps the screen open and shows a failure popup.
     */
    public void confirmLogout(Context context) {
        DialogUtils.showButtonDialog("确认退出当前账号吗？",
                context, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        EditAvatarActivity.this.showLoadingView(null);
                        // No schedulers are set here, so the result is delivered on whatever
                        // thread logout emits on; routing the follow-up through the handler moves
                        // it to the handler's thread.
                        AccountManager.logout().subscribe(
                                new Action1() {
                                    @Override
                                    public void call(Object o) {
                                        applyLogout((Boolean) o);
                                    }

                                    private void applyLogout(Boolean ret) {
                                        if (ret) {
                                            handler.sendEmptyMessage(0);
                                        } else {
                                            handler.sendEmptyMessage(1);
                                            NotificationPopup.showError(EditAvatarActivity.this, "退出登录失败");
                                        }
                                    }
                                },
                                new NoOpErrorHandler() {
                                    @Override
                                    public void onErrorFinished(int errorAction) {
                                        handler.sendEmptyMessage(1);
                                        NotificationPopup.showError(EditAvatarActivity.this, "退出登录失败");
                                    }
                                }
                        );
                    }
                });
    }
}
