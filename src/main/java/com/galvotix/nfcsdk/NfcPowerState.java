package com.galvotix.nfcsdk;

import androidx.annotation.Keep;

/**
 * Static values indicating the possible power states of an Nfc adapter
 */
@Keep
public class NfcPowerState {
    /**
     * The power state is off.
     */
    public static final int POWERSTATE_OFF = 1;

    /**
     * The power state is turning off.
     */
    public static final int POWERSTATE_TURNING_OFF = 4;

    /**
     * The power state is on.
     */
    public static final int POWERSTATE_ON = 3;

    /**
     * The power state is turning on.
     */
    public static final int POWERSTATE_TURNING_ON = 2;
}
