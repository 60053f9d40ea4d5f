/*
 * Wraps one fixed value of type T, set at construction.
 */
package unnamed;

public class AnimationValueCallback<T> {

    public final T value;

    public AnimationValueCallback(T value) {
        this.value = value;
    }
}
