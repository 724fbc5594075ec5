/*
 * Holds the outcome of reading one Apple-type tag under the vendor name "ApplePay" and the Apple
 * vendor type, with merchant, token and raw record fields, and wraps itself in a compat result
 * through getCompat.
 */
package com.galvotix.nfcsdk;

import androidx.annotation.Keep;

import com.galvotix.shared.ApplePayConfiguration$MerchantInfo;

/**
 * Tag result data specific to ApplePay processing.
 */
public class ApplePayNfcsdk$TagResult extends TagResult {

    @Keep
    public ApplePayConfiguration$MerchantInfo merchantInfo;
    @Keep
    public byte [] mobileToken;

    public byte [] rawData;
    public byte [][] dataRecords;

    public ApplePayNfcsdk$TagResult(boolean success) {
        super(success, "ApplePay");
        vendorType = VendorType.Apple;
    }

    @Override
    public TagReaderCompat$TagResult getCompat() {
        return new TagReaderCompat$ApplePayResult(this);
    }
}
