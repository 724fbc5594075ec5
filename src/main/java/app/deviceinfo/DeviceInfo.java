/*
 * Classifies the device by looking for substrings in Build.DEVICE, BRAND and MODEL, and for some
 * models by a hardware id fetched over the device service. A lazily created singleton holds that
 * id. isXt3, isXt2S and isXt2Variant read it through getInstance, so the first of those calls
 * triggers the remote lookup in the constructor.
 */
package app.deviceinfo;

import android.os.Build;

public class DeviceInfo {

    /**
     * Built on the first call; every later call returns the same object.
     */
    public static DeviceInfo getInstance() {
        if (instance == null) instance = new DeviceInfo();
        return instance;
    }

    public static boolean isGalvotixDevice() {
        return Build.DEVICE.contains("Galvotix")
        || Build.BRAND.contains("Galvotix")
        || Build.MODEL.contains("Galvotix")
        || isXt20()
        || isXt1();
    }

    public static boolean isXt20() {
        String device = Build.DEVICE;
        String brand = Build.BRAND;
        String model = Build.MODEL;
        return device.contains("XT20")
        || brand.contains("XT20")
        || model.contains("XT20");
    }

    public static boolean isXt1() {
        return Build.MODEL.contains("XT1");
    }

    public static boolean isXt3() {
        return isGalvotixDevice() && getInstance().hardwareId.startsWith("XT3-");
    }

    public static boolean isXt2S() {
        return isGalvotixDevice() && getInstance().hardwareId.startsWith("XT2-S");
    }

    public static boolean isXt2Variant() {
        if (isGalvotixDevice()) {
            DeviceInfo device = getInstance();
            // Example: "XT2-0000A" has 'A' at index 8 and does not start with "XT2-S", so it
            // matches. An id shorter than nine characters makes charAt throw
            // StringIndexOutOfBoundsException.
            return device.hardwareId.startsWith("XT2-")
            && ! isXt2S()
            && device.hardwareId.charAt(8) == 'A';
        } else {
            return false;
        }
    }

    public static boolean isXt2OrXt3() {
        return isXt2Variant() || isXt3();
    }


    public DeviceInfo() {
        String id = "";
        String region;
        String buildInfo;
        String name;
        String secureId;
        String version;
        String hardwareId = "";
        String deviceId;
        try {
            // XT1 and XT20 devices take Build.SERIAL and never contact the device service, so
            // their hardwareId stays empty.
            if (isXt1() || isXt20()) {
                id = Build.SERIAL;
            } else if (isGalvotixDevice()) {
                DeviceServiceHelper helper = DeviceServiceHelper.getInstance();
                region = helper.getRegion();
                buildInfo = helper.getBuildInfo();
                name = helper.getDeviceName();
                secureId = helper.getSecureId();
                version = helper.getVersion();
                // The hardware id is read after five other remote calls. If any of them throws,
                // the catch below leaves hardwareId empty.
                hardwareId = helper.getHardwareId();
                deviceId = helper.getDeviceId();
            }
        } catch (Exception exc) {
            // Device service unavailable; keep the hardware id read so far
        }
        this.hardwareId = hardwareId;
    }

    public static DeviceInfo instance;
    /**
     * Empty unless isGalvotixDevice matched and the remote lookup succeeded.
     */
    public String hardwareId;
}
