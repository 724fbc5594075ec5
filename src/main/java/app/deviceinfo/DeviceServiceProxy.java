/*
 * Client-side binder proxy for the device service. Every getter writes only the interface token,
 * sends a blocking transaction under its own fixed code, rethrows any remote exception through
 * readException, and reads one string from the reply. The parcels are recycled in finally blocks
 * on success and on failure. The binder is the only state, so the getters can be called in any
 * order.
 */
package app.deviceinfo;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public class DeviceServiceProxy implements IDeviceService {

    public IBinder binder = null;

    public DeviceServiceProxy(IBinder binder) {
        this.binder = binder;
    }

    @Override
    public IBinder asBinder() {
        return binder;
    }

    public String getDeviceName() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        String _result;
        try {
            // This token matches the DESCRIPTOR that DeviceServiceStub passes to
            // queryLocalInterface.
            _data.writeInterfaceToken("device.common.IDeviceService");
            // Each getter uses a distinct code (1, 4, 5, 7, 9, 10, 19), which must match the
            // numbering on the service side.
            binder.transact(4, _data, _reply, 0);
            _reply.readException();
            // readString returns null when the service wrote a null string, and that null is
            // passed back unchanged.
            _result = _reply.readString();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    public String getBuildInfo() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        String _result;
        try {
            _data.writeInterfaceToken("device.common.IDeviceService");
            binder.transact(1, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readString();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    public String getVersion() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        String _result;
        try {
            _data.writeInterfaceToken("device.common.IDeviceService");
            binder.transact(7, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readString();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    public String getHardwareId() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        String _result;
        try {
            _data.writeInterfaceToken("device.common.IDeviceService");
            // DeviceInfo tests the string returned here against prefixes such as "XT3-" and
            // "XT2-S".
            binder.transact(10, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readString();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    public String getDeviceId() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        String _result;
        try {
            _data.writeInterfaceToken("device.common.IDeviceService");
            // Code 19 is the highest in use; like the others, it sends no arguments after the
            // token.
            binder.transact(19, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readString();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    public String getSecureId() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        String _result;
        try {
            _data.writeInterfaceToken("device.common.IDeviceService");
            binder.transact(5, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readString();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    public String getRegion() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        String _result;
        try {
            _data.writeInterfaceToken("device.common.IDeviceService");
            binder.transact(9, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readString();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }
}
