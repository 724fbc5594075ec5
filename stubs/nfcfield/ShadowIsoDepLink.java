package nfcfield;

import android.nfc.Tag;
import android.nfc.tech.IsoDep;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowIsoDep;

import java.io.IOException;

/**
 * Stand-in link from IsoDep to the phone in the field: each APDU goes to the {@link Device}.
 */
@Implements(IsoDep.class)
public class ShadowIsoDepLink extends ShadowIsoDep {
    private Tag tag;

    @Implementation
    @Override
    protected void __constructor__(Tag tag) {
        this.tag = tag;
    }

    @Implementation
    @Override
    protected byte[] transceive(byte[] data) throws IOException {
        // Skips Android's connected check, which throws IllegalStateException when the link is not
        // connected.
        return Field.deviceOf(tag).transceive(data);
    }
}
