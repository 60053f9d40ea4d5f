/*
 * Feeds a ViewPager with one full-size image page per promotion, built in instantiateItem and
 * removed in destroyItem. setPromotions replaces the list and then either re-attaches the adapter
 * to the given pager or notifies its observers. A tap first records the provider's zone as the
 * pending trace source and then opens the promotion's URL.
 */
package com.netease.gamecenter.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

import unnamed.FrescoImageLoader;
import unnamed.ImageUtils;
import unnamed.Navigator;
import unnamed.PromotionInfo;
import unnamed.TraceManager;
import unnamed.TraceZoneProvider;

/**
 * One page per promotion banner. A tap opens the promotion's link, traced from the provider's zone.
 */
public class PromotionAdapter extends PagerAdapter {
    private TraceZoneProvider zoneProvider;
    private List<PromotionInfo> promotions = new ArrayList<>();

    public PromotionAdapter(TraceZoneProvider zoneProvider) {
        this.zoneProvider = zoneProvider;
    }

    public void setPromotions(List<PromotionInfo> promotions, ViewPager viewPager) {
        // A null list becomes empty, so getCount returns 0 and no page is built.
        this.promotions = promotions == null ? new ArrayList<PromotionInfo>() : promotions;
        // Setting the adapter again rebuilds the pages the pager already holds.
        if (viewPager != null) {
            viewPager.setAdapter(this);
        } else {
            notifyDataSetChanged();
        }
    }

    public int getPromotionCount() {
        return promotions.size();
    }

    @Override
    public int getCount() {
        return getPromotionCount();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // Each page's key object is the image view that instantiateItem returns.
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // position must be below getCount; the promotion is final so the click listener can
        // capture it.
        final PromotionInfo promotion = promotions.get(position);
        SimpleDraweeView imageView = new SimpleDraweeView(container.getContext());
        ImageUtils.tintWithMask(imageView);
        FrescoImageLoader.loadImage(imageView, promotion.banner.getUrl());
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (zoneProvider != null) {
                    // The zone is set before navigating so the opened page is traced from it; with
                    // no provider, the pending zone is left as it was.
                    TraceManager.getInstance().setPendingFromZone(zoneProvider.getZone());
                }
                Navigator.open(v.getContext(), promotion.jsonInfo.url);
            }
        });
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
