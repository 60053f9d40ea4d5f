/*
 * Base keyframe that pairs a time with a type constant from TYPE; each subclass sets the type to
 * name the kind of value it carries.
 */
package unnamed;

/**
 * 关键帧
 */
public class Keyframe {
    protected int type = Keyframe.TYPE.BASE;
    public long time = 0l;

    public Keyframe(int type, long time){
        this.type = type;
        this.time = time;
    }

    /**
     * Integer tags used in place of an enum; each keyframe subclass passes one of them to the base
     * constructor.
     */
    public static class TYPE{
        public static final int BASE = 0;
        public static final int SCALE = 1;
        public static final int ROTATION = 2;
        public static final int COLOR = 3;
    }

}
