/*
 * Holds a path of key strings, kept as the array given.
 */
package unnamed;

public class AnimationKeyPath {

    public final String[] keys;

    public AnimationKeyPath(String... keys) {
        this.keys = keys;
    }
}
