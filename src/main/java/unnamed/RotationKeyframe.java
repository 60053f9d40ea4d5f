/*
 * Keyframe that holds a rotation value and is tagged with the ROTATION type.
 */
package unnamed;

/**
 * 旋转关键帧
 */
public class RotationKeyframe extends Keyframe {
    public float rotation = 0.0f;

    public RotationKeyframe(long time, float rotation){
        super(TYPE.ROTATION, time);
        this.rotation = rotation;
    }
}
