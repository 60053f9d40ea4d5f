/*
 * Hosts a one-to-one NIM chat with the account given in the intent's "contactId" extra. onCreate
 * resolves the numeric uid, preferring the NIM user's extension value over the intent extra. It
 * takes the title from the "name" extra, falling back to the NIM user's name, then embeds a
 * MessageFragment set up for a P2P session. The app bar's more button opens a menu with one entry,
 * chosen by whether contactId is in the NIM blacklist, and that entry's action calls blockService
 * with uid. Activity results are passed on to the fragment.
 */
package com.netease.gamecenter.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.netease.gamecenter.R;
import com.netease.gamecenter.im.MessageFragment;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.netease.ypw.android.business.activity.SecondaryBaseActivity;
import com.netease.ypw.android.business.data.dto.Response;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;
import rx.schedulers.Schedulers;

import unnamed.DialogUtils;
import unnamed.DrawableUtils;
import unnamed.FriendOptionApi;
import unnamed.ImManager;
import unnamed.MessageUtils;

public class P2PMessageActivity extends SecondaryBaseActivity {

    MessageFragment messageFragment;
    String contactId = null;
    String contactName = null;
    boolean inputEnabled = true;
    /**
     * -1 means unknown; the menu and both block calls return early while it holds.
     */
    int uid = -1;
    FriendOptionApi blockService = new FriendOptionApi();

    @Override
    public String getScreenName() {
        return "message_detail";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window flags are changed before super.onCreate, so this screen is not shown
        // fullscreen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        contactId = getIntent().getStringExtra("contactId");
        uid = getIntent().getIntExtra("uid", -1);
        inputEnabled = getIntent().getBooleanExtra("enable_input", true);
        NimUserInfo nimUserInfo = ImManager.getInstance().getUserInfo(contactId);
        if (nimUserInfo != null) {
            // The extension uid overrides the intent's "uid" extra and is also recorded as a zone
            // property; when it is absent, the intent value stays.
            Integer uid = (Integer) MessageUtils.getUserExtensionValue(nimUserInfo, "uid");
            if (uid != null) {
            	this.uid = uid;
                this.getZone().addProperties("uid", this.uid);
            }

        }

        contactName = getIntent().getStringExtra("name");
        // The "name" extra wins; the NIM user's name is used only when no name was passed.
        if (contactName == null && nimUserInfo != null) {
            contactName = nimUserInfo.getName();
        }

        setContentView(R.layout.activity_p2pmessage);
        initAppBar(R.id.appbar, DrawableUtils.getTintedDrawableById(R.drawable.icon_72_goback, R.color.ColorIconSecondary), contactName, null, null, DrawableUtils.getTintedDrawableById(R.drawable.icon_72_more, R.color.ColorIconSecondary), null);
        appBarIcon.setOnClickListener(menuClickListener);
        appBarButton3.setOnClickListener(menuClickListener);
        addMessageFragment();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwarded explicitly so the fragment receives the results of activities it started.
        super.onActivityResult(requestCode, resultCode, data);
        if (messageFragment != null) {
            messageFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void addMessageFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        messageFragment = new MessageFragment();
        Bundle args = new Bundle();
        // The fragment reads these keys: the P2P session type, the contact's account and whether
        // input is enabled.
        args.putSerializable("type", SessionTypeEnum.P2P);
        args.putString("account", contactId);
        args.putBoolean("enable_input", inputEnabled);
        messageFragment.setArguments(args);
        transaction.replace(R.id.fragment_container, messageFragment);
        try {
            // commitAllowingStateLoss and the swallowed exception keep a late transaction, for
            // example one made after state was saved, from crashing the activity.
            transaction.commitAllowingStateLoss();
        } catch (Exception ignored) {

        }
    }

    private View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == appBarIcon) {
                onBackPressed();
            } else if (v == appBarButton3) {
            	// Without a uid there is nothing to act on, so no menu opens.
            	if (uid == -1)
            		return;
                List<String> labels = new ArrayList<>();
                List<View.OnClickListener> listeners = new ArrayList<>();
                // Exactly one entry is offered, chosen from the current blacklist status of
                // contactId.
                if (isUserBlocked()) {
                    labels.add("取消屏蔽TA");
                    listeners.add(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            unblockUser();
                        }
                    });
                } else {
                    labels.add("屏蔽TA");
                    listeners.add(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            blockUser();
                        }
                    });
                }

                // The dialog is anchored with LEFT|TOP gravity at the button's window position, so
                // it opens over the button.
                Dialog dialog = DialogUtils.showListDialog(v.getContext(), labels, listeners);
                int[] location = new int[2];
                v.getLocationInWindow(location);
                dialog.getWindow().setGravity(Gravity.LEFT | Gravity.TOP);
                WindowManager.LayoutParams params =dialog.getWindow().getAttributes();
                params.x = location[0];
                params.y = location[1];
                dialog.getWindow().setAttributes(params);
            }
        }
    };

    private void blockUser() {
        if (uid == -1) {
            return;
        }
        // Runs follow(uid) on the io scheduler; the response and any error are both discarded, so
        // nothing is shown to the user afterwards.
        blockService.follow(uid).subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .subscribe(new Action1<Response>() {
                    @Override
                    public void call(Response response) {

                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {

                    }
                });
    }

    private void unblockUser() {
        if (uid == -1) {
            return;
        }
        // Same pattern with unfollow(uid), and again the outcome is not reported.
        blockService.unfollow(uid).subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .subscribe(new Action1<Response>() {
                    @Override
                    public void call(Response response) {

                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {

                    }
                });
    }

    private boolean isUserBlocked() {
        // Checks by contactId, the chat account, while the block calls use the numeric uid.
        return NIMClient.getService(FriendService.class).isInBlackList(contactId);
    }
}
