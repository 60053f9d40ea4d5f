/*
 * Top-level interface that adds nothing to LoadingCallbacks.LoadListener.
 */
package unnamed;

public interface PullRefreshListener extends LoadingCallbacks.LoadListener {
}
