// Stand-in for the payment SDK's kept-account login page: a PageController that signs no one in.
package unnamed;

import android.app.Activity;

public class KeptLoginPage extends PageController {
    public KeptLoginPage(Activity activity) { super(activity, "选择帐号"); }
}
