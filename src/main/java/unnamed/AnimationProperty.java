/*
 * Names one animation property by an int constant, COLOR_FILTER.
 */
package unnamed;

public class AnimationProperty {

    public static final int COLOR_FILTER = 1;
}
