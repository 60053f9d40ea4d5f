/*
 * Screen that shows one user's comment list, using the id from the "uid" intent extra. It sets up
 * an app bar whose icon acts as back and places the list fragment in the container. An existing
 * fragment is reused when the activity is recreated.
 */
package com.netease.gamecenter.usercomments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.netease.gamecenter.R;
import com.netease.gamecenter.fragment.BaseFragment;
import com.netease.ypw.android.business.activity.SecondaryBaseActivity;

import unnamed.DrawableUtils;

public class UserCommentActivity extends SecondaryBaseActivity {
    private int userId;


    @Override
    public String getScreenName() {
        return "personal_comment";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // userId must be set before the fragment is created; it is -1 when the extra is missing,
        // and the fragment then falls back to the current account's id.
        loadUserId();

        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_activity);

        initAppBar(R.id.appbar, DrawableUtils.getTintedDrawableById(R.drawable.icon_72_goback, R.color.ColorIconSecondary), "评论", null, null, null, null);
        appBarIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        FragmentManager fm = getSupportFragmentManager();
        String fragmentName = "fragment";
        // After recreation the manager may already hold the fragment under this tag, so it is
        // reused instead of adding a second copy.
        Fragment fragment = fm.findFragmentByTag(fragmentName);
        if (fragment == null) {
            fragment = createFragment();
        }
        if (fragment != null && !fragment.isAdded()) {
            // commitAllowingStateLoss lets the add proceed even after state has been saved, where
            // a plain commit would throw.
            fm.beginTransaction().add(R.id.container, fragment, fragmentName).commitAllowingStateLoss();
        }
    }

    public BaseFragment createFragment() {
        return UserCommentListFragment.newInstance(userId, null, false);
    }

    public void loadUserId() {
        userId = getIntent().getIntExtra("uid", -1);
    }
}
