package mono.android;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the managed (C#) side of the Xamarin bindings, which belongs to the host app and
 * is not here. The shadows below take the place of the bindings' native n_* methods and record
 * each call, so a test sees what reached the managed peer.
 */
public abstract class ShadowManagedPeer {

    public static class Call {
        public final Object peer;
        public final String method;
        public final Object[] arguments;

        Call(Object peer, String method, Object[] arguments) {
            this.peer = peer;
            this.method = method;
            this.arguments = arguments;
        }
    }

    public static final List<Call> calls = new ArrayList<>();

    protected static void record(Object peer, String method, Object... arguments) {
        synchronized (calls) {
            calls.add(new Call(peer, method, arguments));
        }
    }
}
