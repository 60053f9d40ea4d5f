/*
 * Caches ThemeConfig per user type in a process-wide SparseArray. getUserType returns a cached
 * value at once; otherwise it fetches from the API and stores the result when it arrives.
 */
package unnamed;

import android.util.SparseArray;

import com.netease.gamecenter.api.ApiService;
import com.netease.ypw.android.business.data.dto.ResponseV3;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class UserTypeRepository {

    /**
     * Entries are only added here, never removed, so a type fetched once is served from memory
     * afterwards.
     */
    private static SparseArray<ThemeConfig> userTypeCache = new SparseArray<>();

    private static void cacheUserType(int userType, ThemeConfig userTypeInfo) {
        userTypeCache.put(userType, userTypeInfo);
    }

    /**
     * A cache hit gives a one-item observable and makes no request. On a miss the request runs on
     * io and delivers on the main thread. A reply without data is dropped by the filter, so the
     * observable completes empty and nothing is cached.
     */
    public static Observable<ThemeConfig> getUserType(final int userType) {
        Observable<ThemeConfig> observable;
        ThemeConfig typeInfo = userTypeCache.get(userType);
        if (typeInfo != null) {
            observable = Observable.just(typeInfo);
        } else {
            observable = ApiService.getInstance().api.getUserType(userType)
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .filter(new Func1<ResponseV3<ThemeConfig>, Boolean>() {
                        @Override
                        public Boolean call(ResponseV3<ThemeConfig> response) {
                            return response != null && response.data != null;
                        }
                    })
                    .map(new Func1<ResponseV3<ThemeConfig>, ThemeConfig>() {
                        @Override
                        public ThemeConfig call(ResponseV3<ThemeConfig> response) {
                            return response.data;
                        }
                    })
                    .doOnNext(new Action1<ThemeConfig>() {
                        @Override
                        public void call(ThemeConfig type) {
                            // Caching happens in doOnNext, so it takes place only when someone
                            // subscribes and a value arrives.
                            cacheUserType(userType, type);
                        }
                    });
        }
        return observable;
    }

}
