/*
 * A singleton that sends a few API calls on the io scheduler and passes each outcome to the
 * listeners registered under that request code. Listeners are kept as {code, listener} pairs.
 * notify calls onSuccess when data is non-null and onFailure otherwise, always with null params. A
 * listener registered twice is called twice, and unregisterListener removes every pair that holds
 * it.
 */
package unnamed;

import android.os.Bundle;

import com.netease.gamecenter.api.ApiService;
import com.netease.gamecenter.data.UploadLog;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Sends a few requests and tells the listeners registered for a request code how they ended:
 * 21 a game comment, 22 the VPN servers.
 */
public class RequestManager {

    public interface Listener {
        void onSuccess(int code, Object data, Bundle params);

        void onFailure(int code, int errorCode, Bundle params);
    }

    private static RequestManager instance;
    private final List<Object[]> listeners = new ArrayList<>();

    public static synchronized RequestManager getInstance() {
        if (instance == null) {
            instance = new RequestManager();
        }
        return instance;
    }

    public synchronized void registerListener(int code, Listener listener) {
        listeners.add(new Object[]{code, listener});
    }

    public synchronized void unregisterListener(Listener listener) {
        // Walking backward keeps the remaining indices valid while entries are removed.
        for (int i = listeners.size() - 1; i >= 0; i--) {
            if (listeners.get(i)[1] == listener) {
                listeners.remove(i);
            }
        }
    }

    synchronized void notify(int code, Object data, int errorCode) {
        // Iterates over a copy, so a listener may register or unregister during its callback
        // without a ConcurrentModificationException. The lock is reentrant, so such calls from the
        // same thread do not block.
        for (Object[] entry : new ArrayList<>(listeners)) {
            if ((Integer) entry[0] == code) {
                if (data != null) {
                    ((Listener) entry[1]).onSuccess(code, data, null);
                } else {
                    ((Listener) entry[1]).onFailure(code, errorCode, null);
                }
            }
        }
    }

    /**
     * replyId -1: a new comment on the game; the score is left out.
     */
    public void postComment(int gameId, String comment, int replyId) {
        // Results are delivered on the main thread under code 21; any error is reported as error
        // code -1.
        ApiService.getInstance().api.submitGameComment(gameId, CommentRequest.create(comment, -1))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> notify(21, result, 0), error -> notify(21, null, -1));
    }

    public void uploadLog(String type, String log) {
        UploadRequest request = new UploadRequest();
        UploadLog entry = new UploadLog(type, null, null);
        entry.setAdditionalProperty("log", log);
        request.datas.add(entry);
        // Both the result and any error are discarded, and no listener is told.
        ApiService.getInstance().api.trace(request).subscribeOn(Schedulers.io()).subscribe(result -> { }, error -> { });
    }
}
