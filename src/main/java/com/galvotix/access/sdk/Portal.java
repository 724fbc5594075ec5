/*
 * Abstract access gate bound at construction to one Activity, kept in a public final field;
 * subclasses report an int lock state and attempt lock and release, each answering with a boolean.
 */
package com.galvotix.access.sdk;

import android.app.Activity;

import androidx.annotation.Keep;

/**
 * An access gate driven from the activity it was created with.
 */
@Keep
public abstract class Portal {

    @Keep
    public interface PortalEventListener {
        void onPortalLockStateChanged(Portal portal, int lockState);
    }

    public final Activity activity;

    public Portal(Activity activity) {
        this.activity = activity;
    }

    public abstract int getLockState();

    public abstract boolean lock();

    public abstract boolean release();
}
