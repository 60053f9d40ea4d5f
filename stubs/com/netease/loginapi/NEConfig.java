// Stand-in for the NetEase URS sign-in SDK's state: the id and token got at sign-in, in memory.
package com.netease.loginapi;

public class NEConfig {
    private static String id;
    private static String token;

    public static String getId() {
        return id;
    }

    public static String getToken() {
        return token;
    }

    public static void resetInitState() {
        keep(null, null);
    }

    public static void keep(String newId, String newToken) {
        id = newId;
        token = newToken;
    }
}
