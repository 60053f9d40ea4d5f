package com.netease.ypw.android.business.videoplayer.video;

import android.content.Context;
import android.util.AttributeSet;

import com.netease.ypw.android.business.videoplayer.video.base.BaseVideoPlayer;

/** A player showing an ad before the page's own video; its full-screen copy uses ad_full_id. */
public abstract class AdVideoPlayer extends BaseVideoPlayer {
    public AdVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getFullId() {
        return com.netease.gamecenter.R.id.ad_full_id;
    }
}
