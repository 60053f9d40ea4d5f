/*
 * Shows one banner image loaded through Fresco, inflating its own layout and choosing placeholder
 * and failure images by whether the banner stands for a video. setImage sets those images before
 * starting the load, so the matching picture shows while the image loads or if the load fails.
 */
package com.netease.gamecenter.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.netease.gamecenter.R;

import unnamed.FrescoImageLoader;
import unnamed.ImageUtils;

public class GameBannerImageView extends FrameLayout
{
    private SimpleDraweeView bannerImage;

    public GameBannerImageView(Context context)
    {
        super(context);
        init(context);
    }

    public GameBannerImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    private void init(Context context)
    {
        // Inflating with this as root attaches the layout's views to this FrameLayout, so
        // findViewById below finds the drawee.
        LayoutInflater.from(context).inflate(R.layout.item_game_banner_image, this);

        bannerImage = (SimpleDraweeView) findViewById(R.id.game_banner_image);

        ImageUtils.tintBackground(bannerImage);
    }

    public void setImage(boolean isVideo, String uri)
    {
        // Videos use picture_miss_02 and still images use picture_miss_01, for both the loading
        // and the failed state.
        if (isVideo)
        {
            bannerImage.getHierarchy().setPlaceholderImage(R.drawable.picture_miss_02);
            bannerImage.getHierarchy().setFailureImage(R.drawable.picture_miss_02);
        }
        else
        {
            bannerImage.getHierarchy().setPlaceholderImage(R.drawable.picture_miss_01);
            bannerImage.getHierarchy().setFailureImage(R.drawable.picture_miss_01);
        }
        FrescoImageLoader.loadImage(bannerImage, uri);
    }
}
