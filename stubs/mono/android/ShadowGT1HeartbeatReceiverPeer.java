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

/** Managed peer of the GT1Heartbeat broadcast receiver binding (see {@link ShadowManagedPeer}). */
@Implements(className = "peltenix.GalvotixGT1HeartbeatReceiver", isInAndroidSdk = false)
public class ShadowGT1HeartbeatReceiverPeer extends ShadowBroadcastReceiver {
    @RealObject
    private Object peer;

    @Implementation
    protected void n_onReceive(Context context, Intent intent) {
        ShadowManagedPeer.record(peer, "n_onReceive", context, intent);
    }
}
