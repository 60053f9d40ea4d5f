/*
 * Pairs a page request (refresh, cancel, total count) with a view that receives pages, item
 * removals, errors and completion.
 */
package unnamed;

import java.util.List;

public interface PagingContracts {
    interface PageRequest<T> extends Presenter {

        void refresh();

        void cancel();

        int getTotal();
    }

    interface PagingView<T> extends BaseView<PageRequest<T>> {
        void onPage(List<T> items);

        void onItemRemoved(int position, T item);

        void onError(Throwable reason);

        void onComplete();
    }
}
