/*
 * Turnstile specialization of Portal, built from the hosting Activity, overriding the lock-state
 * query and the lock and release operations.
 */
package com.galvotix.access.sdk;

import android.app.Activity;

import androidx.annotation.Keep;

@Keep
public class Turnstile extends Portal {

    @Keep
    public Turnstile(Activity activity) {
        super(activity);
    }

    @Override
    @Keep
    public int getLockState() {
        return 0;
    }

    @Override
    @Keep
    public boolean lock() {
        return false;
    }

    @Override
    @Keep
    public boolean release() {
        return false;
    }
}
