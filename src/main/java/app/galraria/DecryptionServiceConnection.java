/*
 * Bind callback that writes the decryption service's state straight into the owning GalraRia. On
 * connect it stores the interface and sets the bound flag; on disconnect it clears both, so the
 * decode methods see the change at their next guard check.
 */
package app.galraria;

import app.decryption.aidl.DecryptionServiceStub;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

public class DecryptionServiceConnection implements ServiceConnection {

    public DecryptionServiceConnection(GalraRia decoder) {
        this.decoder = decoder;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        decoder.decryptionService = DecryptionServiceStub.asInterface(service);
        decoder.decryptionServiceBound = true;
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        decoder.decryptionService = null;
        decoder.decryptionServiceBound = false;
    }

    public final GalraRia decoder;
}
