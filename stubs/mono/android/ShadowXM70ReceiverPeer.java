/*
 * n_onReceive only records context and intent; no managed code runs.
 */
package mono.android;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBroadcastReceiver;

/** Managed peer of the XM70 broadcast receiver binding (see {@link ShadowManagedPeer}). */
@Implements(className = "peltenix.GalvotixXM70BroadcastReceiver", isInAndroidSdk = false)
public class ShadowXM70ReceiverPeer extends ShadowBroadcastReceiver {
    @RealObject
    private Object peer;

    @Implementation
    protected void n_onReceive(Context context, Intent intent) {
        ShadowManagedPeer.record(peer, "n_onReceive", context, intent);
    }
}
