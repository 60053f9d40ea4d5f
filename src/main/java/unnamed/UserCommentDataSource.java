/*
 * Page loader for one user's comments, fetched through the shared API service.
 */
package unnamed;

import com.netease.gamecenter.api.ApiService;
import com.netease.gamecenter.domain.model.CommentInfo;
import com.netease.ypw.android.business.data.dto.ResponseList;

import rx.Observable;

public class UserCommentDataSource implements PageLoader<CommentInfo> {

    private int userId;

    public UserCommentDataSource(int userId) {
        // -1 stands for the current account; the id is looked up once here, so a later change of
        // account does not affect this loader.
        this.userId = userId == -1 ? AccountManager.getCurrentUserId() : userId;
    }

    @Override
    public Observable<ResponseList<CommentInfo>> load(int page, int size, Object... param) {
        // The arguments go in the order userId, size, page, not in this method's page, size order.
        return ApiService.getInstance().api.getUserComments(userId, size, page);
    }
}
