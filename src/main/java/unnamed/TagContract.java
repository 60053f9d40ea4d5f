/*
 * Contract for a view that shows a list of recommended users as tags, or an error, and its
 * presenter.
 */
package unnamed;

import com.netease.ypw.android.business.data.dto.ResponseList;

public interface TagContract {
    public interface TagView extends BaseView<TagPresenter> {
        void showTags(ResponseList<RecommendedUser> tagList);
        void showError(Throwable error);
    }

    public interface TagPresenter extends Presenter {
    }
}
