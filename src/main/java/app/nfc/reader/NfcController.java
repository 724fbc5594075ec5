/*
 * Wraps the platform NfcAdapter for one activity and keeps two states: the power state, which
 * comes from adapter broadcasts, and the reader state, which follows lifecycle and reader mode
 * calls. A stored readerCallback means reader mode is wanted, and paused means the activity is not
 * in the foreground. Together these two decide whether startReaderMode runs now, on resume, or
 * when power returns. Every reader state change passes through setReaderState, which tells the
 * handler only about real changes.
 */
package app.nfc.reader;

import android.app.Activity;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.util.Log;

import com.galvotix.nfcsdk.INfcAdapterStateHandler;
import com.galvotix.nfcsdk.NfcPowerState;
import com.galvotix.nfcsdk.NfcReaderState;

/**
 * Drives the handheld's NfcAdapter for one activity and reports each power and reader state change
 * to the handler. Reader mode stays requested while the activity is paused or the radio is off,
 * and starts again on resume or power on.
 */
public class NfcController {
    public final String logTag = NfcController.class.getSimpleName();

    /**
     * The SDK plays its own sounds, so the platform's are turned off. NDEF is not read; each
     * protocol talks to the tag itself.
     */
    public static final int READER_FLAGS = NfcAdapter.FLAG_READER_NFC_A | NfcAdapter.FLAG_READER_NFC_B
            | NfcAdapter.FLAG_READER_SKIP_NDEF_CHECK | NfcAdapter.FLAG_READER_NO_PLATFORM_SOUNDS;

    /** How long a phone that was read is ignored after it leaves the field. */
    public static final int REMOVAL_DEBOUNCE_MS = 1000;

    public final Activity activity;
    public final INfcAdapterStateHandler stateHandler;
    public final NfcAdapter nfcAdapter;
    /**
     * Non-null while reader mode is wanted; pause keeps it so that resume can restart, while
     * disableReaderMode and suspend clear it.
     */
    public NfcAdapter.ReaderCallback readerCallback = null;
    public boolean paused = false;
    public int powerState;
    public int readerState;

    public NfcController(Activity activity, INfcAdapterStateHandler stateHandler) {
        this.activity = activity;
        this.stateHandler = stateHandler;
        // Null on devices without NFC; each adapter call below is guarded by a null check or by
        // isEnabled.
        this.nfcAdapter = NfcAdapter.getDefaultAdapter(activity);

        powerState = isEnabled() ? NfcPowerState.POWERSTATE_ON : NfcPowerState.POWERSTATE_OFF;
        if (nfcAdapter == null) {
            readerState = NfcReaderState.READERSTATE_UNKNOWN;
        } else {
            // With an adapter the state starts as DISABLED because no reader mode has been
            // requested yet, or as POWERED_OFF when the radio is off.
            readerState = isEnabled() ? NfcReaderState.READERSTATE_DISABLED : NfcReaderState.READERSTATE_POWERED_OFF;
            // The receiver is registered only when an adapter exists, so onPowerStateChanged never
            // runs without one and startReaderMode can use the adapter unchecked.
            activity.registerReceiver(new NfcController$PowerStateReceiver(this), new IntentFilter(NfcAdapter.ACTION_ADAPTER_STATE_CHANGED));
        }
    }

    /** True when the device has an NFC adapter and it is powered on. */
    public boolean isEnabled() {
        return nfcAdapter != null && nfcAdapter.isEnabled();
    }

    /**
     * Returns false, keeping nothing, when there is no adapter or it is off.
     */
    public boolean enableReaderMode(NfcAdapter.ReaderCallback callback) {
        if (!isEnabled()) {
            return false;
        }
        readerCallback = callback;
        // While paused the callback is only stored and resume starts reader mode later; true is
        // returned either way.
        if (!paused) {
            startReaderMode();
        }
        return true;
    }

    public void disableReaderMode() {
        readerCallback = null;
        stopReaderMode(NfcReaderState.READERSTATE_DISABLED);
    }

    public void suspend() {
        readerCallback = null;
        // Same as disableReaderMode except for the reported state, so the handler can tell a
        // suspension from a plain disable.
        stopReaderMode(NfcReaderState.READERSTATE_SUSPENDED);
    }

    public void pause() {
        paused = true;
        // Stops only when reader mode is wanted, and keeps the callback so resume brings it back;
        // the reported state is DISABLED, as there is no separate paused state.
        if (readerCallback != null) {
            stopReaderMode(NfcReaderState.READERSTATE_DISABLED);
        }
    }

    public void resume() {
        paused = false;
        // The radio must also be on; while it is off the callback waits until onPowerStateChanged
        // sees POWERSTATE_ON.
        if (readerCallback != null && isEnabled()) {
            startReaderMode();
        }
    }

    /**
     * The adapter reports the change through its state broadcast, which onPowerStateChanged hears.
     */
    public void setPower(boolean on) {
        if (nfcAdapter == null) {
            return;
        }
        if (on) {
            // No field changes here; the state fields change only when the broadcast arrives.
            nfcAdapter.enable();
        } else {
            nfcAdapter.disable();
        }
    }

    public int getPowerState() {
        return powerState;
    }

    public int getReaderState() {
        return readerState;
    }

    /**
     * A phone that was read is ignored while it stays in the field, so one tap gives one read.
     */
    public void onCardRemoved(Tag tag) {
        if (nfcAdapter != null) {
            nfcAdapter.ignore(tag, REMOVAL_DEBOUNCE_MS, null, null);
        }
    }

    /**
     * NfcAdapter states have the values of NfcPowerState. Reader mode restarts when the radio is on
     * again, and the reader counts as powered off while it is off.
     */
    public void onPowerStateChanged(int state) {
        Log.d(logTag, "power state " + state);
        powerState = state;
        stateHandler.onNfcPowerStateChanged(state);

        // States other than on and off only update powerState and reach the handler. For example,
        // OFF sets POWERED_OFF, and a later ON with a stored callback while not paused restarts
        // reader mode and sets ENABLED.
        if (state == NfcPowerState.POWERSTATE_ON && readerCallback != null && !paused) {
            startReaderMode();
        } else if (state == NfcPowerState.POWERSTATE_OFF) {
            setReaderState(NfcReaderState.READERSTATE_POWERED_OFF);
        }
    }

    public final void startReaderMode() {
        nfcAdapter.enableReaderMode(activity, readerCallback, READER_FLAGS, null);
        setReaderState(NfcReaderState.READERSTATE_ENABLED);
    }

    public final void stopReaderMode(int state) {
        if (nfcAdapter != null) {
            // Guarded because pause and disableReaderMode can run on a device without an adapter.
            nfcAdapter.disableReaderMode(activity);
        }
        setReaderState(state);
    }

    /** Only a change is reported. */
    public final void setReaderState(int state) {
        // Repeated states, such as a pause after a disable, produce no second callback.
        if (readerState == state) {
            return;
        }
        readerState = state;
        stateHandler.onNfcReaderStateChanged(state);
    }
}
