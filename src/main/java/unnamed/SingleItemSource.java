/*
 * Supplies one item asynchronously as an RxJava Observable.
 */
package unnamed;

import rx.Observable;

public interface SingleItemSource<T> {

	Observable<T> fetch();

}
