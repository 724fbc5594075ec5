/*
 * n_onAccessStateChanged only records the service and state; no managed code runs.
 */
package mono.android;

import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/** Managed peer of the turnstile listener binding, for its access events (see {@link ShadowManagedPeer}). */
@Implements(className = "lornelix.GalvotixAccessService_TurnstileEventListener", isInAndroidSdk = false)
public class ShadowTurnstileEventListenerPeer extends ShadowManagedPeer {
    @RealObject
    private Object peer;

    @Implementation
    protected void n_onAccessStateChanged(@ClassName("com.galvotix.access.sdk.AccessEventService") Object service,
            @ClassName("com.galvotix.access.sdk.AccessEventService$AccessState") Object state) {
        record(peer, "n_onAccessStateChanged", service, state);
    }
}
