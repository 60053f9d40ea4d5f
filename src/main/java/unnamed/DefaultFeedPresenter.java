/*
 * A FeedPresenter that also implements ExtendedFeedPresenter, with no behaviour of its own.
 */
package unnamed;

public class DefaultFeedPresenter extends FeedPresenter implements ExtendedFeedPresenter {

    public DefaultFeedPresenter(MessageContract.ViewListener view, ChatApi repository) {
        super(view, repository);
    }
}
