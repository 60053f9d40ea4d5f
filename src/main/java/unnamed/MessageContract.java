/*
 * Pairs the paging view and request contracts for DataEnvelope, with a retry hook on the view.
 */
package unnamed;

public interface MessageContract {

    interface ViewListener extends PagingContracts.PagingView<DataEnvelope> {

        void onRetry();
    }

    interface DataListener extends PagingContracts.PageRequest<DataEnvelope> {
    }
}
