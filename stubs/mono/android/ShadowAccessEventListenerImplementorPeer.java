package mono.android;

import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/** Managed peer of the access event listener implementor (see {@link ShadowManagedPeer}). */
@Implements(className = "mono.com.galvotix.access.sdk.AccessEventService_AccessEventListenerImplementor", isInAndroidSdk = false)
public class ShadowAccessEventListenerImplementorPeer extends ShadowManagedPeer {
    @RealObject
    private Object peer;

    @Implementation
    protected void n_onAccessStateChanged(@ClassName("com.galvotix.access.sdk.AccessEventService") Object service,
            @ClassName("com.galvotix.access.sdk.AccessEventService$AccessState") Object state) {
        record(peer, "n_onAccessStateChanged", service, state);
    }
}
