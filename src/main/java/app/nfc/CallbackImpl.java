package app.nfc;

import app.ipc.CallbackStub;
import app.nfc.HeartbeatStatus;

import android.util.Log;

import com.galvotix.gt1sdk.NfcService;

public class CallbackImpl extends CallbackStub {

    public final NfcService service;

    public CallbackImpl(NfcService service) {
        this.service = service;
    }

    /**
     * The flag is stored before notifying, so the listener sees the new value. A missing listener
     * is skipped.
     */
    public void usbConnected(boolean connected) {
        this.service.initialized = connected;

        if (NfcService.getNfcCallback(this.service) != null) {
            NfcService.getNfcCallback(this.service).usbConnected(this.service.initialized);
        }
    }

    public void heartbeat(byte[] status) {
        HeartbeatStatus hbs = new HeartbeatStatus(status);

        Log.d(service.logTag,
              "HeartBeat Status:" + Integer.toString(hbs.status)
              + " Temperature:" + Integer.toString(hbs.temperature)
              + " FanSpeed:"    + Integer.toString(hbs.fanSpeed));

        // As in usbConnected, a missing listener is skipped.
        if (NfcService.getNfcCallback(service) != null) {
            NfcService.getNfcCallback(service).gt1Heartbeat(hbs.status, hbs.temperature, hbs.fanSpeed);
        }
    }

    public void tagDiscovered(byte[] cardId) {
        Log.i(service.logTag, "tagDiscovered");
        // The listener is notified before the service runs its own tag handling. With no listener
        // the tag is dropped: the reads would have no one to report to.
        if (NfcService.getNfcCallback(service) != null) {
            NfcService.getNfcCallback(service).tagDiscovered(cardId);
            service.onTagDiscovered(cardId);
        }
    }
}
