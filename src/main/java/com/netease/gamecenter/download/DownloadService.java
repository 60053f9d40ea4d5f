/*
 * Keeps one static database and a set of row ids being transferred, both shared by every caller.
 * getDatabase opens the store once and registers the connectivity receiver along with it.
 * checkDownloads reads the queue and hands each new id to the cached thread pool, where transfer
 * claims the row, fetches the file and writes its progress. Status and progress writes made during
 * a transfer are guarded by status = 2, so a pause, a reset to pending or a deleted row stops the
 * worker at its next write.
 */
package com.netease.gamecenter.download;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.IBinder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the downloads kept in downloads.db: every pending or running row whose network is allowed gets a
 * transfer thread; rows on a network no longer allowed go back to pending. Statuses are those of the
 * platform's download manager: 1 pending, 2 running, 4 paused, 8 successful, 16 failed (reason holds
 * the HTTP status or a 100x error code). Once the store is open, each connectivity change checks the queue again,
 * so a row waiting for Wi-Fi starts when Wi-Fi returns.
 */
public class DownloadService extends Service {

    /**
     * Opened once by getDatabase and shared by the service, the receiver and every worker thread.
     */
    private static SQLiteDatabase db;
    /**
     * Ids with a worker queued or running, guarded by their own lock and removed in each worker's
     * finally block, so a row has at most one transfer at a time.
     */
    private static final Set<Long> running = new HashSet<>();
    private static final ExecutorService pool = Executors.newCachedThreadPool();

    /**
     * Synchronized so that concurrent first calls open the database and register the receiver only
     * once.
     */
    public static synchronized SQLiteDatabase getDatabase(Context context) {
        if (db == null) {
            db = new SQLiteOpenHelper(context.getApplicationContext(), "downloads.db", null, 1) {
                @Override
                public void onCreate(SQLiteDatabase d) {
                    d.execSQL("CREATE TABLE downloads (_id INTEGER PRIMARY KEY AUTOINCREMENT, uri TEXT, dest TEXT,"
                            + " local_uri TEXT, headers TEXT, network_types INTEGER, visible INTEGER, priority INTEGER,"
                            + " status INTEGER, reason INTEGER, error_info TEXT, bytes_so_far INTEGER, total_size INTEGER)");
                }

                @Override
                public void onUpgrade(SQLiteDatabase d, int oldVersion, int newVersion) {
                }
            }.getWritableDatabase();
            // Registered only when the store is first opened and never unregistered here; each
            // connectivity broadcast runs checkDownloads again.
            context.getApplicationContext().registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context c, Intent intent) {
                    checkDownloads(c);
                }
            }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
        return db;
    }

    /**
     * Starts what may run now and sends rows whose network is not allowed back to pending.
     */
    public static void checkDownloads(Context context) {
        SQLiteDatabase d = getDatabase(context);
        // Only pending (1) and running (2) rows are read, highest priority first and then lowest
        // id, so higher-priority rows reach the pool first.
        Cursor cur = d.rawQuery("SELECT _id, network_types, status FROM downloads WHERE status IN (1, 2)"
                + " ORDER BY priority DESC, _id", null);
        try {
            while (cur.moveToNext()) {
                long id = cur.getLong(0);
                if (!Helpers.isNetworkAllowed(cur.getInt(1))) {
                    // A running row on a network that is not allowed goes back to pending; its
                    // worker sees the status leave 2 at its next progress write and stops, and the
                    // partial file stays for a later Range request.
                    if (cur.getInt(2) == 2) {
                        setStatus(d, id, 1, 0, null);
                    }
                    continue;
                }
                synchronized (running) {
                    // add returns false when the id already has a worker, so repeated checks never
                    // start a second transfer.
                    if (running.add(id)) {
                        pool.execute(() -> transfer(d, id));
                    }
                }
            }
        } finally {
            cur.close();
        }
    }

    private static void setStatus(SQLiteDatabase d, long id, int status, int reason, String info) {
        ContentValues cv = new ContentValues();
        cv.put("status", status);
        cv.put("reason", reason);
        cv.put("error_info", info);
        // Changes only a running row, so a row that was paused, finished or removed in the
        // meantime keeps its state.
        d.update("downloads", cv, "_id = ? AND status = 2", new String[]{String.valueOf(id)});
    }

    /**
     * -1 when the row is gone, else its status.
     */
    private static int statusOf(SQLiteDatabase d, long id) {
        Cursor cur = d.rawQuery("SELECT status FROM downloads WHERE _id = ?", new String[]{String.valueOf(id)});
        try {
            return cur.moveToFirst() ? cur.getInt(0) : -1;
        } finally {
            cur.close();
        }
    }

    /**
     * Fetches one row's file, continuing a partial file with a Range request. It stops as soon as the
     * row leaves the running state (paused, sent back to pending, removed: then the file goes too).
     */
    private static void transfer(SQLiteDatabase d, long id) {
        String[] arg = {String.valueOf(id)};
        File file = null;
        try {
            Cursor cur = d.rawQuery("SELECT uri, dest, local_uri, headers FROM downloads WHERE _id = ?", arg);
            String url, dest, localUri, headers;
            try {
                if (!cur.moveToFirst()) {
                    return;
                }
                url = cur.getString(0);
                dest = cur.getString(1);
                localUri = cur.getString(2);
                headers = cur.getString(3);
            } finally {
                cur.close();
            }
            // A row that already has a local_uri continues the same file; otherwise a new file is
            // chosen, numbered when the name is taken.
            file = localUri != null ? new File(Uri.parse(localUri).getPath()) : Helpers.chooseFile(dest, url);
            file.getParentFile().mkdirs();
            ContentValues cv = new ContentValues();
            cv.put("status", 2);
            cv.put("local_uri", Uri.fromFile(file).toString());
            // Claims the row: if it was paused or deleted since checkDownloads read it, nothing is
            // updated and the worker stops.
            if (d.update("downloads", cv, "_id = ? AND status IN (1, 2)", arg) == 0) {
                return;
            }
            // Bytes already on disk; for example, a 5000-byte partial file asks for bytes=5000-.
            long have = file.exists() ? file.length() : 0;
            HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
            con.setConnectTimeout(20000);
            con.setReadTimeout(20000);
            if (headers != null) {
                // Each header is one "Name:value" line split at its first colon; lines without a
                // colon, or starting with one, are skipped.
                for (String line : headers.split("\n")) {
                    int i = line.indexOf(':');
                    if (i > 0) {
                        con.setRequestProperty(line.substring(0, i), line.substring(i + 1));
                    }
                }
            }
            if (have > 0) {
                con.setRequestProperty("Range", "bytes=" + have + "-");
            }
            int code = con.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                setStatus(d, id, 16, code, con.getResponseMessage());
                con.disconnect();
                return;
            }
            // A plain 200 means the server ignored the Range, so the file is rewritten from the
            // start instead of appended to.
            if (code == HttpURLConnection.HTTP_OK) {
                have = 0;
            }
            long length = con.getContentLengthLong();
            // For example, 5000 bytes held and a 206 of 3000 bytes gives a total of 8000; an
            // unknown length (-1) stores 0 until the end.
            long total = length < 0 ? 0 : have + length;
            // Only the bytes still to come are checked against free space; an unknown length (-1)
            // never fails this test.
            if (length > Helpers.getAvailableBytes(file.getParentFile())) {
                setStatus(d, id, 16, 1006, "insufficient space");
                con.disconnect();
                return;
            }
            cv.clear();
            cv.put("total_size", total);
            cv.put("bytes_so_far", have);
            d.update("downloads", cv, "_id = ?", arg);
            try (InputStream in = con.getInputStream(); OutputStream out = new FileOutputStream(file, have > 0)) {
                byte[] buf = new byte[16384];
                long lastCheck = 0;
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                    have += n;
                    long now = System.currentTimeMillis();
                    // Progress is written at most every 100 ms; a write that matches no running
                    // row means the row was paused, reset or removed, and the worker returns.
                    if (now - lastCheck >= 100) {
                        lastCheck = now;
                        cv.clear();
                        cv.put("bytes_so_far", have);
                        if (d.update("downloads", cv, "_id = ? AND status = 2", arg) == 0) {
                            return;
                        }
                    }
                }
            }
            cv.clear();
            cv.put("bytes_so_far", have);
            // When the length was unknown, the size becomes the number of bytes actually received.
            cv.put("total_size", total > 0 ? total : have);
            cv.put("status", 8);
            d.update("downloads", cv, "_id = ? AND status = 2", arg);
        } catch (IOException e) {
            // 1001 when the target directory cannot be written, 1004 for other I/O errors; only a
            // row that is still running is marked failed.
            setStatus(d, id, 16, file != null && !file.getParentFile().canWrite() ? 1001 : 1004, e.toString());
        } finally {
            synchronized (running) {
                running.remove(id);
            }
            // A row deleted during the transfer leaves no file behind; any other state keeps the
            // file.
            if (file != null && statusOf(d, id) == -1) {
                file.delete();
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        checkDownloads(this);
        // START_STICKY asks the system to restart the service after it is killed, which runs the
        // queue check again.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
