/*
 * A marker interface extending ViewListener with no members of its own.
 */
package unnamed;

public interface ExtendedFeedView extends MessageContract.ViewListener {

}
