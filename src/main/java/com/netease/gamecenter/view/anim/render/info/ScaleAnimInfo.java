/*
 * Keyframe holding the horizontal and vertical scale factors reached at mStart; 1 means unscaled.
 */
package com.netease.gamecenter.view.anim.render.info;

public class ScaleAnimInfo extends AnimInfo {

    public float mScaleX = 1;
    public float mScaleY = 1;

    public ScaleAnimInfo(long start, float scaleX, float scaleY) {
        super(TYPE_SCALE, start);

        mScaleX = scaleX;
        mScaleY = scaleY;
    }

}
