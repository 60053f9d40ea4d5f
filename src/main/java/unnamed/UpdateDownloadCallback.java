package unnamed;

/**
 * Reports the app update's download: its start and its errors.
 */
public class UpdateDownloadCallback implements DownloadRequest.Listener {

    @Override
    public void onStart(DownloadRequest request, String url) {
        DownloadManager.getInstance().reportUpdateStart(UpdateManager.getInstance(), url);
    }

    @Override
    public void onComplete(DownloadRequest request, String url) {
    }

    @Override
    public void onError(DownloadRequest request, String url, int errorCode, String info, boolean finalFail) {
        DownloadManager manager = DownloadManager.getInstance();
        UpdateManager update = UpdateManager.getInstance();
        TraceManager.getInstance().traceUpdateError(manager.buildUpdateErrorParams(update, url, errorCode, info, finalFail));
        if (finalFail) {
            manager.reportUpdateFail(update, url);
        }
    }
}
