/*
 * Listener whose load request calls onRefresh, which does nothing unless overridden.
 */
package unnamed;

public class PullRefresh {

    public interface PullRefreshListener extends LoadingCallbacks.LoadListener {
        @Override
        default void onLoadRequested() {
            onRefresh();
        }

        default void onRefresh() {
        }
    }
}
