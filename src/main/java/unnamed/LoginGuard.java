/*
 * Reports whether the current account is a formal one and, for a guest on a given host, opens the
 * login screen, either plainly or for a result. Other non-formal accounts, or a null host, get
 * false with no page shown.
 */
package unnamed;

import android.app.Activity;

import com.netease.gamecenter.account.LoginActivity;

@SuppressWarnings("unused")
public class LoginGuard {

  // 返回是否正式用户，如果不是跳转到登录页面
  public static boolean checkLogin(Activity host, int from) {
    boolean result = false;

    // The from value is only logged and does not change the outcome.
    Logger2.log("check_user", "from " + from);
    if (AccountManager.isFormalAccount()) {
      result = true;
    } else {
      if (AccountManager.getCurrentUser().isGuestAccount() && host != null) {
        LoginActivity.startLoginActivity(host);
      }
    }

    return result;
  }

  // 返回是否正式用户，如果不是跳转到登录页面
  public static boolean checkLoginAndShowPage(Activity host, int from) {
    boolean result = false;

    Logger2.log("check_user", "from " + from);
    if (AccountManager.isFormalAccount()) {
      result = true;
    } else {
      if (AccountManager.getCurrentUser().isGuestAccount() && host != null) {
        LoginActivity.startLoginActivityForResult(host);
      }
    }

    return result;
  }

}
