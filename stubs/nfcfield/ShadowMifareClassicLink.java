package nfcfield;

import android.nfc.tech.MifareClassic;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in link from MifareClassic to the tag in the field (no radio here): the reader's timeout
 * has nowhere to go.
 */
@Implements(MifareClassic.class)
public class ShadowMifareClassicLink {

    @Implementation
    protected void setTimeout(int timeout) {
    }
}
