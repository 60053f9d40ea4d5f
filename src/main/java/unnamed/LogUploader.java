/*
 * Collects trace events as UploadLog entries in an in-memory queue and sends them to the trace API
 * in batches. Each enqueue pings the trigger, and a 500 ms debounce merges bursts of pings into
 * one upload. While an upload is running, a ping is dropped and a retry is scheduled 1.5 s later.
 * An upload takes a snapshot of the whole queue and records its size. On success exactly that many
 * entries are removed from the front, so entries added in the meantime stay for the next batch. On
 * failure nothing is removed and a retry is scheduled.
 */
package unnamed;

import com.netease.gamecenter.api.ApiService;
import com.netease.gamecenter.data.UploadLog;
import com.netease.ypw.android.business.data.dto.Response;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class LogUploader implements TraceManager.TraceListener {

    /**
     * Pending entries in arrival order. Every read and write goes through lock, because enqueue,
     * the debounced trigger, the retry timer and the main-thread response callbacks all touch it.
     */
    private ArrayList<UploadLog> logQueue = new ArrayList<UploadLog>(200);
    private Lock lock = new ReentrantLock();
    private CallbackHub trigger = new CallbackHub();

    /**
     * Set in buildUploadRequest and cleared when the request succeeds or fails. pendingCount is
     * how many front entries the running request covers.
     */
    private boolean uploading = false;
    private int pendingCount = 0;

    public LogUploader(){
        // throttleWithTimeout emits only after 500 ms pass with no further notification, so ten
        // quick enqueues produce a single upload.
        trigger.createObservable()
                .throttleWithTimeout(500, TimeUnit.MILLISECONDS)
                .filter(new Func1<Void, Boolean>() {
                    @Override
                    public Boolean call(Void aVoid) {
                        // an upload is still running: try again later instead
                        if (uploading){
                            scheduleRetry();
                        }
                        return !uploading;
                    }
                })
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        upload();
                    }
                });
    }

    private void upload(){
        UploadRequest request = buildUploadRequest();

        // The network call runs on the io scheduler, and the result is delivered on the main
        // thread.
        ApiService.getInstance().api.trace(request)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Response>() {
                    @Override
                    public void call(Response response) {
                        LogManager.logObject(response);
                        removeUploaded();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                        LogManager.logObject(throwable);
                        // Entries stay queued on failure. Clearing the flag lets the retry build a
                        // fresh batch that still contains them.
                        lock.lock();
                        uploading = false;
                        pendingCount = 0;
                        lock.unlock();
                        scheduleRetry();
                    }
                });
    }

    private void enqueue(UploadLog log){
        lock.lock();
        logQueue.add(log);
        int count = logQueue.size();
        lock.unlock();
        if (count > 0){
            trigger.notifyListeners();
        }
    }

    private UploadRequest buildUploadRequest() {
        UploadRequest r = new UploadRequest();
        List<UploadLog> list = new ArrayList<UploadLog>();
        lock.lock();
        // Copies into a separate list so that later enqueues do not change the batch being sent.
        for (UploadLog log : logQueue) {
            list.add(log);
        }
        uploading = true;
        pendingCount = list.size();
        lock.unlock();
        r.datas = list;
        return r;
    }

    // drops the entries that were part of the finished upload
    private void removeUploaded() {
        lock.lock();
        // Removes from the front only. If 5 entries were sent and 2 arrived during the upload, the
        // 5 oldest go and the 2 newer remain. The isEmpty check stops it from removing more
        // entries than are present.
        for (int i = 0; i < pendingCount; i++) {
            if (!logQueue.isEmpty()) {
                logQueue.remove(0);
            }
        }
        uploading = false;
        pendingCount = 0;
        lock.unlock();
    }

    private void scheduleRetry(){
        Observable.timer(1500, TimeUnit.MILLISECONDS)
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        int count = 0;
                        lock.lock();
                        count = logQueue.size();
                        lock.unlock();
                        // Pings again only when work is left, so an empty queue ends the retry
                        // chain.
                        if (count > 0){
                            trigger.notifyListeners();
                        }
                    }
                });
    }

    @Override
    public void onEvent(String event, Map<String, Object> props) {
        // An event with null props is dropped entirely. An empty map still yields an entry with
        // category user and no extra data.
        if (props != null){
            UploadLog logData = new UploadLog("user", event, null);
            for (Map.Entry<String, Object> kv : props.entrySet()) {
                logData.data.setAdditionalProperty(kv.getKey(), kv.getValue());
            }
            enqueue(logData);
        }
    }

    @Override
    public void onCategorizedEvent(String category, String event, Map<String, Object> props) {
        // Same as onEvent but with the caller's category; null props again mean no entry.
        if (props != null){
            UploadLog logData = new UploadLog(category, event, null);
            for (Map.Entry<String, Object> kv : props.entrySet()) {
                logData.data.setAdditionalProperty(kv.getKey(), kv.getValue());
            }
            enqueue(logData);
        }
    }

}
