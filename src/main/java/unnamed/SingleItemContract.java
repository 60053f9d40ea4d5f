/*
 * Pairs a view that shows one item or an error with its presenter.
 */
package unnamed;

public interface SingleItemContract {

	interface SingleItemView<T> extends BaseView<SingleItemPresenter> {
		void showItem(T itm);

		void showError(Throwable throwable);
	}

	interface SingleItemPresenter extends Presenter {
	}

}
