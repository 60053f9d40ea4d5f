/*
 * Supplies two bindings: one whose report call forwards a RequestReportInfo to the API service,
 * and one whose index is the current user's id.
 */
package unnamed;

import com.netease.gamecenter.api.ApiService;
import com.netease.ypw.android.business.data.dto.RequestReportInfo;
import com.netease.ypw.android.business.data.dto.Response;

import rx.Observable;

public class ReportModuleProvider implements BindingProvider {
    @Override
    public ImageBinding getImageBinding() {
        return new ImageBinding() {
            @Override
            public ImageInfo getImage() {
                return new ImageInfo() {
                    @Override
                    public Observable<Response> report(RequestReportInfo info) {
                        return ApiService.getInstance().api.report(info);
                    }
                };
            }
        };
    }

    @Override
    public IndexBinding getIndexBinding() {
        return new IndexBinding() {
            @Override
            public int getIndex() {
                // Read on every getIndex call rather than captured, so it reflects the account
                // signed in at that moment.
                return AccountManager.getCurrentUserId();
            }
        };
    }
}
