/*
 * Keyframe holding the rotation angle, in degrees, that is reached at mStart.
 */
package com.netease.gamecenter.view.anim.render.info;

public class RotateAnimInfo extends AnimInfo {

    public float mDegree = 0;

    public RotateAnimInfo(long start, float degree) {
        super(TYPE_ROTATE, start);

        mDegree = degree;
    }

}
