/*
 * Gives the cradle service the reader's Google collector settings; setServiceInterfce sends the
 * collector id, the hex private key and the key index in one call.
 */
package com.galvotix.access.sdk;

import com.galvotix.gt1sdk.INfcServiceInterface;
import com.galvotix.nfcsdk.GooglePayNfcSdk$Settings;

/**
 * The Google collector settings of the handheld reader, pushed to the cradle service when it is set.
 */
public class GooglePay {

    public final com.galvotix.nfcsdk.TagReader tagReader;
    public INfcServiceInterface serviceInterface = null;

    public GooglePay(com.galvotix.nfcsdk.TagReader tagReader) {
        this.tagReader = tagReader;
    }

    public GooglePayNfcSdk$Settings getSettings() {
        return tagReader.getGooglePaySettings();
    }

    public void setServiceInterfce(INfcServiceInterface serviceInterface) {
        this.serviceInterface = serviceInterface;
        GooglePayNfcSdk$Settings settings = getSettings();
        // The values are read at call time, so later changes to the settings are not sent by this
        // method.
        serviceInterface.Google_Set(settings.getCollectorId(), settings.getPrivateKeyHex(), settings.getKeyIndex());
    }
}
