/*
 * Forwards each NFC adapter state broadcast to its controller.
 */
package app.nfc.reader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.nfc.NfcAdapter;

/**
 * Hands the adapter's state broadcasts to its controller.
 */
public class NfcController$PowerStateReceiver extends BroadcastReceiver {
    public final NfcController controller;

    public NfcController$PowerStateReceiver(NfcController controller) {
        this.controller = controller;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A broadcast without the state extra counts as STATE_OFF, which the controller treats as
        // powered off.
        controller.onPowerStateChanged(intent.getIntExtra(NfcAdapter.EXTRA_ADAPTER_STATE, NfcAdapter.STATE_OFF));
    }
}
