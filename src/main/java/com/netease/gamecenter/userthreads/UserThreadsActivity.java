/*
 * Shows one user's posts in a secondary screen. launch() packs the user id into the "uid" extra,
 * and onCreate reads it back before anything else runs. It then titles the app bar according to
 * whether that id is the signed-in user, and attaches a UserThreadsFragment under the tag
 * "fragment". That tag lets a recreated activity reuse the fragment the fragment manager restored
 * instead of stacking a second one.
 */
package com.netease.gamecenter.userthreads;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.netease.gamecenter.R;
import com.netease.gamecenter.fragment.BaseFragment;
import com.netease.ypw.android.business.activity.SecondaryBaseActivity;

import unnamed.AccountManager;
import unnamed.DrawableUtils;

public class UserThreadsActivity extends SecondaryBaseActivity {
    private int userId;

    @Override
    public String getScreenName() {
        return "personal_post";
    }

    public static void launch(Context context, int userId) {
        Intent intent = new Intent(context, UserThreadsActivity.class);
        intent.putExtra("uid", userId);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // userId is filled before super.onCreate so that it is already set when the title check
        // and createFragment run further down.
        readUserIdFromIntent();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_activity);

        String title;
        // Any id other than the current user's, including -1 from a missing extra, gets the
        // generic title; only an exact match gets the "my posts" title.
        if (userId != AccountManager.getCurrentUserId()) {
            title = "帖子";
        } else {
            title = "我的帖子";
        }
        this.initAppBar(R.id.appbar, DrawableUtils.getTintedDrawableById(R.drawable.icon_72_goback, R.color.ColorIconSecondary),
                title, null, null, null, null);
        appBarLine.setVisibility(View.GONE);
        appBarIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        // After recreation the fragment manager has already re-added the old fragment under this
        // tag, so a new one is created only when the lookup finds nothing.
        Fragment fragment = supportFragmentManager.findFragmentByTag("fragment");
        if (fragment == null) {
            fragment = createFragment();
        }
        if (fragment != null && !fragment.isAdded()) {
            // commitAllowingStateLoss lets the add go through even if the activity state was
            // already saved, accepting that this transaction may not be recorded.
            supportFragmentManager.beginTransaction().add(R.id.container, fragment, "fragment").commitAllowingStateLoss();
        }
    }

    public BaseFragment createFragment() {
        // A null name and false trackable mean the fragment reports a null trace name and
        // isTrackable() returns false.
        return UserThreadsFragment.newInstance(userId, null, false);
    }

    public void readUserIdFromIntent() {
        Intent intent = getIntent();
        // Falls back to -1 when the intent carries no "uid" extra.
        userId = intent.getIntExtra("uid", -1);
    }
}
