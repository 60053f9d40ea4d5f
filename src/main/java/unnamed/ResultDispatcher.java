package unnamed;

import android.os.Bundle;

/**
 * Results of the app's data requests, handed to a listener by request token.
 */
public class ResultDispatcher {
    public interface Listener {
        void onResultReceived(int tokenId, Object data, Bundle meta);

        void onEventCode(int reqid, int code, Bundle meta);
    }
}
