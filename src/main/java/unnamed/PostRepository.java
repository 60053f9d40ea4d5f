/*
 * Chooses the post endpoint: uid -1 fetches through getMyPosts, any other uid through
 * getUserPosts, with pageSize and the paging value passed through unchanged.
 */
package unnamed;

import com.netease.gamecenter.api.ApiService;
import com.netease.ypw.android.business.data.dto.ResponseList;

import rx.Observable;

public class PostRepository {
    /**
     * Returns the Observable unsubscribed; the caller chooses threads and subscribes.
     */
    Observable<ResponseList<ThreadInfo2>> requestPosts(int pageSize, int lastId, int uid) {
        Observable<ResponseList<ThreadInfo2>> observable;
        if (uid==-1) {
            observable = ApiService.getInstance().api.getMyPosts(pageSize, lastId);
        } else {
            observable = ApiService.getInstance().api.getUserPosts(uid, pageSize, lastId);
        }
        return observable;
    }
}
