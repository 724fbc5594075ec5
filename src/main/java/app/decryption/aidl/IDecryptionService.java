/*
 * Marker interface for the decryption service; callers reach the calls through
 * DecryptionServiceProxy.
 */
package app.decryption.aidl;

import android.os.IInterface;

public interface IDecryptionService extends IInterface {
}
