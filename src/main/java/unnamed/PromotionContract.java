/*
 * Declares the promotion view, which receives either a list or an error, and its presenter, which
 * adds refresh to the base Presenter.
 */
package unnamed;

import java.util.List;

public interface PromotionContract {

    interface PromotionView extends BaseView<PromotionPresenter> {

        void showPromotions(List<PromotionInfo> promotions);

        void showError(Throwable t);
    }

    interface PromotionPresenter extends Presenter {

        void refresh();
    }
}
