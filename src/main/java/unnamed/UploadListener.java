package unnamed;

import org.apache.http.Header;

/** Events of one UploadClient upload; each does nothing unless overridden. */
public abstract class UploadListener {
    public void onFailure(int code, String message, Throwable tr) {
    }

    public void onProgress(int bytesSent, int totalBytes) {
    }

    /** resultOrMessage is the uploaded file's URL. */
    public void onSuccess(int code, String resultOrMessage, Header[] headers, String responseBody) {
    }
}
