// Stand-in for the payment SDK's login page: a PageController that signs no one in.
package unnamed;

import android.app.Activity;

public class LoginPage extends PageController {
    public LoginPage(Activity activity) { super(activity, "登录"); }
}
