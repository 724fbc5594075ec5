/*
 * Forwards calls to the device service. Each getter takes the shared IDeviceService from
 * DeviceServiceLocator, calls the matching DeviceServiceProxy method and returns its string
 * unchanged. The helper keeps no state apart from its lazily created singleton, and any
 * RemoteException from the proxy reaches the caller.
 */
package app.deviceinfo;

import android.os.RemoteException;

public class DeviceServiceHelper {
    public static DeviceServiceHelper instance;

    public static DeviceServiceHelper getInstance() {
        if (instance == null) instance = new DeviceServiceHelper();
        return instance;
    }

    public String getDeviceName() throws RemoteException {
        // If the lookup found no binder, the locator returns null and this call throws
        // NullPointerException. DeviceInfo's constructor catches that as an Exception.
        DeviceServiceProxy pdmProxy = (DeviceServiceProxy) DeviceServiceLocator.getDeviceService();
        return pdmProxy.getDeviceName();
    }

    public String getDeviceId() throws RemoteException {
        DeviceServiceProxy pdmProxy = (DeviceServiceProxy) DeviceServiceLocator.getDeviceService();
        return pdmProxy.getDeviceId();
    }

    public String getBuildInfo() throws RemoteException {
        DeviceServiceProxy pdmProxy = (DeviceServiceProxy) DeviceServiceLocator.getDeviceService();
        return pdmProxy.getBuildInfo();
    }

    public String getVersion() throws RemoteException {
        DeviceServiceProxy pdmProxy = (DeviceServiceProxy) DeviceServiceLocator.getDeviceService();
        return pdmProxy.getVersion();
    }

    public String getHardwareId() throws RemoteException {
        DeviceServiceProxy pdmProxy = (DeviceServiceProxy) DeviceServiceLocator.getDeviceService();
        return pdmProxy.getHardwareId();
    }

    public String getSecureId() throws RemoteException {
        DeviceServiceProxy pdmProxy = (DeviceServiceProxy) DeviceServiceLocator.getDeviceService();
        return pdmProxy.getSecureId();
    }

    public String getRegion() throws RemoteException {
        DeviceServiceProxy pdmProxy = (DeviceServiceProxy) DeviceServiceLocator.getDeviceService();
        return pdmProxy.getRegion();
    }


}
