/*
 * LoadingErrorHandler under another name; it only passes the loading view up.
 */
package unnamed;

import com.netease.ypw.android.business.view.LoadingView;

public class LoadErrorSubscriber extends LoadingErrorHandler {
    public LoadErrorSubscriber(LoadingView loadingView) {
        super(loadingView);
    }
}
