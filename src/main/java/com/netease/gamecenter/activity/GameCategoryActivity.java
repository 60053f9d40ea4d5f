/*
 * Shows the game catalog screen: it sets the layout and a back-arrow app bar, and makes the arrow
 * act as the back key.
 */
package com.netease.gamecenter.activity;

import android.os.Bundle;
import android.view.View;

import com.netease.gamecenter.R;
import com.netease.ypw.android.business.activity.SecondaryBaseActivity;

import unnamed.DrawableUtils;

/**
 * The game catalog, opened from the explore tab: the catalog fragment under a back bar.
 */
public class GameCategoryActivity extends SecondaryBaseActivity {

    @Override
    public String getScreenName() {
        return "game_classification";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_category);
        initAppBar(R.id.game_category_appbar, DrawableUtils.getTintedDrawableById(R.drawable.icon_72_goback, R.color.ColorIconSecondary), "分类", null, null, null, null);
        appBarIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The arrow goes through onBackPressed, so it behaves the same as the system back
                // key.
                onBackPressed();
            }
        });
    }
}
