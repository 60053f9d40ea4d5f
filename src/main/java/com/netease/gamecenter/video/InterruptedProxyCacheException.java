/*
 * ProxyCacheException subtype that adds nothing but three constructors forwarding to the parent,
 * giving catchers a distinct type to tell this failure apart.
 */
package com.netease.gamecenter.video;

public class InterruptedProxyCacheException extends ProxyCacheException {

    public InterruptedProxyCacheException(String detailMessage) {
        super(detailMessage);
    }

    public InterruptedProxyCacheException(String message, Throwable cause) {
        super(message, cause);
    }

    public InterruptedProxyCacheException(Throwable cause) {
        super(cause);
    }
}
