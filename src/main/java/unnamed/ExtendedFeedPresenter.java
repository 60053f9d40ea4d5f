/*
 * A marker interface: a DataListener with no members of its own.
 */
package unnamed;

public interface ExtendedFeedPresenter extends MessageContract.DataListener {}
