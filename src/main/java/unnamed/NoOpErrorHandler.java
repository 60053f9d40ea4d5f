/*
 * Drops every message: both show methods are final and empty, so errors passed to handleError are
 * printed but never displayed.
 */
package unnamed;

// 不显示任何错误
public class NoOpErrorHandler extends BaseErrorHandler {
    @Override
    final public void showError(int code, int msgId) {
        // 不做任何事
    }

    @Override
    final public void showErrorMessage(int code, String msg) {
        // 不做任何事
    }
}
