/*
 * Lists turnstile attachment and connection states, then three lock states.
 */
package com.galvotix.access.sdk;

import androidx.annotation.Keep;

@Keep
public enum Turnstile$TurnstileState {

    ATTACHED,
    DETACHED,
    CONNECTED,

    LOCKSTATE_UNDEFINED,
    LOCKSTATE_LOCKED,
    LOCKSTATE_RELEASED
}
