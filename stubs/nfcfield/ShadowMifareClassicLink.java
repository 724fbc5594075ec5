package nfcfield;

import android.nfc.tech.MifareClassic;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBasicTagTechnology;

/**
 * Stand-in link from MifareClassic to the tag in the field (no radio here): the reader's timeout
 * has nowhere to go.
 */
@Implements(MifareClassic.class)
public class ShadowMifareClassicLink extends ShadowBasicTagTechnology {

    /**
     * Drops the timeout, whereas Android applies it to later transceive calls.
     */
    @Implementation
    protected void setTimeout(int timeout) {
    }
}
