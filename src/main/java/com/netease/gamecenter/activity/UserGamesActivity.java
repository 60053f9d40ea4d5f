/*
 * Hosts the user-games fragment for the uid from the launch Intent under a back-button app bar
 * with an empty title. The fragment is looked up by tag first, so after recreation the restored
 * instance is reused instead of a second one being added.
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
import com.netease.gamecenter.fragment.UserGamesFragment;
import com.netease.ypw.android.business.activity.SecondaryBaseActivity;

import unnamed.PageTraceZones;
import unnamed.DrawableUtils;

public class UserGamesActivity extends SecondaryBaseActivity {

  @Override
  public String getScreenName() {
    return PageTraceZones.placeholder;
  }

  private int uid;

  /**
   * Launch helper; readIntentExtras reads the uid back, defaulting to -1.
   */
  public static void start(Context context, int uid) {
    Intent intent = new Intent(context, UserGamesActivity.class);
    intent.putExtra("uid", uid);
    context.startActivity(intent);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Runs before super.onCreate, so uid is set before base setup and before createFragment.
    readIntentExtras();
    super.onCreate(savedInstanceState);

    setContentView(R.layout.fragment_activity);
    initAppBar(R.id.appbar,
        DrawableUtils.getTintedDrawableById(R.drawable.icon_72_goback, R.color.ColorIconSecondary),
        "",
        null,
        null,
        null, null);

    appBarIcon.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        onBackPressed();
      }
    });

    FragmentManager fragmentManager = getSupportFragmentManager();
    Fragment fragment = fragmentManager.findFragmentByTag("fragment");

    if (fragment == null) {
      fragment = createFragment();
    }

    // Adds only a fragment not yet attached; commitAllowingStateLoss lets the commit go through
    // even after state was saved.
    if (fragment != null && !fragment.isAdded()) {
      fragmentManager.beginTransaction().add(R.id.container, fragment, "fragment").commitAllowingStateLoss();
    }
  }

  public BaseFragment createFragment() {
    return UserGamesFragment.newInstance(uid);
  }

  public void readIntentExtras() {
    uid = getIntent().getIntExtra("uid", -1);
  }

}
