package device.common;

import android.os.IBinder;
import android.os.ServiceManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowServiceManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the system service registry of a Galvotix handheld (not available here): a
 * service added under a name is found by that name, before Robolectric's own.
 */
@Implements(value = ServiceManager.class, isInAndroidSdk = false)
public class ShadowServiceRegistry extends ShadowServiceManager {
    private static final Map<String, IBinder> added = new HashMap<>();

    @Implementation
    protected static void addService(String name, IBinder service) {
        synchronized (added) {
            added.put(name, service);
        }
    }

    @Implementation
    protected static IBinder getService(String name) {
        synchronized (added) {
            if (added.containsKey(name)) {
                return added.get(name);
            }
        }
        return ShadowServiceManager.getService(name);
    }
}
