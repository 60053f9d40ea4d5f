// Stand-in for the payment SDK's URS register page: a PageController that signs no one in.
package unnamed;

import android.app.Activity;

public class UrsRegisterPage extends PageController {
    public UrsRegisterPage(Activity activity) { super(activity, "注册网易帐号"); }
}
