// Stand-in for the payment SDK's web links page: a PageController that signs no one in.
package unnamed;

import android.app.Activity;

public class WebLinksPage extends PageController {
    public WebLinksPage(Activity activity) { super(activity, "网页"); }
}
