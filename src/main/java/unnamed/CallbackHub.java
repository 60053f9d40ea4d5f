/*
 * Keeps a list of listeners and calls each one when notifyListeners runs. createObservable turns
 * these notifications into an rx stream: each subscription registers its own listener, which emits
 * null on every notify. That listener removes itself on the first notify after its subscriber has
 * unsubscribed.
 */
package unnamed;

import java.util.ArrayList;

import rx.Observable;
import rx.Subscriber;

public class CallbackHub {
    private ArrayList<Listener> listeners = new ArrayList<>();

    public void addListener(Listener l) {
        listeners.add(l);
    }

    public void removeListener(Listener l) {
        listeners.remove(l);
    }

    public void notifyListeners() {
        // Iterates over a copy so that a listener removing itself inside onNotify, as the
        // observable's listener does, cannot disturb the loop.
        for (Listener l : new ArrayList<>(listeners))
            l.onNotify();
    }

    public int getListenerCount() {
        return listeners.size();
    }

    public Observable<Void> createObservable() {
        return Observable.create(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(final Subscriber<? super Void> subscriber) {
                CallbackHub.this.addListener(new Listener() {
                    @Override
                    public void onNotify() {
                        if (subscriber.isUnsubscribed())
                            CallbackHub.this.removeListener(this);
                        else
                            subscriber.onNext(null);
                    }
                });
            }
        });
    }

    public interface Listener {
        void onNotify();
    }
}
