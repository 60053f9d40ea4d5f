/*
 * Keyframe that carries a packed color int and is tagged with the COLOR type.
 */
package unnamed;

/**
 * 颜色关键帧
 */
public class ColorKeyframe extends Keyframe {

    public int color = 0;

    public ColorKeyframe(long time, int color){
        super(TYPE.COLOR, time);
        this.color = color;
    }

}
