/*
 * Rx action that turns a business failure into a stream error: any nonzero response code throws
 * BusinessException with that code and msg, and a zero code lets the response pass.
 */
package unnamed;

import com.netease.gamecenter.api.BusinessException;
import com.netease.ypw.android.business.data.dto.ResponseV3;

import rx.functions.Action1;

// 检查业务错误
public class ResponseChecker implements Action1<ResponseV3> {
    @Override
    public void call(ResponseV3 response) {
        checkResponse(response);
    }

    public void checkResponse(ResponseV3 response) {
        if (response.code != 0) {
            throw new BusinessException(response.code, response.msg);
        }
    }
}
