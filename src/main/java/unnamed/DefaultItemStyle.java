/*
 * Subclass of DefaultLayoutRegistry that adds nothing of its own.
 */
package unnamed;

public class DefaultItemStyle extends DefaultLayoutRegistry {
}
