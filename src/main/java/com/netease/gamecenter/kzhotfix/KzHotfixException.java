/*
 * Checked exception whose message is the reason string given.
 */
package com.netease.gamecenter.kzhotfix;

public class KzHotfixException extends Exception{

    public KzHotfixException(String reason) {
        super(reason);
    }
}
