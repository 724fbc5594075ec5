/*
 * Turns a raw binder into an IDecryptionService: a null binder yields null, a local object
 * registered under the descriptor is returned as it is, and anything else is wrapped in a new
 * DecryptionServiceProxy.
 */
package app.decryption.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public abstract class DecryptionServiceStub extends Binder implements IDecryptionService {

    public static IDecryptionService asInterface(IBinder obj) {
        if (obj == null)
            return null;
        IInterface iface = obj.queryLocalInterface("com.galvotix.decryption.IDecryptionServiceInterface");
        if ((iface != null) && (iface instanceof IDecryptionService))
            return (IDecryptionService) iface;

        return new DecryptionServiceProxy(obj);
    }
}
