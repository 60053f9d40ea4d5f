/*
 * Carries a returned intent, which may be null, and the request code it answers.
 */
package unnamed;

import android.content.Intent;

public class IntentResult {
    Intent intent;
    int requestCode;

    public IntentResult(Intent intent, int requestCode) {
        this.intent = intent;
        this.requestCode = requestCode;
    }
}
