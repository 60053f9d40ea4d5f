/*
 * Shows the comment list of the user whose id is passed in the "uid" extra, which start() sets.
 * The activity hosts a UserCommentListFragment in R.id.container under the tag "fragment".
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
import com.netease.gamecenter.usercomments.UserCommentListFragment;

import unnamed.NavIcons;

public class UserCommentActivity extends SecondaryBaseActivity {
    private int commentUserId;

    @Override
    protected String getPageName() {
        return "MyComments";
    }

    public static void start(Context context, int uid) {
        Intent it = new Intent(context, UserCommentActivity.class);
        it.putExtra("uid", uid);
        context.startActivity(it);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, so commentUserId is already set while the base class
        // initialises.
        loadUid();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_activity);
        initAppBar(R.id.appbar, NavIcons.getTintedDrawable(R.drawable.icon_72_goback, R.color.ColorIconSecondary), "评论", null, null, null, null);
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
        return UserCommentListFragment.newInstance(commentUserId, null, false);
    }

    public void loadUid() {
        // A missing extra gives -1, which is passed to the fragment unchanged.
        commentUserId = getIntent().getIntExtra("uid", -1);
    }

}
