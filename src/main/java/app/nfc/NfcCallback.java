/*
 * Listener held by the service. CallbackImpl forwards tag discovery, USB connection state and
 * heartbeat readings to it.
 */
package app.nfc;

import com.galvotix.nfcsdk.TagResult;

public interface NfcCallback {

    void tagDecoded(TagResult[] tagResults);

    void tagDecoded(Tag2[] tagResults);

    void tagDiscovered(byte[] cardId);

    void usbConnected(boolean initialized);

    void gt1Heartbeat(int status, int temperature, int fanSpeed);
}
