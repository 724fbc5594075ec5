package device.common;

import android.os.Binder;
import android.os.Build;
import android.os.Parcel;
import android.os.ServiceManager;

import org.robolectric.shadows.ShadowBuild;

import java.util.Locale;

/**
 * Stand-in for a Galvotix handheld's device service (system service "DeviceService", binder
 * interface device.common.IDeviceService; no such device here). It answers the getters of the
 * SDK's DeviceServiceProxy from the model and hardware id it is given: 1 build info, 4 device
 * name, 5 secure id, 7 version, 9 region, 10 hardware id, 19 device id.
 */
public class DeviceService extends Binder {
    public static final String DESCRIPTOR = "device.common.IDeviceService";

    public final String model;
    public final String hardwareId;

    public DeviceService(String model, String hardwareId) {
        this.model = model;
        this.hardwareId = hardwareId;
    }

    /**
     * Gives the device the Build values of a Galvotix handheld of that model and registers this
     * service under "DeviceService".
     */
    public static DeviceService install(String model, String hardwareId) {
        ShadowBuild.setBrand("Galvotix");
        ShadowBuild.setManufacturer("Galvotix");
        ShadowBuild.setDevice(model);
        ShadowBuild.setModel("Galvotix " + model);
        DeviceService service = new DeviceService(model, hardwareId);
        ServiceManager.addService("DeviceService", service);
        return service;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
        String answer;
        switch (code) {
            case 1: answer = Build.DISPLAY; break;
            case 4: answer = "Galvotix " + model; break;
            case 5: answer = Integer.toHexString(hardwareId.hashCode()); break;
            case 7: answer = Build.VERSION.RELEASE; break;
            case 9: answer = Locale.getDefault().getCountry(); break;
            case 10: answer = hardwareId; break;
            case 19: answer = hardwareId.substring(hardwareId.lastIndexOf('-') + 1); break;
            // Codes other than the seven listed return false, INTERFACE_TRANSACTION included,
            // whereas an AIDL-generated stub answers that code with its descriptor.
            default: return false;
        }
        data.enforceInterface(DESCRIPTOR);
        reply.writeNoException();
        reply.writeString(answer);
        return true;
    }
}
