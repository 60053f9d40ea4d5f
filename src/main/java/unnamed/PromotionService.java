/*
 * Wraps the ApiService promotions call, passing limit, offset and tag through unchanged and
 * returning its observable as is.
 */
package unnamed;

import com.netease.gamecenter.api.ApiService;
import com.netease.ypw.android.business.data.dto.ResponseList;

import rx.Observable;

public class PromotionService {

    public Observable<ResponseList<PromotionInfo>> fetchPromotions(int limit, int offset, String tag) {
        return ApiService.getInstance().api.getPromotions(limit, offset, tag);
    }
}
