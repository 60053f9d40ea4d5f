/*
 * Caches remote videos as files in a video-cache folder of the app cache dir, each named from the
 * url's hash and length. registerCacheListener records the listener with its video. It answers at
 * once when the file exists and otherwise starts one download thread per url. download writes to a
 * .part file, posts percent progress to the main thread and renames the file into place when
 * complete. getProxyUrl returns the stored path only after that rename; listeners keep receiving
 * callbacks until unregistered.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Video cache: a registered video is copied into the cache directory in the background while it
 * streams, its listener hearing how much is stored; once complete, getProxyUrl answers the copy.
 */
public class CacheManager {

    /**
     * Created lazily under the class lock in getInstance; hasInstance reads it without that lock.
     */
    private static CacheManager instance;

    private final File cacheDir;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Maps each callback to the video it follows; notify walks it and calls every callback whose
     * url matches. Concurrent so iteration on the main thread tolerates puts and removes from
     * other threads.
     */
    private final Map<CacheCallback, VideoData> listeners = new ConcurrentHashMap<>();
    /**
     * Urls that have a download thread running; only the key matters, and the value is always
     * true.
     */
    private final Map<String, Boolean> downloading = new ConcurrentHashMap<>();

    /** The video a cache listener follows. */
    public static class VideoData {
        public int gameId;
        public String url;
        public String mime;
        public int size;
        public String uuid;
    }

    private CacheManager(File cacheDir) {
        this.cacheDir = cacheDir;
    }

    public static synchronized CacheManager getInstance() {
        if (instance == null) {
            // Needs ContextHelper.context, read through AppContext2.getContext, to be non-null on
            // the first call.
            instance = new CacheManager(new File(AppContext2.getContext().getCacheDir(), "video-cache"));
        }
        return instance;
    }

    public static boolean hasInstance() {
        return instance != null;
    }

    public static VideoData createVideoData(int gameId, String url, String mime, int size, String uuid) {
        VideoData data = new VideoData();
        data.gameId = gameId;
        data.url = url;
        data.mime = mime;
        data.size = size;
        data.uuid = uuid;
        return data;
    }

    private File cacheFile(String url, File dir) {
        // The same url always maps to the same name, e.g. a 40-character url whose hashCode is 255
        // gives ff_40; two urls collide only if both hash and length match.
        return new File(dir == null ? cacheDir : dir, Integer.toHexString(url.hashCode()) + "_" + url.length());
    }

    public String getProxyUrl(String url) {
        return getProxyUrl(url, null);
    }

    /** The stored copy when the whole video is in dir (the cache directory when null), else url. */
    public String getProxyUrl(String url, File dir) {
        File file = cacheFile(url, dir);
        return file.exists() ? file.getAbsolutePath() : url;
    }

    public void registerCacheListener(final CacheCallback callback, final VideoData data) {
        listeners.put(callback, data);
        final File file = cacheFile(data.url, null);
        if (file.exists()) {
            // Already complete: reported as 100 on the calling thread, without a post to the main
            // thread.
            callback.onFileReady(file, data.uuid, 100);
            return;
        }
        // put returns the previous value, so only the first registrant for a url starts a thread;
        // later ones wait for notify through the listeners map.
        if (downloading.put(data.url, true) != null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                download(data, file);
            }
        }, "video-cache").start();
    }

    private void download(VideoData data, File file) {
        File part = new File(file.getPath() + ".part");
        HttpURLConnection connection = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            file.getParentFile().mkdirs();
            connection = (HttpURLConnection) new URL(data.url).openConnection();
            // Uses the server's length when known, else the size in VideoData; when both are 0 or
            // less, progress stays at 0 until completion.
            int length = connection.getContentLength() > 0 ? connection.getContentLength() : data.size;
            in = connection.getInputStream();
            out = new FileOutputStream(part);
            byte[] buffer = new byte[16 * 1024];
            long done = 0;
            int read;
            int reported = -1;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
                done += read;
                // e.g. length 2,000,000 and done 500,000 gives 25. done is a long, so done*100
                // cannot overflow an int, and min caps the value at 100 if the server sends more
                // bytes than expected.
                int percent = length > 0 ? (int) Math.min(100, done * 100 / length) : 0;
                // Posts only when the whole percent changes, so at most 101 posts per download
                // rather than one per 16 KB buffer.
                if (percent != reported) {
                    reported = percent;
                    // Progress callbacks get the .part file, not the final one.
                    notify(data, part, percent);
                }
            }
            // Closed before the rename so every byte is in the part file; the finally block closes
            // both streams again.
            out.close();
            in.close();
            // If the rename fails, no final 100 callback is sent and the part file remains.
            if (part.renameTo(file)) {
                notify(data, file, 100);
            }
        } catch (Exception e) {
            // Any failure deletes the partial file so a later register starts over; listeners get
            // no failure callback.
            part.delete();
            Logger2.log("video cache failed: " + e);
        } finally {
            closeQuietly(out);
            closeQuietly(in);
            if (connection != null) {
                connection.disconnect();
            }
            // Cleared in every outcome so a later registration for this url can start a new
            // download.
            downloading.remove(data.url);
        }
    }

    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }

    private void notify(final VideoData data, final File file, final int percent) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (Map.Entry<CacheCallback, VideoData> entry : listeners.entrySet()) {
                    // Matching is by url, so several listeners on the same video, even with
                    // different uuids, all receive the uuid of the VideoData that started this
                    // download.
                    if (entry.getValue().url.equals(data.url)) {
                        entry.getKey().onFileReady(file, data.uuid, percent);
                    }
                }
            }
        });
    }

    public void unregisterCacheListener(CacheCallback callback) {
        listeners.remove(callback);
    }

    /** Drops the stored copy, e.g. after it failed to play. */
    public void invalidateCache(String url) {
        // Deletes only the complete file, not a .part still being written.
        cacheFile(url, null).delete();
    }

    public void clear() {
        // Deletes the files directly in the folder, including any .part files.
        File[] files = cacheDir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }
}
