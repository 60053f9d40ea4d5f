/*
 * Unwraps the data field of a ResponseV3 for use as an RxJava mapping step. call delegates to
 * extractData, which a subclass can override.
 */
package unnamed;

import com.netease.ypw.android.business.data.dto.ResponseV3;

import rx.functions.Func1;

public class ResponseDataMapper<T> implements Func1<ResponseV3<T>, T> {

    @Override
    public T call(ResponseV3<T> response) {
        return extractData(response);
    }

    public T extractData(ResponseV3<T> response) {
        return response.data;
    }

}
