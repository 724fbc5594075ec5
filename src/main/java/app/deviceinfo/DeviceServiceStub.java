/*
 * Converts a binder into an IDeviceService: a null binder yields null, an in-process object
 * registered under DESCRIPTOR is returned as it is, and a remote binder is wrapped in a new
 * DeviceServiceProxy.
 */
package app.deviceinfo;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public abstract class DeviceServiceStub extends Binder implements IDeviceService {

    /**
     * Must equal the token that DeviceServiceProxy writes in each transaction.
     */
    private static final String DESCRIPTOR = "device.common.IDeviceService";

    public static IDeviceService asInterface(IBinder obj) {
        if (obj == null) {
            return null;
        }
        IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
        if (iface != null && iface instanceof IDeviceService) {
            return (IDeviceService) iface;
        }
        return new DeviceServiceProxy(obj);
    }
}
