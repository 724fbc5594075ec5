/*
 * Client-side proxy that turns each method call into a synchronous Binder transaction with the
 * communication service. Every method follows the same order: obtain two Parcels, write the
 * interface token, then write the arguments in the order the service reads them. It then transacts
 * with a fixed code, calls readException and reads the result. Both Parcels are recycled in
 * finally. ServiceConnector gets an instance through CommStub.asInterface and, when connecting,
 * calls registerCallback, getServiceVersion and setApiMode in that order.
 */
package app.ipc;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public class CommProxy implements CommInterface {

    /**
     * Every transaction goes to this binder, and asBinder hands it back to callers.
     */
    public IBinder remote;

    public CommProxy(IBinder mRemote) {
        this.remote = mRemote;
    }

    @Override
    public IBinder asBinder() {
        return this.remote;
    }

    /**
     * Sends a raw command with code 1 and returns the service's reply bytes. A null argument is
     * written as a null array, and a null reply comes back as null from createByteArray.
     */
    public byte[] sendCommand(byte[] sendCommand) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();

        byte[] response;
        try {
            _data.writeInterfaceToken("com.galvotix.gt1communication.IGT1CommunicationInterface");
            _data.writeByteArray(sendCommand);
            // Flags 0 make this a blocking call that returns only after the service has written
            // its reply.
            this.remote.transact(1, _data, _reply, 0);
            // This must come before the result is read: it consumes the reply header and rethrows
            // any exception the service reported.
            _reply.readException();
            response = _reply.createByteArray();

        } finally {
            // The finally block returns both Parcels to the pool even when transact or
            // readException throws. The reply is read into a local before recycling because a
            // recycled Parcel must not be touched.
            _reply.recycle();
            _data.recycle();
        }

        return response;
    }

    /**
     * The binder is written with writeStrongBinder so the service can call back into it with codes
     * 1 to 3, which CallbackStub dispatches. ServiceConnector passes the service's CallbackImpl
     * here.
     */
    public void registerCallback(IBinder cb) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();

        try {
            _data.writeInterfaceToken("com.galvotix.gt1communication.IGT1CommunicationInterface");
            _data.writeStrongBinder(cb);
            this.remote.transact(2, _data, _reply, 0);
            _reply.readException();

        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * Sends code 3 with no arguments; the reply carries only the exception header, so nothing is
     * returned.
     */
    public void stopPolling() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();

        try {
            _data.writeInterfaceToken("com.galvotix.gt1communication.IGT1CommunicationInterface");
            this.remote.transact(3, _data, _reply, 0);
            _reply.readException();

        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * The codes follow the service's numbering, not the method order here: this is code 5 while
     * getServiceVersion below is code 4.
     */
    public int getSequenceNumber() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();

        int result;

        try {
            _data.writeInterfaceToken("com.galvotix.gt1communication.IGT1CommunicationInterface");
            this.remote.transact(5, _data, _reply, 0);
            _reply.readException();
            result = _reply.readInt();

        } finally {
            _reply.recycle();
            _data.recycle();
        }

        return result;
    }

    /**
     * ServiceConnector compares this value with 258 (0x0102) to decide whether to call setApiMode.
     */
    public int getServiceVersion() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();

        int result;
        try {
            _data.writeInterfaceToken("com.galvotix.gt1communication.IGT1CommunicationInterface");
            this.remote.transact(4, _data, _reply, 0);
            _reply.readException();
            result = _reply.readInt();
        } finally {
            _reply.recycle();
            _data.recycle();
        }

        return result;
    }

    /**
     * ServiceConnector passes 1 and treats a reply of 0 as success, which sets the service's
     * directMode.
     */
    public int setApiMode(int useApiMode) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();

        int result;
        try {
            _data.writeInterfaceToken("com.galvotix.gt1communication.IGT1CommunicationInterface");
            _data.writeInt(useApiMode);
            this.remote.transact(8, _data, _reply, 0);
            _reply.readException();
            result = _reply.readInt();

        } finally {
            _reply.recycle();
            _data.recycle();
        }

        return result;
    }

    public int getRevision() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();

        int result;
        try {
            _data.writeInterfaceToken("com.galvotix.gt1communication.IGT1CommunicationInterface");
            this.remote.transact(7, _data, _reply, 0);
            _reply.readException();
            result = _reply.readInt();

        } finally {
            _reply.recycle();
            _data.recycle();
        }

        return result;
    }

    /**
     * The service must read the arguments in this write order: a byte, an int array, then two
     * ints.
     */
    public int setLed(byte ledIndex, int[] rgbValues, int onTime, int offTime) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();

        int result;
        try {
            _data.writeInterfaceToken("com.galvotix.gt1communication.IGT1CommunicationInterface");
            _data.writeByte(ledIndex);
            // A null rgbValues is sent as a null array rather than failing here.
            _data.writeIntArray(rgbValues);
            _data.writeInt(onTime);
            _data.writeInt(offTime);
            this.remote.transact(9, _data, _reply, 0);
            _reply.readException();
            result = _reply.readInt();

        } finally {
            _reply.recycle();
            _data.recycle();
        }

        return result;
    }

    /**
     * idleTimeout is written before pollingPeriod, and the service reads them in that order under
     * code 10.
     */
    public int setSettings(int idleTimeout, int pollingPeriod) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();

        int result;
        try {
            _data.writeInterfaceToken("com.galvotix.gt1communication.IGT1CommunicationInterface");
            _data.writeInt(idleTimeout);
            _data.writeInt(pollingPeriod);
            this.remote.transact(10, _data, _reply, 0);
            _reply.readException();
            result = _reply.readInt();

        } finally {
            _reply.recycle();
            _data.recycle();
        }

        return result;
    }

    public int reset() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();

        int result;
        try {
            _data.writeInterfaceToken("com.galvotix.gt1communication.IGT1CommunicationInterface");
            this.remote.transact(11, _data, _reply, 0);
            _reply.readException();
            result = _reply.readInt();

        } finally {
            _reply.recycle();
            _data.recycle();
        }

        return result;
    }

    public int nfcOn() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();

        int result;
        try {
            _data.writeInterfaceToken("com.galvotix.gt1communication.IGT1CommunicationInterface");
            this.remote.transact(12, _data, _reply, 0);
            _reply.readException();
            result = _reply.readInt();

        } finally {
            _reply.recycle();
            _data.recycle();
        }

        return result;
    }

    public int nfcOff() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();

        int result;
        try {
            _data.writeInterfaceToken("com.galvotix.gt1communication.IGT1CommunicationInterface");
            this.remote.transact(13, _data, _reply, 0);
            _reply.readException();
            result = _reply.readInt();

        } finally {
            _reply.recycle();
            _data.recycle();
        }

        return result;
    }

    /**
     * Same shape as sendCommand with code 14: the bytes go out as written and the reply array,
     * possibly null, comes back.
     */
    public byte[] exchangeData(byte[] sendData) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();

        byte[] response;
        try {
            _data.writeInterfaceToken("com.galvotix.gt1communication.IGT1CommunicationInterface");
            _data.writeByteArray(sendData);
            this.remote.transact(14, _data, _reply, 0);
            _reply.readException();
            response = _reply.createByteArray();
        } finally {
            _reply.recycle();
            _data.recycle();
        }

        return response;
    }

    /**
     * The delay is passed through unchanged under code 15, and the int result comes from the
     * service.
     */
    public int removeCard(int delay) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();

        int result;

        try {
            _data.writeInterfaceToken("com.galvotix.gt1communication.IGT1CommunicationInterface");
            _data.writeInt(delay);
            this.remote.transact(15, _data, _reply, 0);
            _reply.readException();
            result = _reply.readInt();

        } finally {
            _reply.recycle();
            _data.recycle();
        }

        return result;
    }
}
