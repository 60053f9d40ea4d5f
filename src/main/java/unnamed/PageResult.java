/*
 * A page of items with its next offset, total and finish flag.
 */
package unnamed;

import java.util.List;

public interface PageResult<T> {
    List<T> getList();

    int getNextOffset();

    int getTotal();

    boolean isFinish();
}
