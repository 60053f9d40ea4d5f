package unnamed;

import android.os.Binder;
import android.os.RemoteException;

/**
 * What the VPN service reports to a bound screen: a state (1 connecting, 2 on, 3 closing, 4 off)
 * and, when it failed, the reason.
 */
public interface IVpnCallback {
    void onStateChanged(int state, String message) throws RemoteException;

    abstract class Stub extends Binder implements IVpnCallback {
    }
}
