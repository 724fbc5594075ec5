package nfcfield;

import android.nfc.tech.MifareUltralight;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBasicTagTechnology;

import java.io.IOException;

/**
 * Stand-in link from MifareUltralight to the tag in the field: READ goes to the {@link Device}.
 */
@Implements(MifareUltralight.class)
public class ShadowMifareUltralightLink extends ShadowBasicTagTechnology {
    @RealObject
    private MifareUltralight real;

    @Implementation
    protected byte[] readPages(int pageOffset) throws IOException {
        // Skips Android's connected check and page-index validation, though the READ command bytes
        // match Android's.
        return Field.deviceOf(real.getTag()).transceive(new byte[] {0x30, (byte) pageOffset});
    }

    @Implementation
    protected void setTimeout(int timeout) {
    }
}
