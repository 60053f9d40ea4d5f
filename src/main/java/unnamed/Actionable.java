/*
 * Declares an enabled-state query and a no-argument action callback.
 */
package unnamed;

public interface Actionable {

	boolean isEnabled();

	interface ActionCallback {
		void onAction();
	}
}
