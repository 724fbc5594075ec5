/*
 * Empty default hooks, so a subclass overrides only the ones it needs and the others do nothing.
 */
package app.nfc.reader;

import android.app.Activity;

import com.galvotix.nfcsdk.TagResult;

/**
 * Hooks a reader subclass may override. The reader calls them when reader mode starts and stops,
 * and once for every result it has not ignored.
 */
public class NfcReaderBase {

    public void onReaderEnabled(Activity activity) {
    }

    public void onReaderDisabled() {
    }

    public void handleResult(TagResult result) {
    }
}
