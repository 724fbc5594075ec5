/*
 * Answers whether the handheld reader may run by asking DeviceInfo about the device.
 */
package app.nfc.util;

import app.deviceinfo.DeviceInfo;

public abstract class DeviceSupportCheck {

    /**
     * The handheld reader runs only on Galvotix devices.
     */
    public static boolean isSupportedDevice() {
        return DeviceInfo.isGalvotixDevice();
    }
}
