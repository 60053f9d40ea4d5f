/*
 * Static shortcuts over AccountManager's current-user calls, plus one shared instance whose
 * methods read the account name and sign-in kind from the current user, and a call that opens the
 * login screen.
 */
package unnamed;

import android.app.Activity;

import com.netease.gamecenter.account.LoginActivity;
import com.netease.gamecenter.data.User;

/**
 * The signed-in user, as AccountManager keeps it; the instance answers for that user's account.
 */
public class LoginManager extends AccountManager {
    /**
     * Built when the class loads, so getInstance never returns null.
     */
    private static final LoginManager instance = new LoginManager();

    public static LoginManager getInstance() {
        return instance;
    }

    public static User getUser() {
        return getCurrentUser();
    }

    public static User getUserInfo() {
        return getCurrentUser();
    }

    public static int getUserId() {
        return getCurrentUserId();
    }

    public static void setUser(User user) {
        setCurrentUser(user);
    }

    public static boolean isSelf(User user) {
        return isCurrentUser(user);
    }

    /**
     * Reads the user afresh on every call; if getCurrentUser returns null, this and the three
     * account checks below throw NullPointerException.
     */
    public String getAccount() {
        return getCurrentUser().getAccount();
    }

    public boolean isWeixinAccount() {
        return getCurrentUser().isWeixinAccount();
    }

    public boolean isWeiboAccount() {
        return getCurrentUser().isWeiboAccount();
    }

    public boolean isQQAccount() {
        return getCurrentUser().isQQAccount();
    }

    public void login(Activity activity) {
        LoginActivity.startLoginActivity(activity);
    }
}
