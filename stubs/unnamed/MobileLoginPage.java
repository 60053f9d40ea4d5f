// Stand-in for the payment SDK's mobile login page: a PageController that signs no one in.
package unnamed;

import android.app.Activity;

public class MobileLoginPage extends PageController {
    public MobileLoginPage(Activity activity) { super(activity, "手机登录"); }
}
