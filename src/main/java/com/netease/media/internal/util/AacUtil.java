/*
 * Loads the "ne_audio" native library once at class load, then exposes two native static AAC
 * routines.
 */
package com.netease.media.internal.util;

/**
 * 解码工具类， 主要用来获取aac解码音频信息
 *
 */
public class AacUtil {
    static {
        LibraryLoader.loadLibrary("ne_audio");
    }

    public native static int GetSampleRate(String input);
    public native static int ToWav(String input, String output);
}
