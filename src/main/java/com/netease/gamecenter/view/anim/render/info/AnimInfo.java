/*
 * Base keyframe: a type tag and the start time at which the keyframe's value is reached on the
 * timeline.
 */
package com.netease.gamecenter.view.anim.render.info;

public class AnimInfo {
    public static final int TYPE_NULL = 0;
    public static final int TYPE_SCALE = 1;
    public static final int TYPE_ROTATE = 2;

    protected int mType = TYPE_NULL;

    public long mStart = 0;

    public AnimInfo(int type, long start) {
        mType = type;
        mStart = start;
    }
}
