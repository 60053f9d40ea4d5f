/*
 * Loads a native library by short name through System.loadLibrary.
 */
package com.netease.media.internal.util;

public class LibraryLoader {
    public static void loadLibrary(String name) {
        System.loadLibrary(name);
    }
}
