/*
 * ArrayList of query results, with first-item access and a single-emission Observable of the list
 * itself.
 */
package unnamed;

import java.util.ArrayList;

import rx.Observable;

public class RealmQueryResults<T> extends ArrayList<T> {
    /**
     * Throws IndexOutOfBoundsException when the results are empty.
     */
    public T first() {
        return get(0);
    }

    public Observable<RealmQueryResults<T>> asObservable() {
        return Observable.just(this);
    }
}
