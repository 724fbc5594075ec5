/*
 * Plain holder for the values of one cradle Smart Tap read; nothing here fills or checks them.
 */
package app.nfc;

/**
 * Cradle Smart Tap read: the session keys, nonces and signature beside the encrypted data.
 */
public class GooglePayResult extends Tag2 {
    public byte[] negotiateEphemeralKey;
    public byte[] privateKeyData;
    public byte[] negotiatePublicKey;
    public byte[] deviceNonce;
    public byte[] terminalNonce;
    public byte[] collectorBytes;
    public byte[] signature;
}
