/*
 * Abstracts where recommended content for a type string is loaded from.
 */
package unnamed;

import com.netease.gamecenter.data.UnknowData;

import rx.Observable;

public interface SquareRecommendSource {

    Observable<UnknowData> loadRecommend(String str);
}
