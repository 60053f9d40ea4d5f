/*
 * Pairs an intent with the request code its result must carry to be matched.
 */
package unnamed;

import android.content.Intent;

public class IntentRequest {
    public Intent intent;
    public int requestCode;

    public IntentRequest(Intent intent, int requestCode) {
        this.intent = intent;
        this.requestCode = requestCode;
    }
}
