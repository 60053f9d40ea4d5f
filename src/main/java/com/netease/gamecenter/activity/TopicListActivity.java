/*
 * Opens the topic list screen with an app bar titled "专题" that has a back icon and no divider
 * line.
 */
package com.netease.gamecenter.activity;

import android.os.Bundle;
import android.view.View;

import com.netease.gamecenter.R;
import com.netease.ypw.android.business.activity.SecondaryBaseActivity;

import unnamed.DrawableUtils;

/**
 * 专题列表
 */
public class TopicListActivity extends SecondaryBaseActivity {

    @Override
    public String getScreenName() {
        return "game_subject";
    }

    /**
     * This ignores clicks from any view other than the app bar icon.
     */
    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == appBarIcon) {
                onBackPressed();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_list);

        initAppBar(R.id.activity_topiclist_appbar, DrawableUtils.getTintedDrawableById(R.drawable.icon_72_goback, R.color.ColorIconSecondary), "专题", null, null, null, null);
        // The divider under the app bar is removed from layout rather than made transparent.
        appBarLine.setVisibility(View.GONE);
        appBarIcon.setOnClickListener(backClickListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
