/*
 * Makes the event screen's two network calls through the shared ApiService: fetching content by
 * type, and posting a choice as a request that carries the question id under "eid" and the choice
 * id under "choice".
 */
package unnamed;

import com.netease.gamecenter.api.ApiService;
import com.netease.ypw.android.business.data.dto.Request;

import rx.Observable;

public class EventRemoteSource {

    public Observable<TypedData> fetchShovel(String type) {
        return ApiService.getInstance().api.shovel(type);
    }

    public Observable<CardInfo> submitChoice(int id, int choiceId) {
        Request req = new Request();
        req.addProperties("eid", id);
        req.addProperties("choice", choiceId);
        return ApiService.getInstance().api.submitEventChoice(req);
    }
}
