package mono.android;

import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/** Managed peer of the access event listener binding (see {@link ShadowManagedPeer}). */
@Implements(className = "lornelix.GalvotixAccessService_AccessEventListener", isInAndroidSdk = false)
public class ShadowAccessEventListenerPeer extends ShadowManagedPeer {
    @RealObject
    private Object peer;

    @Implementation
    protected void n_onAccessStateChanged(@ClassName("com.galvotix.access.sdk.AccessEventService") Object service,
            @ClassName("com.galvotix.access.sdk.AccessEventService$AccessState") Object state) {
        record(peer, "n_onAccessStateChanged", service, state);
    }
}
