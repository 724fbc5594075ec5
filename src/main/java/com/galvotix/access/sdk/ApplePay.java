/*
 * Gives the cradle service the reader's Apple merchant settings; setServiceInterfce sends the
 * merchants as they stand when it is called.
 */
package com.galvotix.access.sdk;

import com.galvotix.gt1sdk.INfcServiceInterface;
import com.galvotix.shared.ApplePayConfiguration$Settings;

/**
 * The Apple merchant settings of the handheld reader, pushed to the cradle service when it is set.
 */
public class ApplePay {

    public final com.galvotix.nfcsdk.TagReader tagReader;
    public INfcServiceInterface serviceInterface = null;

    public ApplePay(com.galvotix.nfcsdk.TagReader tagReader) {
        this.tagReader = tagReader;
    }

    public ApplePayConfiguration$Settings getSettings() {
        // Reads through to the reader on every call instead of keeping its own copy.
        return tagReader.getApplePaySettings();
    }

    public ApplePayConfiguration$Settings getInternalOnlySettings() {
        return tagReader.getApplePaySettings();
    }

    public void setServiceInterfce(INfcServiceInterface serviceInterface) {
        this.serviceInterface = serviceInterface;
        // Sent once per call, so merchants added afterwards reach the service only through another
        // call.
        serviceInterface.Apple_SetMerchants(getSettings().getMerchants());
    }
}
