/*
 * Receives the start, result and cancellation of a share action.
 */
package unnamed;

public interface ShareListener {

    void onShareStart();

    void onShareResult(ShareResult result);

    void onShareCancel();
}
