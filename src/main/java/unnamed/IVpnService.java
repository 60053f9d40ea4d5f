package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;

/**
 * The VPN service as a bound screen sees it (in this process).
 */
public interface IVpnService {
    int getState() throws RemoteException;

    void registerCallback(IVpnCallback callback) throws RemoteException;

    void unregisterCallback(IVpnCallback callback) throws RemoteException;

    void start(VpnProfile profile) throws RemoteException;

    void stop() throws RemoteException;

    abstract class Stub extends Binder implements IVpnService {
        public static IVpnService asInterface(IBinder binder) {
            return binder instanceof IVpnService ? (IVpnService) binder : null;
        }
    }
}
