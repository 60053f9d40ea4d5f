/*
 * Callback that receives an integer event type plus any number of arguments.
 */
package unnamed;

public interface EventListener {
    void onEvent(int type, Object... args);
}
