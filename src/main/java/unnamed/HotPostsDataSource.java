/*
 * Supplies the hot post list as an observable of a response wrapper.
 */
package unnamed;

import com.netease.ypw.android.business.data.dto.ResponseList;

import rx.Observable;

public interface HotPostsDataSource {
    Observable<ResponseList<ThreadInfo2>> loadHotPosts();
}
