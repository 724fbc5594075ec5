/*
 * Holds the outcome of reading one Google-type tag under the vendor name "AndroidPay" and the
 * Google vendor type, plus raw byte fields from the exchange, and wraps itself in a compat result.
 */
package com.galvotix.nfcsdk;

import androidx.annotation.Keep;

/**
 * Tag result data specific to Google processing.
 */
@Keep
public class GooglePayNfcSdk$TagResult extends TagResult {
    public byte [] deviceNonce;
    public byte [] terminalNonce;
    public byte [] signature;
    public byte [] negotiatePublicKey;
    public byte [] negotiateEphemeralKey;
    public byte [] collectorBytes;
    public byte [] privateKeyData;

    public GooglePayNfcSdk$TagResult(boolean success) {
        super(success, "AndroidPay");
        vendorType = VendorType.Google;
    }

    @Override
    public TagReaderCompat$TagResult getCompat() {
        return new TagReaderCompat$GooglePayResult(this);
    }
}
