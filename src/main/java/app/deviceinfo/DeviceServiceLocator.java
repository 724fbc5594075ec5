/*
 * Caches the device-service interface in a static field. The binder is looked up by the name
 * "DeviceService" only while the cache is null, so a null result is looked up again on the next
 * call.
 */
package app.deviceinfo;

import android.os.IBinder;

public abstract class DeviceServiceLocator {
    public static IDeviceService deviceService;

    public static IDeviceService getDeviceService()
    {
        if (deviceService == null) {
            IBinder deviceServiceBinder = BinderLookup.getService("DeviceService");
            deviceService = DeviceServiceStub.asInterface(deviceServiceBinder);
        }
        return deviceService;
    }
}
