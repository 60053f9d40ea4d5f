// Stand-in for the payment SDK's Weibo SSO login page: a PageController that signs no one in.
package unnamed;

import android.app.Activity;

public class WeiboSsoLoginPage extends PageController {
    public WeiboSsoLoginPage(Activity activity) { super(activity, "微博登录"); }
}
