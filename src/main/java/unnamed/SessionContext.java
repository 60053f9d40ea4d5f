/*
 * Holds the activity, session id, session type and message callback for one session in final
 * fields, so each reference is fixed once the constructor assigns it.
 */
package unnamed;

import android.app.Activity;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

public class SessionContext {

    public final Activity activity;

    public final String sessionId;

    public final SessionTypeEnum sessionType;

    public final MessageHandler callback;

    public SessionContext(Activity activity, String sessionId, SessionTypeEnum sessionType, MessageHandler callback) {
        this.activity = activity;
        this.sessionId = sessionId;
        this.sessionType = sessionType;
        this.callback = callback;
    }
}
