package unnamed;

import rx.Observable;
import rx.subjects.PublishSubject;

/** Send taps of the older comment screen, as a stream the screen throttles and sends from. */
public class CommentSender {
    private final PublishSubject<Void> taps = PublishSubject.create();

    public Observable<Void> clicks() {
        return taps;
    }

    public void fire() {
        taps.onNext(null);
    }
}
