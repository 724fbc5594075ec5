/*
 * Keeps an older entry point that adds a PEM private key to the first Apple merchant in the shared
 * processor settings. It returns false when no merchant is configured, and otherwise returns
 * whatever addPemKey reports.
 */
package com.galvotix.nfcsdk;

import app.nfc.applepay.TagProcessor;
import app.nfc.reader.NfcReaderBase;

import androidx.annotation.Keep;

import com.galvotix.shared.ApplePayConfiguration$MerchantInfo;
import com.galvotix.shared.ApplePayConfiguration$Settings;

import java.util.ArrayList;

public class TagReaderBaseCompat extends NfcReaderBase {
    @Deprecated
    @Keep
    public boolean appleSetPrivateKeyPemFormat(String pemFormattedPrivateKey)
    {
        ApplePayConfiguration$Settings settings = TagProcessor.getApplePaySettings();
        ArrayList merchants = settings.getMerchants();

        if (merchants.isEmpty()) {
            return false;
        }

        return ((ApplePayConfiguration$MerchantInfo) merchants.get(0)).addPemKey(pemFormattedPrivateKey);
    }
}
