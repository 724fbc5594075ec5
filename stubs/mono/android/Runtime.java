package mono.android;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for Xamarin.Android's Mono runtime (not available here). Records each Java peer class
 * registered with its managed type and native method table.
 */
public class Runtime {
    /** Registered Java peer class, by managed type name. */
    public static final Map<String, Class<?>> registered = new LinkedHashMap<>();
    /** Native method table, by Java peer class. */
    public static final Map<Class<?>, String> methods = new LinkedHashMap<>();

    /**
     * Only records the call; Xamarin's native register binds the table's methods to managed code.
     */
    public static void register(String managedType, Class<?> javaClass, String methodTable) {
        registered.put(managedType, javaClass);
        methods.put(javaClass, methodTable);
    }
}
