package unnamed;

import android.net.Uri;

import java.io.File;
import java.util.ArrayList;

/**
 * One file of a DownloadTask: its urls (the next is tried when one fails), where it goes, the size it
 * must have (-2 unknown) and the check its finished file must pass. type: 1 apk, 2 data, 4 main
 * expansion, 8 patch.
 */
public class DownloadRequest {

    public interface Verifier {
        boolean verify(DownloadRequest request);
    }

    public interface Listener {
        void onStart(DownloadRequest request, String url);

        void onComplete(DownloadRequest request, String url);

        void onError(DownloadRequest request, String url, int errorCode, String info, boolean finalFail);
    }

    final DownloadProvider provider;
    public long downloadId;
    public int type;
    public long size = -2;
    public String filePath;
    public String errorMessage;
    final ArrayList<String> urls = new ArrayList<>();
    int urlIndex;
    String destDir;
    String fileName;
    String localUri;
    Verifier verifier;
    Listener listener;
    /** 0 in progress, 1 finished and checked, 2 failed for good */
    int state;
    long startTime;
    long bytes;

    public DownloadRequest(DownloadProvider provider, long downloadId) {
        this.provider = provider;
        this.downloadId = downloadId;
    }

    public DownloadRequest addUrl(String url) {
        if (url != null && !url.isEmpty()) {
            urls.add(url);
        }
        return this;
    }

    public DownloadRequest setDestDir(String destDir) {
        this.destDir = destDir;
        return this;
    }

    public DownloadRequest setFileName(String fileName) {
        this.fileName = fileName;
        return this;
    }

    public DownloadRequest setType(int type) {
        this.type = type;
        return this;
    }

    public DownloadRequest setSize(long size) {
        this.size = size;
        return this;
    }

    /**
     * The finished file is moved there (an expansion file that goes to its final place).
     */
    public DownloadRequest setLocalUri(String localUri) {
        this.localUri = localUri;
        return this;
    }

    public DownloadRequest setVerifier(Verifier verifier) {
        this.verifier = verifier;
        return this;
    }

    public DownloadRequest setListener(Listener listener) {
        this.listener = listener;
        return this;
    }

    public String getUrl() {
        return urls.isEmpty() ? null : urls.get(urlIndex);
    }

    /**
     * Bytes per second since this request (re)started.
     */
    public float getSpeed() {
        long ms = System.currentTimeMillis() - startTime;
        return ms > 0 && startTime > 0 ? bytes * 1000f / ms : 0;
    }

    void enqueue(DownloadTask task) {
        String dir = destDir.endsWith("/") ? destDir : destDir + "/";
        DownloadProvider.RequestBuilder request = new DownloadProvider.RequestBuilder(Uri.parse(getUrl()))
                .setDestinationUri(new Uri.Builder().scheme("file").path(dir + (fileName == null ? "" : fileName)).build())
                .setVisibleInDownloadsUi(task.visible)
                .setNetworkTypes(task.resumable ? 3 : 2)
                .setPriority(task.priority);
        downloadId = provider.enqueue(request);
        state = 0;
        startTime = System.currentTimeMillis();
        bytes = 0;
        if (listener != null) {
            listener.onStart(this, getUrl());
        }
    }

    /**
     * Applies the store's view of this file. A failure moves on to the next url (true: the task must
     * rebuild its view); a finished file is checked, then moved where setLocalUri asked.
     */
    boolean update(int status, String fileUri, long done, int errorCode, String errorInfo, DownloadTask task) {
        bytes = done;
        if (status == 16 && state == 0) {
            boolean retry = urlIndex + 1 < urls.size();
            if (listener != null) {
                listener.onError(this, getUrl(), errorCode, errorInfo, !retry);
            }
            if (!retry) {
                state = 2;
                return false;
            }
            provider.removeDownloads(downloadId);
            urlIndex++;
            enqueue(task);
            return true;
        }
        if (status == 8 && state == 0 && fileUri != null) {
            filePath = Uri.parse(fileUri).getPath();
            if (verifier != null && !verifier.verify(this)) {
                state = 2;
                if (listener != null) {
                    listener.onError(this, getUrl(), 2002, errorMessage, true);
                }
                return false;
            }
            if (localUri != null) {
                File target = new File(Uri.parse(localUri).getPath());
                target.getParentFile().mkdirs();
                if (new File(filePath).renameTo(target)) {
                    filePath = target.getPath();
                }
            }
            state = 1;
            if (listener != null) {
                listener.onComplete(this, getUrl());
            }
        }
        return false;
    }
}
