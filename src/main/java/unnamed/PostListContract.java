/*
 * Declares a post list view, which gets a wrapped post response or an error, and a presenter type
 * with no members of its own.
 */
package unnamed;

import com.netease.ypw.android.business.data.dto.ResponseV3;

public interface PostListContract {

    public interface View2 {
        void showPosts(ResponseV3<PostListResponse> mItems);

        void showError2(Throwable e);
    }

    public interface Presenter extends unnamed.Presenter {
    }
}
