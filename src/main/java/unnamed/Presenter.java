package unnamed;

/** Presenter lifecycle; implementations start and stop at least, the rest falls back to stop. */
public interface Presenter {
    void start();

    void stop();

    default void onStart() {
        start();
    }

    default void destroy() {
        stop();
    }

    default void detach() {
        destroy();
    }

    default void release() {
        destroy();
    }
}
