/*
 * A PagerAdapter base for banners that exposes the page width through a public method, so callers
 * see any override of getPageWidth.
 */
package com.netease.gamecenter.usergames.gamecard;

import android.support.v4.view.PagerAdapter;

/**
 * 适配banner
 */
public abstract class BannerPagerAdapter extends PagerAdapter {

    @Override
    public float getPageWidth(int position) {
        return super.getPageWidth(position);
    }

    public float getPageWidthValue(int position) {
        return getPageWidth(position);
    }
}
