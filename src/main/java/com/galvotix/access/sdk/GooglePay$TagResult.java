/*
 * Google result type: the constructor fixes the vendor label "AndroidPay", matching what
 * VendorResponse reads, and the Google vendor type; the session fields stay null here.
 */
package com.galvotix.access.sdk;

/**
 * Google result with the keys, nonces and signature of the Smart Tap session its data is decrypted
 * with.
 */
public class GooglePay$TagResult extends TagResult {
    public byte[] negotiateEphemeralKey;
    public byte[] privateKeyData;
    public byte[] negotiatePublicKey;
    public byte[] deviceNonce;
    public byte[] terminalNonce;
    public byte[] collectorBytes;
    public byte[] signature;

    public GooglePay$TagResult() {
        vendor = "AndroidPay";
        vendorType = VendorType.Google;
    }
}
