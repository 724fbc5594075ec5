/*
 * Result type whose constructor fixes the vendor label and type that callers use to tell results
 * apart.
 */
package com.galvotix.access.sdk;

/**
 * Apple result with the merchant id bytes and the PEM keys its data is decrypted with.
 */
public class ApplePay$TagResult extends TagResult {
    public byte[][] keyBytes;
    public byte[] merchantBytes;

    public ApplePay$TagResult() {
        // The same label that VendorResponse reads for this wallet.
        vendor = "ApplePay";
        vendorType = VendorType.Apple;
    }
}
