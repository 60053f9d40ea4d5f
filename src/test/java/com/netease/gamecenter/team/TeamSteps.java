package com.netease.gamecenter.team;

import android.app.Activity;

import server.StubServer;
import unnamed.AccountManager;

import static org.robolectric.Shadows.shadowOf;

/** Steps the team tests share: a group of the signed-in user, the requests the server got, a finished screen's result handed back. */
final class TeamSteps {
    /** Whether the server got a request that starts with prefix and holds all the parts. */
    static boolean got(StubServer server, String prefix, String... parts) {
        synchronized (server.requests) {
            next: for (String r : server.requests) {
                if (!r.startsWith(prefix)) continue;
                for (String p : parts) if (!r.contains(p)) continue next;
                return true;
            }
        }
        return false;
    }

    /** Puts a group with the signed-in user as a member of this type (2: owner); returns the group's id. */
    static int myGroup(StubServer server, String group, int memberType) throws Exception {
        int gid = server.put("groups", group);
        server.put("members", "{\"group\":" + gid + ",\"uid\":" + AccountManager.getCurrentUserId() + ",\"member_type\":" + memberType + "}");
        return gid;
    }

    static void returnTo(Activity caller, Activity callee) {
        shadowOf(caller).receiveResult(callee.getIntent(), shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
    }
}
