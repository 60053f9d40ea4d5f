/*
 * Checked exception for failures in the caching proxy; one constructor also keeps the
 * CacheManager.VideoData being handled in the public mVideoData field, which stays null for the
 * others.
 */
package com.netease.gamecenter.video;

import unnamed.CacheManager;

/**
 * Thrown when error occurs while proxy work.
 */
public class ProxyCacheException extends Exception {

    public CacheManager.VideoData mVideoData;

    public ProxyCacheException(String message) {
        super(message);
    }

    public ProxyCacheException(String message, Throwable cause) {
        super(message, cause);
    }

    public ProxyCacheException(Throwable cause) {
        super(cause);
    }

    public ProxyCacheException(String message, Throwable cause, CacheManager.VideoData data) {
        super(message, cause);
        mVideoData = data;
    }
}
