/*
 * Receives calls from the remote communication service over Binder and turns them into callback
 * method calls. For codes 1 to 3, onTransact checks the caller's interface token and reads one
 * argument. It then calls tagDiscovered, usbConnected or heartbeat on the CallbackImpl subclass
 * and writes a success header. Any other code goes to Binder's default handling.
 */
package app.ipc;

import app.nfc.CallbackImpl;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class CallbackStub extends Binder implements Gt1Callbacks {
    public CallbackStub() {
        // Registering this object under the descriptor lets queryLocalInterface in the same
        // process return it directly instead of a proxy.
        this.attachInterface(this, "com.galvotix.gt1communication.IGT1Callbacks");
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        boolean result;
        switch (code) {
            case INTERFACE_TRANSACTION: {
                // This reply lets the calling side check which interface descriptor this binder
                // serves.
                reply.writeString("com.galvotix.gt1communication.IGT1Callbacks");
                result = true;
                break;
            }
            case 1: {
                // enforceInterface reads the token that the caller wrote first; a mismatch throws
                // before any argument is read.
                data.enforceInterface("com.galvotix.gt1communication.IGT1Callbacks");
                byte[] _arg0 = data.createByteArray();
                ((CallbackImpl)this)
                        .tagDiscovered(_arg0);
                // This writes the header that the caller's readException consumes; without it the
                // caller would misread the reply.
                reply.writeNoException();
                result = true;
                break;
            }
            case 2: {
                data.enforceInterface("com.galvotix.gt1communication.IGT1Callbacks");
                // The boolean travels as an int, and any nonzero value counts as true: 1 or 2
                // gives true, 0 gives false.
                boolean _arg0 = (0 != data.readInt());
                ((CallbackImpl)this)
                        .usbConnected(_arg0);
                reply.writeNoException();
                result = true;
                break;
            }
            case 3: {
                data.enforceInterface("com.galvotix.gt1communication.IGT1Callbacks");
                byte[] _arg0 = data.createByteArray();
                ((CallbackImpl)this)
                        .heartbeat(_arg0);
                reply.writeNoException();
                result = true;
                break;
            }
            default:
                result = super.onTransact(code, data, reply, flags);
        }
        return result;
    }
}
