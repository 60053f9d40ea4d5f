package unnamed;

/** A loading indicator that can show a failure and be asked to load again. */
public interface LoadingCallbacks {

    /** Asked to load again; listeners implement whichever one of these names they use. */
    interface LoadListener {
        default void onRetry() {
            onReload();
        }

        default void onReload() {
            onLoad();
        }

        default void onLoad() {
            onLoadRequested();
        }

        default void onLoadRequested() {
        }
    }

    void showError(String message);

    default void showFailed(String message) {
        showError(message);
    }

    default void showRetry() {
        showError(null);
    }

    /** Implementations override one of hideLoading and showContent. */
    default void hideLoading() {
        showContent();
    }

    default void showContent() {
        hideLoading();
    }
}
