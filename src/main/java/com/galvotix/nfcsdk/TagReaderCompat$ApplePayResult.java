/*
 * Wraps an Apple Pay tag result in the deprecated compat shape, adding the merchant id bytes, the
 * merchant's settings index, the mobile token and the raw VAS data.
 */
package com.galvotix.nfcsdk;

import app.nfc.applepay.TagProcessor;

import androidx.annotation.Keep;

@Keep
@Deprecated
public class TagReaderCompat$ApplePayResult extends TagReaderCompat$TagResult {
    public byte[] appleMerchantId;
    public int appleMerchantIDIndex;
    public byte[] appleMobileToken;
    public byte[] appleVasData;

    public TagReaderCompat$ApplePayResult(final ApplePayNfcsdk$TagResult applePaySharedTagResult) {
        super(applePaySharedTagResult);

        appleMerchantId = applePaySharedTagResult.merchantInfo.getMerchantID().getBytes();
        // The index is computed once here, so later changes to the merchant list leave it stale.
        appleMerchantIDIndex = TagProcessor.getApplePaySettings().indexOfMerchant(applePaySharedTagResult.merchantInfo.getMerchantID());
        appleMobileToken = applePaySharedTagResult.mobileToken;
        appleVasData = applePaySharedTagResult.rawResult;
    }
}
