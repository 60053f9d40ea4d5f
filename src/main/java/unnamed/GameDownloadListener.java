package unnamed;

import com.netease.gamecenter.data.Game;
import com.netease.gamecenter.data.GamePack;

/**
 * Reports the files of a game's download: starts, completions (with the speed of the source used)
 * and errors, which also reach the download messages.
 */
public class GameDownloadListener implements DownloadRequest.Listener {
    private final Game game;

    public GameDownloadListener(Game game) {
        this.game = game;
    }

    private static String fileType(int type) {
        return type == 1 ? "apk" : type == 2 ? "data" : type == 4 ? "main" : "patch";
    }

    @Override
    public void onStart(DownloadRequest request, String url) {
        DownloadManager.getInstance().reportFileStart(game, fileType(request.type), url);
    }

    /**
     * The speed is kept for the source the url belongs to: 1 cdn, 2 origin.
     */
    @Override
    public void onComplete(DownloadRequest request, String url) {
        DownloadManager manager = DownloadManager.getInstance();
        manager.reportFileDone(game, fileType(request.type), url);
        GamePack pack = game.m_downloadPack;
        if (pack != null) {
            String cdn = request.type == 1 ? pack.mApkDownloadUrlCdn : request.type == 2 ? pack.mDataDownloadUrlCdn
                    : request.type == 4 ? pack.expansion_main.url_cdn : pack.expansion_patch.url_cdn;
            manager.recordSpeed(request, url.equals(cdn) ? 1 : 2);
        }
    }

    @Override
    public void onError(DownloadRequest request, String url, int errorCode, String info, boolean finalFail) {
        DownloadManager manager = DownloadManager.getInstance();
        TraceManager.getInstance().traceDownloadError(manager.buildErrorParams(game, url, errorCode, info, finalFail));
        if (!finalFail || errorCode == 1006) {
            manager.addStatusMessage(game, errorCode, finalFail);
        }
    }
}
