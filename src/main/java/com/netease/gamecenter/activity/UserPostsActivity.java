/*
 * Shows the thread list of the user whose id is passed in the "uid" extra, which start() sets. The
 * activity hosts a UserThreadsFragment in R.id.container under the tag "fragment".
 */
package com.netease.gamecenter.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.netease.gamecenter.R;
import com.netease.gamecenter.fragment.BaseFragment;
import com.netease.gamecenter.userthreads.UserThreadsFragment;

import unnamed.NavIcons;

public class UserPostsActivity extends SecondaryBaseActivity {
    private int userId;

    @Override
    protected String getPageName() {
        return "UserPosts";
    }

    public static void start(Context context, int uid) {
        Intent it = new Intent(context, UserPostsActivity.class);
        it.putExtra("uid", uid);
        context.startActivity(it);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, so userId is already set while the base class initialises.
        loadUid();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_activity);
        initAppBar(R.id.appbar, NavIcons.getTintedDrawable(R.drawable.icon_72_goback, R.color.ColorIconSecondary), "帖子", null, null, null, null);
        appBarIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        FragmentManager fm = getSupportFragmentManager();
        // After recreation, the fragment manager has restored the fragment under this tag. Reusing
        // it avoids adding a second copy.
        Fragment navFragment = fm.findFragmentByTag("fragment");
        if (navFragment == null) {
            navFragment = createFragment();
        }
        if (navFragment != null && !navFragment.isAdded()) {
            // Uses commitAllowingStateLoss, so the add is not rejected if state has already been
            // saved.
            fm.beginTransaction().add(R.id.container, navFragment, "fragment").commitAllowingStateLoss();
        }
    }

    public BaseFragment createFragment() {
        // "other_post" and true are passed to the fragment as given.
        return UserThreadsFragment.newInstance(userId, "other_post", true);
    }

    public void loadUid() {
        // A missing extra gives -1, which reaches the fragment unchanged.
        userId = getIntent().getIntExtra("uid", -1);
    }
}
