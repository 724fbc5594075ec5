package nfcfield;

import android.content.Context;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.MifareUltralight;
import android.nfc.tech.NfcA;
import android.os.Bundle;

import org.robolectric.Shadows;
import org.robolectric.shadow.api.Shadow;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Stand-in for the handheld's NFC field (no radio here): gives the device NFC hardware and puts
 * phones and tags in front of it as android.nfc.Tag objects, whose technologies reach the
 * {@link Device} through the shadows of this package.
 */
public final class Field {
    /** android.nfc.tech.TagTechnology numbers. */
    public static final int NFC_A = 1;
    public static final int ISO_DEP = 3;
    public static final int MIFARE_CLASSIC = 8;
    public static final int MIFARE_ULTRALIGHT = 9;

    private static final Map<Tag, Device> devices = new WeakHashMap<>();

    private Field() {
    }

    /** NFC hardware, switched on. */
    public static NfcAdapter install(Context context) {
        Shadows.shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(context);
        radio(adapter).setEnabled(true);
        return adapter;
    }

    public static ShadowNfcRadio radio(NfcAdapter adapter) {
        return Shadow.extract(adapter);
    }

    /** The device enters the field: reader mode, if on while the radio is on, is handed its tag. */
    public static Tag tap(Context context, Device device) {
        Tag tag = tagOf(device);
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(context);
        if (adapter.isEnabled()) {
            radio(adapter).dispatchTagDiscovered(tag);
        }
        return tag;
    }

    public static Tag tagOf(Device device) {
        int[] technologies = device.technologies();
        Bundle[] extras = new Bundle[technologies.length];
        for (int i = 0; i < technologies.length; i++) {
            extras[i] = new Bundle();
            if (technologies[i] == NFC_A) {
                extras[i].putShort(NfcA.EXTRA_SAK, sakOf(technologies));
                // ATQA is fixed at 44 00 for every device; on a real card its top bits give the
                // uid size, and 01 there means seven bytes, while every uid here has four.
                extras[i].putByteArray(NfcA.EXTRA_ATQA, new byte[] {0x44, 0x00});
            } else if (technologies[i] == MIFARE_ULTRALIGHT) {
                extras[i].putBoolean(MifareUltralight.EXTRA_IS_UL_C, false);
            }
        }
        Tag tag = Tag.createMockTag(device.uid(), technologies, extras, 0);
        synchronized (devices) {
            devices.put(tag, device);
        }
        return tag;
    }

    public static Device deviceOf(Tag tag) {
        synchronized (devices) {
            return devices.get(tag);
        }
    }

    /** ISO-DEP answers SAK 0x20, MIFARE Classic 1K 0x08, Ultralight 0x00. */
    private static short sakOf(int[] technologies) {
        for (int technology : technologies) {
            if (technology == ISO_DEP) {
                return 0x20;
            } else if (technology == MIFARE_CLASSIC) {
                return 0x08;
            }
        }
        return 0x00;
    }
}
