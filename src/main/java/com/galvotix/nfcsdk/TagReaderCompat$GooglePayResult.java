/*
 * Wraps a Google Pay tag result in the deprecated compat shape, exposing its negotiation keys,
 * nonces, collector bytes, signature and raw response as public fields. Every array is assigned by
 * reference, so changing one here also changes the source result.
 */
package com.galvotix.nfcsdk;

import androidx.annotation.Keep;

@Keep
@Deprecated
public class TagReaderCompat$GooglePayResult extends TagReaderCompat$TagResult {

    public byte[] googleNegotiateEphemeralKey;
    public byte[] googlePrivateKeyData;
    public byte[] googleNegotiatePublicKey;
    public byte[] googleDeviceNonce;
    public byte[] googleTerminalNonce;
    public byte[] googleCollectorBytes;
    public byte[] googleSignature;
    public byte[] googleEncryptedResponse;

    public TagReaderCompat$GooglePayResult(final GooglePayNfcSdk$TagResult googlePaySharedTagResult) {
        super(googlePaySharedTagResult);

        googleNegotiateEphemeralKey = googlePaySharedTagResult.negotiateEphemeralKey;
        googlePrivateKeyData = googlePaySharedTagResult.privateKeyData;
        googleNegotiatePublicKey = googlePaySharedTagResult.negotiatePublicKey;
        googleDeviceNonce = googlePaySharedTagResult.deviceNonce;
        googleTerminalNonce = googlePaySharedTagResult.terminalNonce;
        googleCollectorBytes = googlePaySharedTagResult.collectorBytes;
        googleSignature = googlePaySharedTagResult.signature;
        // The encrypted response is the source's raw result, not a separate field.
        googleEncryptedResponse = googlePaySharedTagResult.rawResult;
    }
}
