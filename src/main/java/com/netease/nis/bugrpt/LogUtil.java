/*
 * Stores crash reports as one file per report in a directory and uploads them later in the
 * background. writeCrashLog saves text under a timestamped name, and checkCrashLog starts a
 * CheckLogThread. That thread reads and deletes each file, posts its text through CrashHandler,
 * and writes it back as a new file when a post fails. Reads and writes share one ReentrantLock
 * owned by the instance, and the thread, being an inner class, locks on the instance that started
 * it.
 */
package com.netease.nis.bugrpt;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.concurrent.locks.ReentrantLock;

import unnamed.CrashHandler;

/**
 * <p/>
 * LogUtil
 * <p/>
 * Log 文件操作类
 */

public class LogUtil {

    public class CheckLogThread extends Thread implements Runnable {

        private static final int MAX_LOG_SIZE = (100 * 1024); // 单个日志大小不超过100K
        private static final int MAX_SEND_COUNT = 10; // 一次发送数量上限
        private String logDir = "";

        public CheckLogThread(String dir) {
            super();
            logDir = dir;
        }

        /**
         * Walks the files in listFiles order. Text of MAX_LOG_SIZE (102400) characters or more is
         * dropped; shorter text is posted, and the run ends after MAX_SEND_COUNT successes. The
         * first failed post saves the text again under a new name and stops, so the remaining
         * files wait for the next checkCrashLog.
         */
        @Override
        public void run() {
            // 日志文件遍历发送
            int sentCount = 0;
            File crashDir = new File(logDir);
            File[] names = crashDir.listFiles();
            if (names != null && names.length > 0) {
                for (File file : names) {
                    if (file.isFile()) {
                        String path = file.getAbsolutePath();
                        // readAndDeleteLog removes the file as it reads, so after a failed post
                        // the text survives only through the writeCrashLog call below.
                        String result = readAndDeleteLog(path);
                        if (result.length() < MAX_LOG_SIZE) {
                            if (!CrashHandler.getInstance().sendPostReq(result)) {
                                Log.d("bugrpt", "CheckLogThread send failed");
                                writeCrashLog(result, logDir);
                                return;
                            } else {
                                sentCount++;
                                file.delete();
                                if (sentCount >= MAX_SEND_COUNT) {
                                    return;
                                }
                            }
                        } else {
                            file.delete();
                        }
                    }
                }
            }
        }
    }

    private static LogUtil instance;
    private ReentrantLock lock = new ReentrantLock();;

    private LogUtil() {
    }

    private static boolean fileExists(String filename) {
        if (filename != null) {
            File file = new File(filename);
            if (file.exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns "" when the path does not exist. Each line is ended again with "\n", so a file
     * holding "a" with no trailing newline returns "a\n". On an IOException the lines read so far
     * are returned and the file is kept.
     */
    final String readAndDeleteLog(String path) {
        if (!fileExists(path)) {
            return "";
        }
        BufferedReader bis = null;
        String cache = null;
        StringBuffer orderly = new StringBuffer();
        try {
            lock.lock();
            bis = new BufferedReader(new FileReader(path));
            while ((cache = bis.readLine()) != null) {
                orderly.append(cache + "\n");
            }
            new File(path).delete();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        } finally {
            lock.unlock();
            try {
                if (bis != null)
                    bis.close();
            } catch (IOException e) {
            }
        }
        return orderly.toString();
    }

    public static LogUtil getInstance() {
        if (instance == null) {
            instance = new LogUtil();
        }
        return instance;
    }

    /**
     * Returns true as soon as any reported network is CONNECTED; any exception, such as one from a
     * null context, yields false.
     */
    public static boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(context.CONNECTIVITY_SERVICE);
            NetworkInfo []networkinfo = cm.getAllNetworkInfo();
            if (networkinfo != null)
            {
                for (int i = 0; i < networkinfo.length; i++) {
                    if (networkinfo[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
        }

        return false;
    }

    public void checkCrashLog(String logDir) {
        // Does nothing when logDir is null or doesn't exist.
        if (fileExists(logDir)) {
            // 开启线程来做Log 的网络请求处理，防止ANR
            new CheckLogThread(logDir).start();
        }
    }

    /**
     * Creates only the last directory level if needed. The file name is "log" plus the current
     * milliseconds, so two calls in the same millisecond share one path, and the later write
     * replaces the earlier one because the writer does not append. A null logDir writes nothing.
     */
    public void writeCrashLog(String log, String logDir) {
        if (logDir != null) {
            File de = new File(logDir);
            if (!de.exists()) {
                de.mkdir();
            }
            long now = System.currentTimeMillis();
            String path = logDir + File.separator + "log" + Long.valueOf(now).toString();
            try {
                lock.lock();
                File file = new File(path);
                if (!file.exists()) {
                    file.createNewFile();
                }
                BufferedWriter output = new BufferedWriter(new FileWriter(file, false));
                try {
                    output.write(log);
                    output.newLine();
                    output.flush();
                } finally {
                    output.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                lock.unlock();
            }
        }
    }
}
