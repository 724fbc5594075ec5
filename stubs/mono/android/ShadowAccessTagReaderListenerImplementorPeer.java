/*
 * n_OnTagDecoded only appends to ShadowManagedPeer.calls here; no managed code runs.
 */
package mono.android;

import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/** Managed peer of the access reader's listener implementor (see {@link ShadowManagedPeer}). */
@Implements(className = "mono.com.galvotix.access.sdk.TagReader_OnTagDecodedListenerImplementor", isInAndroidSdk = false)
public class ShadowAccessTagReaderListenerImplementorPeer extends ShadowManagedPeer {
    @RealObject
    private Object peer;

    @Implementation
    protected void n_OnTagDecoded(@ClassName("[Lcom.galvotix.access.sdk.TagResult;") Object results) {
        record(peer, "n_OnTagDecoded", results);
    }
}
