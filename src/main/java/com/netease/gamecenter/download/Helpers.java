package com.netease.gamecenter.download;

import java.io.File;

import unnamed.DownloadManager;
import unnamed.IpUtil;

/**
 * Small helpers of the download engine: free space, the file a download lands in, the network it may use.
 */
public class Helpers {

    /**
     * Free bytes on the volume of the path; a path not created yet is measured at its nearest existing parent.
     */
    public static long getAvailableBytes(File root) {
        while (root != null && !root.exists()) {
            root = root.getParentFile();
        }
        return root == null ? 0 : root.getUsableSpace();
    }

    /**
     * A destination ending in "/" is a directory: the file takes the url's last path segment, numbered
     * ("name-1.apk") while that name is taken.
     */
    static File chooseFile(String dest, String url) {
        if (!dest.endsWith("/")) {
            return new File(dest);
        }
        String name = android.net.Uri.parse(url).getLastPathSegment();
        if (name == null || name.isEmpty()) {
            name = "download";
        }
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name, ext = dot > 0 ? name.substring(dot) : "";
        File file = new File(dest, name);
        for (int i = 1; file.exists(); i++) {
            file = new File(dest, base + "-" + i + ext);
        }
        return file;
    }

    /**
     * Whether a download with these network types may run now: 1 mobile, 2 Wi-Fi, and-ed with the
     * download mode the user chose (2 Wi-Fi only, 3 any).
     */
    static boolean isNetworkAllowed(int networkTypes) {
        int current = IpUtil.isWifi() ? 2 : IpUtil.isMobile() ? 1 : 0;
        return (networkTypes & current & DownloadManager.getInstance().getNetworkMode()) != 0;
    }
}
