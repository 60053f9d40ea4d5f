// Stand-in for the payment SDK's action-bar back listener: the page handles back first, else the page closes.
package unnamed;

import android.view.View;

public class BackClickListener implements View.OnClickListener {
    private final PageController page;

    public BackClickListener(PageController page) { this.page = page; }

    @Override
    public void onClick(View v) {
        if (!page.onBackPressed()) page.activity.finish();
    }
}
