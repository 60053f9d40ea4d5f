/*
 * Clamps an int or a float into the inclusive range min to max: below min gives min, above max
 * gives max, so clamp(12, 0, 10) returns 10.
 */
package unnamed;

public class MathUtils {

    public static int clamp(int value, int min, int max) {
        if (value < min) {
            value = min;
        } else if (value > max) {
            value = max;
        }

        return value;
    }

    static float clamp(float value, float min, float max) {
        if (value < min) {
            value = min;
        } else if (value > max) {
            value = max;
        }

        return value;
    }
}
