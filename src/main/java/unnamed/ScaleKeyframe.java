/*
 * Keyframe that holds separate x and y scale factors, where 1.0 means unscaled, and is tagged with
 * the SCALE type.
 */
package unnamed;

/**
 * 缩放关键帧
 */
public class ScaleKeyframe extends Keyframe {

    public float scaleX = 1.0f;
    public float scaleY = 1.0f;

    public ScaleKeyframe(long time, float scaleX, float scaleY){
        super(TYPE.SCALE, time);
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }
}
