package unnamed;

import com.netease.gamecenter.data.UnknowData;
import com.netease.ypw.android.business.data.dto.Response;

import rx.Observable;

/**
 * Each call returns an rx Observable.
 */
public interface ChatApi {
    Observable<UnknowData> fetchUnknownData();
    Observable<Response> fetchResponse(int from);
    /**
     * Both message queries take from and gt, as a string here and as a long in fetchMessagesSince.
     */
    Observable<FeedPage<DataEnvelope>> fetchMessages(int from, int limit, String gt);
    Observable<FeedPage<DataEnvelope>> fetchMessagesSince(int from, long gt);
}
