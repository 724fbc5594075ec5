package mono.android;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Xamarin.Android's Mono runtime (not available here). Records each activation of a
 * managed peer: its type, constructor signature, Java object and arguments.
 */
public class TypeManager {

    public static class Activation {
        public final String managedType;
        public final String signature;
        public final Object peer;
        public final Object[] arguments;

        Activation(String managedType, String signature, Object peer, Object[] arguments) {
            this.managedType = managedType;
            this.signature = signature;
            this.peer = peer;
            this.arguments = arguments;
        }
    }

    public static final List<Activation> activations = new ArrayList<>();

    /**
     * Only records the call; Xamarin's Activate creates the managed object behind peer, which
     * never happens here.
     */
    public static void Activate(String managedType, String signature, Object peer, Object[] arguments) {
        activations.add(new Activation(managedType, signature, peer, arguments));
    }
}
