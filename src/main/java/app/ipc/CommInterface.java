/*
 * Marker Binder interface for the communication service, implemented by CommProxy and returned by
 * CommStub.asInterface.
 */
package app.ipc;

import android.os.IInterface;

public interface CommInterface extends IInterface {
}
