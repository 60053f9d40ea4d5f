/*
 * Keyframe holding the ARGB tint color that is reached at mStart.
 */
package com.netease.gamecenter.view.anim.render.info;

public class TintAnimInfo extends AnimInfo {

    public int mColor = 0;

    public TintAnimInfo(long start, int color) {
        super(TYPE_ROTATE, start);

        mColor = color;
    }

}
