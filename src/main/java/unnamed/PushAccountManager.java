package unnamed;

import com.netease.gamecenter.AppContext;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.HashMap;
import java.util.Map;

/**
 * Lazily created singleton. notifyIds is static and shared by all callers.
 */
public class PushAccountManager {

    private static PushAccountManager instance = null;

    private static Map<Integer,Integer> notifyIds = new HashMap<>();

    public static PushAccountManager getInstance(){
        if(instance == null){
            instance = new PushAccountManager();
        }
        return instance;
    }

    public void putMapping(int notifyId, int messageId){
        // Keyed by message id with the notify id as value. A repeated message id replaces the
        // earlier notify id.
        notifyIds.put(messageId, notifyId);
    }

    /** Clears the push notification that announced this message, if one is shown. */
    public void clearUnread(int messageId){
        Integer notifyId = notifyIds.remove(messageId);
        if(notifyId != null){
            MiPushClient.clearNotification(AppContext.getInstance(), notifyId);
        }
    }

    public void setAccount(String account){
        // Registers the account with MiPush using the application context.
        MiPushClient.setUserAccount(AppContext.getInstance(), account, null);
    }

    public void unsetAccount(String account){
        MiPushClient.unsetUserAccount(AppContext.getInstance(), account, null);
    }
}
