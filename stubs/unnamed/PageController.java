// Stand-in for the payment SDK's page base (hosted by MpayApiActivity): shows the page title, signs no one in and pays nothing;
// leaving a page answers RESULT_CANCELED.
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class PageController {
    public final Activity activity;
    public String title;

    public PageController(Activity activity, String title) {
        this.activity = activity;
        this.title = title;
    }

    public boolean hasMenu() { return false; }

    public void onPreCreate(Bundle state) {}

    public void onCreate(Bundle state) {
        activity.setResult(Activity.RESULT_CANCELED);
        TextView text = new TextView(activity);
        text.setText(title);
        activity.setContentView(text, new android.view.ViewGroup.LayoutParams(-1, -2));
    }

    public View onCreateView(String name, Context context, AttributeSet attrs) { return null; }
    public void onRestoreInstanceState(Bundle state) {}
    public void onSaveInstanceState(Bundle state) {}
    public void onConfigurationChanged(Configuration config) {}
    public void onNewIntent() {}
    public void onStart() {}
    public void onResume() {}
    public void onPostResume() {}
    public void onPause() {}
    public void onStop() {}
    public void onDestroy() {}
    public void onActivityResult(int requestCode, int resultCode, Intent data) {}
    public void onFragmentCallback(int page, Bundle message) {}

    public boolean onBackPressed() {
        activity.setResult(Activity.RESULT_CANCELED);
        return false;
    }
}
