/*
 * Binds to the external decryption service and uses it to decrypt two kinds of tag payload.
 * initDecoder starts an asynchronous bind, and DecryptionServiceConnection later fills
 * decryptionService and decryptionServiceBound. The decode methods return an empty array until
 * both are set, and deInitDecoder unbinds and clears them. Calls go in this order: init, wait for
 * the connection, decode, then deInit.
 */
package app.galraria;

import app.decryption.aidl.DecryptionServiceProxy;
import app.decryption.aidl.IDecryptionService;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.RemoteException;
import android.util.Log;

import com.galvotix.access.sdk.ApplePay$TagResult;
import com.galvotix.access.sdk.GooglePay$TagResult;

public abstract class GalraRia {
    public final String TAG = GalraRia.class.getSimpleName();

    public IDecryptionService decryptionService;
    public boolean decryptionServiceBound;
    public Activity activity;
    /**
     * Created once and reused, so that unbindService gets the same object that was passed to
     * bindService.
     */
    public ServiceConnection connection;

    public GalraRia()
    {
        decryptionService = null;
        decryptionServiceBound = false;
        activity = null;
        connection = new DecryptionServiceConnection(this);
    }

    public void initDecoder(Activity activity)
    {
        if (decryptionService == null) {
            Intent i = new Intent();
            i.setComponent(new ComponentName("com.galvotix.decryption", "com.galvotix.decryption.DecryptionService"));
            this.activity = activity;
            // bindService returns false when the component cannot be bound. The failure is only
            // logged, and decryptionService stays null.
            if (!activity.bindService(i, connection, Context.BIND_AUTO_CREATE)) {
                Log.w("Binder", "Service NOT bound");
            }
        }
    }

    public void deInitDecoder()
    {
        // Unbinds only after onServiceConnected has set the flag and initDecoder has stored an
        // activity.
        if (decryptionServiceBound && activity != null) {
            activity.unbindService(connection);
            decryptionServiceBound = false;
            decryptionService = null;
        }
    }


    public byte[] decodeApple(ApplePay$TagResult result)
    {
        // An empty array is both the result when the service is not ready and the starting value.
        byte[] resultBytes = new byte[0];
        if (decryptionService == null || !decryptionServiceBound) {
            return resultBytes;
        }
        // Each candidate key gets its own transaction. Example: with three keys where the second
        // returns data, two calls are made and the third key is never sent.
        byte[][] keys = result.keyBytes;
        // Try each key until one yields a non-empty result
        for (byte[] keyBytes : keys) {
            // A remote failure on one key is logged and the next key is tried. If none succeeds,
            // the result of the last call that returned, possibly null or empty, is returned.
            try {
                resultBytes = ((DecryptionServiceProxy) decryptionService).decryptSimple(result.rawResult, result.merchantBytes, keyBytes);
                if ((resultBytes != null) && (resultBytes.length > 0)) {
                    break;
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return resultBytes;
    }

    public byte[] decodeGoogle(GooglePay$TagResult result)
    {
        byte[] resultBytes = new byte[0];
        if (decryptionService == null || !decryptionServiceBound) {
            return resultBytes;
        }
        DecryptionServiceProxy proxy = (DecryptionServiceProxy) decryptionService;
        try {
            resultBytes = proxy.decryptFull(result.terminalNonce, result.deviceNonce, result.collectorBytes, result.signature, result.rawResult,
                                            result.privateKeyData, result.negotiateEphemeralKey, result.negotiatePublicKey);
        } catch (Exception e) {
            e.printStackTrace();
            // String.valueOf turns a null message into the text "null" before it is logged.
            Log.e(TAG, String.valueOf(e.getMessage()));
        }
        // On any exception, the empty starting array is returned.
        return resultBytes;
    }

}
