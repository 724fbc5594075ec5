package com.galvotix.nfcsdk;

import androidx.annotation.Keep;

/**
 * Static values indicating the possible reader states of an Nfc adapter
 */
@Keep
public class NfcReaderState {
    /**
     * The reader state is unknown.
     */
    public static final int READERSTATE_UNKNOWN = 0;

    /**
     * The reader is not available. The nfc adapter is powered off.
     */
    public static final int READERSTATE_POWERED_OFF = 1;

    /**
     * The reader is not available. The reader is disabled.
     */
    public static final int READERSTATE_DISABLED = 2;

    /**
     * The reader is not available. The reader is suspended.
     */
    public static final int READERSTATE_SUSPENDED = 3;

    /**
     * The reader is available.
     */
    public static final int READERSTATE_ENABLED = 4;
}
