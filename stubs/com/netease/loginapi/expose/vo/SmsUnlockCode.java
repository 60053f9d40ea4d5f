// Stand-in for the NetEase URS sign-in SDK: the unlock SMS asked for after too many code requests (the stand-in never asks).
package com.netease.loginapi.expose.vo;

public class SmsUnlockCode {
    private String number;
    private String unlockCode;

    public String getNumber() {
        return number;
    }

    public String getUnlockCode() {
        return unlockCode;
    }
}
