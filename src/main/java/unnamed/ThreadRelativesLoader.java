/*
 * Supplies hot posts by fetching the threads related to one fixed thread id from the shared
 * ApiService client.
 */
package unnamed;

import com.netease.gamecenter.api.ApiService;
import com.netease.ypw.android.business.data.dto.ResponseList;

import rx.Observable;

public class ThreadRelativesLoader implements HotPostsDataSource {
    int threadId;
    public ThreadRelativesLoader(int threadId) {
        this.threadId = threadId;
    }

    @Override
    public Observable<ResponseList<ThreadInfo2>> loadHotPosts() {
        return ApiService.getInstance().api.getThreadRelatives(threadId);
    }
}
