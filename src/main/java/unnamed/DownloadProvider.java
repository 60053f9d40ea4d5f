package unnamed;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.netease.gamecenter.AppContext;
import com.netease.gamecenter.download.DownloadService;

/**
 * The app's side of the download store: it enqueues, queries, pauses, resumes and removes the rows
 * that DownloadService transfers. Query columns follow the platform's download manager (status, reason,
 * bytes_so_far, total_size, local_uri, uri) plus error_info.
 */
public class DownloadProvider {

    public static class RequestBuilder {
        final ContentValues values = new ContentValues();
        private final StringBuilder headers = new StringBuilder();

        public RequestBuilder(Uri uri) {
            values.put("uri", uri.toString());
            values.put("network_types", 3);
            values.put("visible", 1);
            values.put("priority", 0);
        }

        public RequestBuilder addRequestHeader(String header, String value) {
            headers.append(header).append(':').append(value).append('\n');
            values.put("headers", headers.toString());
            return this;
        }

        /**
         * A uri ending in "/" names the directory; the file is named after the url.
         */
        public RequestBuilder setDestinationUri(Uri uri) {
            values.put("dest", uri.getPath() + (uri.toString().endsWith("/") && !uri.getPath().endsWith("/") ? "/" : ""));
            return this;
        }

        public RequestBuilder setVisibleInDownloadsUi(boolean visible) {
            values.put("visible", visible ? 1 : 0);
            return this;
        }

        /**
         * Bits: 1 mobile, 2 Wi-Fi.
         */
        public RequestBuilder setNetworkTypes(int types) {
            values.put("network_types", types);
            return this;
        }

        public RequestBuilder setPriority(int priority) {
            values.put("priority", priority);
            return this;
        }
    }

    public static class QueryBuilder {
        long[] ids = {};

        public QueryBuilder addId(long id) {
            ids = java.util.Arrays.copyOf(ids, ids.length + 1);
            ids[ids.length - 1] = id;
            return this;
        }
    }

    private final SQLiteDatabase db;

    public DownloadProvider(ContentResolver resolver, String packageName) {
        db = DownloadService.getDatabase(AppContext.getInstance());
    }

    public long enqueue(RequestBuilder request) {
        ContentValues cv = new ContentValues(request.values);
        cv.put("status", 1);
        cv.put("bytes_so_far", 0);
        cv.put("total_size", 0);
        long id = db.insert("downloads", null, cv);
        DownloadService.checkDownloads(AppContext.getInstance());
        return id;
    }

    public Cursor query(QueryBuilder query) {
        return db.rawQuery("SELECT _id, uri, local_uri, status, reason, error_info, bytes_so_far, total_size"
                + " FROM downloads WHERE " + in(query.ids), args(query.ids));
    }

    /**
     * Sets a column of the rows, e.g. their network types; the service then re-checks what may run.
     */
    public void update(String column, int value, long... ids) {
        ContentValues cv = new ContentValues();
        cv.put(column, value);
        db.update("downloads", cv, in(ids), args(ids));
        DownloadService.checkDownloads(AppContext.getInstance());
    }

    /**
     * Pending and running rows become paused; their transfers stop and keep the partial file.
     */
    public void stopDownloads(long... ids) {
        setStatus(4, "1, 2", ids);
    }

    /**
     * Paused and failed rows go back to pending and continue where their file ends.
     */
    public void resumeDownloads(long... ids) {
        setStatus(1, "4, 16", ids);
        DownloadService.checkDownloads(AppContext.getInstance());
    }

    /**
     * Deletes the rows and their files.
     */
    public void removeDownloads(long... ids) {
        Cursor cur = db.rawQuery("SELECT local_uri FROM downloads WHERE " + in(ids), args(ids));
        while (cur.moveToNext()) {
            if (cur.getString(0) != null) {
                FileUtils2.deleteFileByUri(cur.getString(0));
            }
        }
        cur.close();
        db.delete("downloads", in(ids), args(ids));
    }

    private void setStatus(int status, String from, long... ids) {
        ContentValues cv = new ContentValues();
        cv.put("status", status);
        cv.put("reason", 0);
        db.update("downloads", cv, in(ids) + " AND status IN (" + from + ")", args(ids));
    }

    private static String in(long[] ids) {
        StringBuilder sb = new StringBuilder("_id IN (");
        for (int i = 0; i < ids.length; i++) {
            sb.append(i == 0 ? "?" : ",?");
        }
        return sb.append(')').toString();
    }

    private static String[] args(long[] ids) {
        String[] args = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            args[i] = String.valueOf(ids[i]);
        }
        return args;
    }
}
