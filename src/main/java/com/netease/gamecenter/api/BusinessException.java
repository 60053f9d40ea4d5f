/*
 * Unchecked exception carrying an integer code alongside its message.
 */
package com.netease.gamecenter.api;

public class BusinessException extends RuntimeException{

    private int code;
    public BusinessException(int code, String message) {
        super(message);
        this.code = code;
    }

}
