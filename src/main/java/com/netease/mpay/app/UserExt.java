/*
 * Adds a display name to User, passing the other five arguments to User's constructor in the same
 * order.
 */
package com.netease.mpay.app;

public class UserExt extends User {
    
    public String displayName;
    
    public UserExt(String devId,
            String uid, 
            String token, 
            int type, 
            String originGuestUid,
            String displayName) {
        super(devId, uid, token, type, originGuestUid);
        this.displayName = displayName;
    }
}
