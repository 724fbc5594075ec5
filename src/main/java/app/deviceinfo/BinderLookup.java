/*
 * Looks up a system service binder by name by reaching the hidden android.os.ServiceManager
 * through reflection.
 */
package app.deviceinfo;

import android.os.IBinder;

import java.lang.reflect.Method;

public abstract class BinderLookup {

    /**
     * The system service binder registered under this name, or null when there is none or the
     * hidden ServiceManager cannot be reached.
     */
    public static IBinder getService(String name) {
        try {
            Method getService = Class.forName("android.os.ServiceManager").getMethod("getService", String.class);
            // getService is static, so invoke takes null as the receiver; any reflection or lookup
            // failure becomes null.
            return (IBinder) getService.invoke(null, name);
        } catch (Exception e) {
            return null;
        }
    }
}
