// Stand-in for the payment SDK's URS (NetEase account) login page: a PageController that signs no one in.
package unnamed;

import android.app.Activity;

public class UrsLoginPage extends PageController {
    public UrsLoginPage(Activity activity) { super(activity, "网易帐号登录"); }
}
