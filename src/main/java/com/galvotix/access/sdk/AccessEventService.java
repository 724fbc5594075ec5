/*
 * Holds a single listener for cradle state events along with the state enum; a subclass fires the
 * events.
 */
package com.galvotix.access.sdk;

import androidx.annotation.Keep;

/**
 * Reports access state changes to one listener.
 */
@Keep
public class AccessEventService {

    @Keep
    public interface AccessEventListener {
        void onAccessStateChanged(AccessEventService service, AccessState state);
    }

    @Keep
    public enum AccessState {
        CRADLED,
        UNCRADLED
    }

    /**
     * One slot only, so setting a listener replaces the earlier one.
     */
    public AccessEventListener accessEventListener = null;

    /**
     * Null removes the listener, so later changes are not reported.
     */
    @Keep
    public void setAccessEventListener(AccessEventListener listener) {
        this.accessEventListener = listener;
    }
}
