package nfcfield;

import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Handler;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNfcAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the NFC service behind NfcAdapter (no radio here): switching the radio on or off
 * broadcasts the adapter's state changes as the system does, and ignoring a tag is recorded.
 */
@Implements(NfcAdapter.class)
public class ShadowNfcRadio extends ShadowNfcAdapter {
    public final List<Tag> ignored = new ArrayList<>();

    @Implementation
    @Override
    protected boolean enable() {
        switchTo(true);
        return true;
    }

    @Implementation
    @Override
    protected boolean disable() {
        switchTo(false);
        return true;
    }

    @Implementation
    protected boolean ignore(Tag tag, int debounceMs, NfcAdapter.OnTagRemovedListener listener, Handler handler) {
        // Only records the tag: debounceMs, listener and handler are ignored, so tag removal is
        // never reported, unlike Android.
        ignored.add(tag);
        return true;
    }

    private void switchTo(boolean on) {
        broadcast(on ? NfcAdapter.STATE_TURNING_ON : NfcAdapter.STATE_TURNING_OFF);
        setEnabled(on);
        broadcast(on ? NfcAdapter.STATE_ON : NfcAdapter.STATE_OFF);
    }

    private static void broadcast(int state) {
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(NfcAdapter.ACTION_ADAPTER_STATE_CHANGED).putExtra(NfcAdapter.EXTRA_ADAPTER_STATE, state));
    }
}
