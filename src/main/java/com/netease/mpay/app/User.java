/*
 * Plain holder for an account: device id, uid, token, an integer type code and a guest uid, all
 * public and set once by the constructor.
 */
package com.netease.mpay.app;

public class User {
    public String uid;
    public String devId;
    public String token;
    public int type;
    public String originGuestUid;
    
    /**
     * devId comes before uid here, unlike the field order; both are strings, so swapped arguments
     * still compile.
     */
    public User(String devId, 
         String uid, 
         String token,
         int type,
         String originGuestUid) {
        super();
        this.uid = uid;
        this.devId = devId;
        this.token = token;
        this.type = type;
        this.originGuestUid = originGuestUid;
    }
}
