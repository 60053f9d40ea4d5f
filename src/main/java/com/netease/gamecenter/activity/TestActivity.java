/*
 * Minimal screen whose only behaviour is reporting "_test" as its screen name.
 */
package com.netease.gamecenter.activity;

import com.netease.ypw.android.business.activity.SecondaryBaseActivity;

public class TestActivity extends SecondaryBaseActivity {
    @Override
    public String getScreenName() {
        return "_test";
    }

}
