/*
 * Contract pairing a card list view, which shows a list or an error, with its presenter.
 */
package unnamed;

public interface GameCardListContract {
    interface CardListView extends BaseView<ListPresenter> {
        void showCardList(GameCardList cardList);

        void showError(Throwable e);
    }

    interface ListPresenter extends Presenter {
    }
}
