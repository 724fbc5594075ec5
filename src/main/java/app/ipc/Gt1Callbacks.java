/*
 * Marker Binder interface for service callbacks, implemented by CallbackStub.
 */
package app.ipc;

import android.os.IInterface;

public interface Gt1Callbacks extends IInterface {
}
