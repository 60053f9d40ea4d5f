/*
 * Fetches recommended content of the given type from the shared ApiService client as an
 * Observable.
 */
package unnamed;

import com.netease.gamecenter.api.ApiService;
import com.netease.gamecenter.data.UnknowData;

import rx.Observable;

public class SquareRecommendLoader implements SquareRecommendSource {

    @Override
    public Observable<UnknowData> loadRecommend(String str) {
        return ApiService.getInstance().api.getSquareRecommend(str);
    }
}
