/*
 * Broadcasts a one-second interval through a serialized publish subject that is shared
 * process-wide. getInstance creates it on the first call, and creating it starts the timer.
 * everyNthTick passes on every nth tick seen after subscribing.
 */
package unnamed;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.functions.Func1;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

public class Ticker {

    Subject<Long, Long> ticks;
    private static Ticker instance;

    private Ticker() {
        this.ticks = new SerializedSubject<>(PublishSubject.<Long> create());
        Observable.interval(1000L, TimeUnit.MILLISECONDS).subscribe(this.ticks);
    }

    public static Ticker getInstance() {
        if (instance == null)
            instance = new Ticker();

        return instance;
    }

    public Observable<Long> everyNthTick(final int nth) {
        return this.ticks.filter(new Func1<Long, Boolean>() {
            // Created once per everyNthTick call, so all subscribers of the same returned
            // observable share one count.
            int count = 0;

            @Override
            public Boolean call(Long tick) {
                // With nth 10 the count runs from 1 to 9 and then wraps to 0, so the 10th, 20th
                // and later ticks pass.
                count = (count + 1) % nth;
                return count == 0;
            }
        });
    }
}
