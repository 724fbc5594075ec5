package com.galvotix.nfcsdk;

import androidx.annotation.Keep;

/**
 * This is a callback interface to notify the user of state changes in the Nfc adapter.
 */
@Keep
public interface INfcAdapterStateHandler {

    /**
     * Callback notifying the user of changes in the power state of the adapter
     *
     * @param powerState A static power state value defined in NfcPowerState
     */
    void onNfcPowerStateChanged(int powerState);

    /**
     * Callback notifying the user of changes in the reader state of the adapter
     *
     * @param readerState A static reader state value defined in NfcReaderState
     */
    void onNfcReaderStateChanged(int readerState);
}
