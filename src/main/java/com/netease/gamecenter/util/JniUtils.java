/*
 * Loads the native library "ypw" on first use of the class and exposes two native methods that
 * return key strings for a given context object.
 */
package com.netease.gamecenter.util;

public class JniUtils {
    static {
        System.loadLibrary("ypw");
    }

    public static native String getURSServerPubKey(Object context);

    public static native String getURSClientPriKey(Object context);
}
