/*
 * Contract for loading one page of items as an RxJava Observable, given a page number, a page size
 * and extra arguments.
 */
package unnamed;

import rx.Observable;

public interface PageLoader<T> {

    Observable<? extends PageResult<T>> load(int pageNumber, int pageSize, Object... params);
}
