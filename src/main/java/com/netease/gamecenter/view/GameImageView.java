/*
 * Shows a game image in one of two drawee views, one for horizontal images and one for vertical
 * ones. setImage makes the chosen view visible, removes the other from layout with GONE, and loads
 * the URI only into the visible one. The hidden view is not cleared, so it keeps whatever it last
 * loaded.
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

public class GameImageView extends FrameLayout
{
    private SimpleDraweeView horizontalImage, verticalImage;

    public GameImageView(Context context)
    {
        super(context);
        init(context);
    }

    public GameImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    private void init(Context context)
    {
        LayoutInflater.from(context).inflate(R.layout.item_game_image, this);

        horizontalImage = (SimpleDraweeView) findViewById(R.id.game_image_horizontal);
        verticalImage = (SimpleDraweeView) findViewById(R.id.game_image_vertical);

        // Both views get the same background treatment from ImageUtils before any image is loaded.
        ImageUtils.tintBackground(horizontalImage);
        ImageUtils.tintBackground(verticalImage);
    }

    public void setImage(boolean isVertical, String uri)
    {
        if (isVertical)
        {
            horizontalImage.setVisibility(GONE);
            verticalImage.setVisibility(VISIBLE);
            FrescoImageLoader.loadImage(verticalImage, uri);
        }
        else
        {
            horizontalImage.setVisibility(VISIBLE);
            verticalImage.setVisibility(GONE);
            FrescoImageLoader.loadImage(horizontalImage, uri);
        }
    }
}
