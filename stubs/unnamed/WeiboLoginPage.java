// Stand-in for the payment SDK's Weibo login page: a PageController that signs no one in.
package unnamed;

import android.app.Activity;

public class WeiboLoginPage extends PageController {
    public WeiboLoginPage(Activity activity) { super(activity, "微博登录"); }
}
