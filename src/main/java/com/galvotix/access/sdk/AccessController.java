/*
 * Extends AccessEventService with the cradle flag and the latest heartbeat values. setCradled
 * reports real changes through the inherited listener, while heartbeat only records.
 */
package com.galvotix.access.sdk;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.Keep;

/**
 * Keeps the cradle state and the last cradle heartbeat for the app that owns the activity.
 */
@Keep
public class AccessController extends AccessEventService {

    public final String TAG = AccessController.class.getSimpleName();

    public Activity activity;
    public boolean cradled = false;
    public int batteryPercent = 0;
    public int rssi = 0;
    public int errorStatus = 0;

    @Keep
    public AccessController(Activity activity) {
        this.activity = activity;
    }

    @Keep
    public boolean isCradled() {
        return cradled;
    }

    /**
     * Only a change is reported to the listener, as CRADLED or UNCRADLED.
     */
    public void setCradled(boolean cradled) {
        if (this.cradled == cradled)
            return;

        this.cradled = cradled;

        // With no listener the new state is still stored, only not reported.
        if (accessEventListener != null)
            accessEventListener.onAccessStateChanged(this, cradled ? AccessState.CRADLED : AccessState.UNCRADLED);
    }

    public void heartbeat(int batteryPercent, int rssi, int errorStatus) {
        Log.d(TAG, "heartbeat battery=" + batteryPercent + " rssi=" + rssi + " error=" + errorStatus);

        // Each heartbeat overwrites the last one without calling the listener; the values are 0
        // until the first heartbeat arrives.
        this.batteryPercent = batteryPercent;
        this.rssi = rssi;
        this.errorStatus = errorStatus;
    }
}
