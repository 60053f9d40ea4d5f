package unnamed;

/**
 * Names the signed-in user in the analytics log.
 */
public class AnalyticsIdentity {
    public static void setUserId(String userId) {
        LogManager.logPlain("analytics user id %s", userId);
    }

    public static void setUserName(String userName) {
        LogManager.logPlain("analytics user name %s", userName);
    }
}
