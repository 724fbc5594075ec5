/*
 * Marker interface; callers cast to DeviceServiceProxy to reach the getters.
 */
package app.deviceinfo;

import android.os.IInterface;

public interface IDeviceService extends IInterface {
}
