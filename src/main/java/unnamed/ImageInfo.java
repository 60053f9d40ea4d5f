package unnamed;

import com.netease.ypw.android.business.data.dto.RequestReportInfo;
import com.netease.ypw.android.business.data.dto.Response;

import rx.Observable;

/**
 * What an image preview can do with the image it shows: report it.
 */
public interface ImageInfo {
    Observable<Response> report(RequestReportInfo info);
}
