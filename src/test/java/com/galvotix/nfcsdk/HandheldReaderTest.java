/*
 * Robolectric tests of the nfcsdk TagReader on a handheld with no cradle: settings validation,
 * NDEF round trips, and wallet and passive reads through the test NFC field. setUp builds a fresh
 * fixture, which clears SDK statics, and a reader on its activity; tests then configure settings,
 * call enableVas with a listener, tap devices, and inspect results, feedback sounds, state
 * callbacks and broadcasts. Plain listeners are filled before Field.tap returns, Activity
 * listeners only after the main looper idles.
 */
package com.galvotix.nfcsdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.nfc.Tag;
import android.os.Looper;

import com.galvotix.decryption.PassCipher;
import com.galvotix.shared.ApplePayConfiguration$MerchantInfo;
import com.galvotix.shared.ApplePayConfiguration$Settings;

import nfc.ndef.NdefRecord;
import nfc.ndef.Tnf;
import nfcfield.ClassicTag;
import nfcfield.Field;
import nfcfield.Phone;
import nfcfield.UltralightTag;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HandheldReaderTest {
    HandheldFixture device;
    TagReader reader;
    final List<TagResult> results = new ArrayList<>();
    final TagReader$OnTagDecodedListener listener = r -> results.addAll(List.of(r));

    public static class ListeningActivity extends Activity implements TagReader$OnTagDecodedListener {
        public final List<TagResult> results = new ArrayList<>();

        @Override
        public void OnTagDecoded(TagResult[] result) {
            results.addAll(List.of(result));
        }
    }

    /**
     * A feedback sound counts as played when its MediaPlayer shadow is in STARTED state.
     */
    static boolean played(MediaPlayer sound) {
        return shadowOf(sound).getState() == ShadowMediaPlayer.State.STARTED;
    }

    /**
     * Counts broadcasts of the EMV profile action whose boolean extra is true, across everything
     * the application sent.
     */
    static long emvProfilesSent() {
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> i.getAction().equals("android.intent.action.NFC_EMV_PROFILE")
                        && i.getBooleanExtra("android.intent.extra_EMV_PROFILE", false))
                .count();
    }

    @Before
    public void setUp() {
        device = new HandheldFixture();
        // Built after the fixture, on its activity, so statics start cleared.
        reader = new TagReader(device.activity);
    }

    @Test
    public void merchantsAndCollectorAreConfigured() throws Exception {
        ApplePayConfiguration$Settings apple = reader.getApplePaySettings();
        ApplePayConfiguration$MerchantInfo merchant = apple.addMerchant("pass.com.example.ticket");
        assertTrue(merchant.setMerchantURL("https://example.com/vas", false));
        assertTrue(merchant.setVASFilter(new byte[] {1, 2, 3, 4, 5}));
        // Five bytes were accepted above, so the check is on length.
        assertFalse("a 4-byte VAS filter is refused", merchant.setVASFilter(new byte[] {1, 2, 3, 4}));
        assertTrue(merchant.addPemKey(PassCipher.toPem(PassCipher.newKeyPair().getPrivate())));
        // Each accepted PEM key adds one key-bytes entry.
        assertEquals(1, merchant.getKeyBytesList().size());

        GooglePayNfcSdk$Settings google = reader.getGooglePaySettings();
        assertTrue(google.setVASCollectorId(0x01020304));
        // 0x01020304 is kept big-endian as four bytes.
        assertArrayEquals(new byte[] {1, 2, 3, 4}, google.getCollectorId());
        KeyPair collector = PassCipher.newKeyPair();
        assertTrue(google.googleSetVASPrivateKeyFromPemString(PassCipher.toPem(collector.getPrivate()), 7));
        // The PEM key is kept as 64 hex digits, a 32-byte scalar, with index 7.
        assertEquals(64, google.getPrivateKeyHex().length());
        assertEquals(7, google.getKeyIndex());
        assertTrue(google.isValid());
        assertFalse("a 63-character key is refused", google.setPrivateKeyHex(google.getPrivateKeyHex().substring(1), 8));
        // The refused key left the earlier index 7 in place.
        assertEquals(7, google.getKeyIndex());

        // The deprecated setters act on the same settings.
        assertTrue(reader.appleSetMerchantUrl("https://example.com/other"));
        // With one merchant, appleSetMerchantUrl changed that merchant's URL.
        assertEquals("https://example.com/other", merchant.getMerchantUrl());
        assertTrue(reader.googleSetVASCollectorId(0x0A0B0C0D));
        // 0x0A0B0C0D becomes bytes 10 11 12 13.
        assertArrayEquals(new byte[] {10, 11, 12, 13}, google.getCollectorId());

        // clear restores the defaults even when the merchant list was replaced with null.
        apple.setIgnoreUserInterventionRequired(true);
        apple.replaceMerchants(null);
        apple.clear();
        assertFalse(apple.isIgnoreUserInterventionRequired());
    }

    @Test
    public void ndefRecordsWithAnIdOfAnyTypeAndPayloadLengthRoundTrip() {
        byte[] payload = "MEMBER 0042 ".repeat(25).getBytes();
        // 300 payload bytes and an id: the record takes the 4-byte payload length and an id
        // length.
        NdefRecord record = new NdefRecord(Tnf.External, "t".getBytes(), payload, true, true, "id".getBytes(), 0);

        byte[] bytes = record.toBytes();
        NdefRecord[] parsed = NdefRecord.parse(bytes);

        // 10 = 1 header + 1 type length + 1 id length + 4 payload length + 1 for "t" + 2 for "id".
        assertEquals(10 + payload.length, bytes.length); // header, type and id length, 4-byte payload length, type, id
        assertEquals(1, parsed.length);
        assertArrayEquals("t".getBytes(), parsed[0].type);
        assertArrayEquals("id".getBytes(), parsed[0].id);
        assertArrayEquals(payload, parsed[0].payload);
    }

    @Test
    public void applePhoneGivesOneResultPerMerchant() throws Exception {
        KeyPair key = PassCipher.newKeyPair();
        // Two merchants, only the first with a key and a pass on the phone: one tap gives one
        // result per merchant, in configured order.
        ApplePayConfiguration$MerchantInfo withPass = reader.getApplePaySettings().addMerchant("pass.com.example.ticket");
        withPass.addPemKey(PassCipher.toPem(key.getPrivate()));
        reader.getApplePaySettings().addMerchant("pass.com.example.other");
        assertTrue(reader.enableVas(listener));
        // enableVas plays the start sound.
        assertTrue(played(reader.feedback.start));

        // One tap reads both merchants from the phone.
        Field.tap(device.activity, Phone.apple().withPass("pass.com.example.ticket", key.getPublic(), "SEAT 12A"));

        assertEquals(2, results.size());
        ApplePayNfcsdk$TagResult read = (ApplePayNfcsdk$TagResult) results.get(0);
        assertTrue(read.IsSuccess);
        assertEquals(0x9000, read.statusWord);
        assertEquals("pass.com.example.ticket", read.merchantInfo.getMerchantID());
        // Success carries an 8-byte mobile token and a rawResult longer than 33 bytes.
        assertEquals(8, read.mobileToken.length);
        assertTrue(read.rawResult.length > 33);
        ApplePayNfcsdk$TagResult missing = (ApplePayNfcsdk$TagResult) results.get(1);
        assertFalse(missing.IsSuccess);
        // No pass for the second merchant: Error holds the status text 6A83 and no token.
        assertEquals("6A83", missing.Error);
        assertNull(missing.mobileToken);
        // One failure among the merchant results still plays the end sound, not the error sound.
        assertTrue(played(reader.feedback.end));
        assertFalse(played(reader.feedback.error));
    }

    @Test
    public void googlePhoneGivesItsPassSealedForTheTerminal() throws Exception {
        KeyPair collector = PassCipher.newKeyPair();
        GooglePayNfcSdk$Settings google = reader.getGooglePaySettings();
        google.setVASCollectorId(0x01020304);
        google.googleSetVASPrivateKeyFromPemString(PassCipher.toPem(collector.getPrivate()), 1);
        assertTrue(reader.enableVas(listener));
        String pass = "MEMBER 0042 ".repeat(50); // three frames: read on twice with GET RESPONSE
        Phone phone = Phone.google().withPass(0x01020304, collector.getPublic(), pass);

        Field.tap(device.activity, phone);

        assertEquals(1, results.size());
        GooglePayNfcSdk$TagResult read = (GooglePayNfcSdk$TagResult) results.get(0);
        assertTrue(read.IsSuccess);
        assertEquals(0x9000, read.statusWord);
        // Every negotiation value the phone used comes back, keys in compressed form.
        assertArrayEquals(new byte[] {1, 2, 3, 4}, read.collectorBytes);
        assertArrayEquals(phone.deviceNonce, read.deviceNonce);
        assertArrayEquals(phone.terminalNonce, read.terminalNonce);
        assertArrayEquals(PassCipher.compress(phone.terminalKey), read.negotiatePublicKey);
        assertArrayEquals(PassCipher.compress(phone.sessionKey.getPublic()), read.negotiateEphemeralKey);
        // The signature covers terminal nonce, device nonce, collector bytes and the terminal
        // public key, and verifies with the collector public key the phone was given.
        Signature check = Signature.getInstance("SHA256withECDSA");
        check.initVerify(collector.getPublic());
        check.update(PassCipher.concat(read.terminalNonce, read.deviceNonce, read.collectorBytes, read.negotiatePublicKey));
        assertTrue(check.verify(read.signature));
        // privateKeyData is the terminal key in PKCS#8; with the phone's ephemeral key and nonces
        // plus collector bytes it opens rawResult to the pass text.
        PrivateKey terminal = KeyFactory.getInstance("EC").generatePrivate(new PKCS8EncodedKeySpec(read.privateKeyData));
        byte[] opened = PassCipher.open(terminal, PassCipher.decompress(read.negotiateEphemeralKey),
                PassCipher.concat(read.terminalNonce, read.deviceNonce, read.collectorBytes), read.rawResult);
        assertEquals(pass, new String(opened, StandardCharsets.UTF_8));
    }

    @Test
    public void passiveTagsReachAnActivityListener() {
        ListeningActivity activity = Robolectric.buildActivity(ListeningActivity.class).setup().get();
        // An Activity is accepted as listener; delivery to it is posted, hence the idle.
        assertTrue(reader.enableVas(activity));

        Field.tap(device.activity, new UltralightTag("TICKET 0042"));
        Field.tap(device.activity, new ClassicTag("TICKET 0043"));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, activity.results.size());
        PassiveTag$TagResult ultralight = (PassiveTag$TagResult) activity.results.get(0);
        assertTrue(ultralight.IsSuccess);
        assertEquals("MifareUltralight", ultralight.vendor);
        // Ultralight gives vendor MifareUltralight and the tag's text as rawResult.
        assertEquals("TICKET 0042", new String(ultralight.rawResult, StandardCharsets.US_ASCII));
        PassiveTag$TagResult classic = (PassiveTag$TagResult) activity.results.get(1);
        assertTrue(classic.IsSuccess);
        // For the Classic tag vendor and rawResult are "ticket" and "nfcticket", not the text
        // passed in.
        assertEquals("ticket", classic.vendor);
        assertEquals("nfcticket", new String(classic.rawResult, StandardCharsets.US_ASCII));

        // A plain listener set after the Activity is called directly.
        assertTrue(reader.enableVas(listener));
        Field.tap(device.activity, new UltralightTag("TICKET 0044"));
        // The plain listener holds the third tap with no idle; the Activity still has its two.
        assertEquals(1, results.size());
        assertEquals(2, activity.results.size());
    }

    @Test
    public void tagHandlerComesFirstAndCompatListenerGetsCompatResults() throws Exception {
        KeyPair key = PassCipher.newKeyPair();
        reader.getApplePaySettings().addMerchant("pass.com.example.ticket").addPemKey(PassCipher.toPem(key.getPrivate()));
        List<Tag> handled = new ArrayList<>();
        reader.setTagHandler(tag -> handled.add(tag) && handled.size() == 1); // consumes the first tag only
        List<TagReaderCompat$TagResult> compat = new ArrayList<>();
        // The cast picks the TagReaderCompat overload of enableVas, so results come as compat
        // types.
        assertTrue(reader.enableVas((TagReaderCompat$ITagDecoded) r -> compat.addAll(List.of(r))));

        Field.tap(device.activity, new UltralightTag("TICKET 0042"));
        // The handler consumed the Ultralight tag: no compat result, though the end sound still
        // played.
        assertTrue(compat.isEmpty());
        assertTrue(played(reader.feedback.end));
        Phone phone = Phone.apple().withPass("pass.com.example.ticket", key.getPublic(), "SEAT 12A");
        Field.tap(device.activity, phone);

        // The handler saw the phone too but returned false, so processing went on and gave one
        // compat result.
        assertEquals(2, handled.size());
        assertEquals(1, compat.size());
        TagReaderCompat$ApplePayResult read = (TagReaderCompat$ApplePayResult) compat.get(0);
        assertTrue(read.IsSuccess);
        // Index 0 is the only configured merchant.
        assertEquals(0, read.appleMerchantIDIndex);
        assertArrayEquals(phone.mobileToken, read.appleMobileToken);
        assertTrue(read.appleVasData.length > 33);
    }

    @Test
    public void stateChangesReachTheStateHandler() {
        List<Integer> power = new ArrayList<>();
        List<Integer> readerStates = new ArrayList<>();
        // The handler gets both callbacks; each list keeps its states in arrival order.
        reader.setNfcAdapterStateHandler(new INfcAdapterStateHandler() {
            @Override
            public void onNfcPowerStateChanged(int state) {
                power.add(state);
            }

            @Override
            public void onNfcReaderStateChanged(int state) {
                readerStates.add(state);
            }
        });

        // From here every state change is logged: enableVas, pause, resume, power off and on,
        // suspend and disable, matched in order below.
        assertTrue(reader.enableVas(listener));
        reader.pauseActivity();
        reader.resumeActivity();
        reader.powerNfc(false);
        // Power state changes are checked after idling the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(NfcPowerState.POWERSTATE_OFF, reader.getNfcPowerState());
        // Powering off also moves the reader state to POWERED_OFF.
        assertEquals(NfcReaderState.READERSTATE_POWERED_OFF, reader.getNfcReaderState());
        reader.powerNfc(true);
        shadowOf(Looper.getMainLooper()).idle();
        reader.suspendVas();
        // suspendVas reports SUSPENDED and leaves feedback null.
        assertNull(reader.feedback);
        reader.disableVas();

        // Each power change reports its transition state before the final one.
        assertEquals(List.of(NfcPowerState.POWERSTATE_TURNING_OFF, NfcPowerState.POWERSTATE_OFF,
                NfcPowerState.POWERSTATE_TURNING_ON, NfcPowerState.POWERSTATE_ON), power);
        assertEquals(List.of(NfcReaderState.READERSTATE_ENABLED, NfcReaderState.READERSTATE_DISABLED,
                NfcReaderState.READERSTATE_ENABLED, NfcReaderState.READERSTATE_POWERED_OFF,
                NfcReaderState.READERSTATE_ENABLED, NfcReaderState.READERSTATE_SUSPENDED,
                NfcReaderState.READERSTATE_DISABLED), readerStates);
        // disableVas leaves the reader DISABLED at the end.
        assertEquals(NfcReaderState.READERSTATE_DISABLED, reader.getNfcReaderState());
    }

    @Test
    public void emvProfileIsSentOnceOnAnXt3Only() {
        assertTrue(reader.enableVas(listener));
        // The default fixture's model sends no EMV profile.
        assertEquals("XT2-0000B1 is no XT2 variant", 0, emvProfilesSent());

        // A second fixture resets the statics again and installs model XT3 with its hardware id.
        HandheldFixture xt3 = new HandheldFixture("XT3", "XT3-0001");
        TagReader xt3Reader = new TagReader(xt3.activity);
        assertTrue(xt3Reader.enableVas(listener));
        // Disabling and enabling again on the XT3 sends no second profile: one broadcast in all.
        xt3Reader.disableVas();
        assertTrue(xt3Reader.enableVas(listener));
        assertEquals(1, emvProfilesSent());
    }

    @Test
    public void failedReadsGiveErrorResultsAndTheErrorSound() throws Exception {
        reader.getApplePaySettings().addMerchant("pass.com.example.ticket");
        reader.getGooglePaySettings().setVASCollectorId(0x01020304); // no private key
        assertTrue(reader.enableVas(listener));

        // Without a private key the Google settings are invalid, so the tap fails with "Invalid
        // Settings File" and the error sound.
        Field.tap(device.activity, Phone.google());
        assertFalse(results.get(0).IsSuccess);
        assertEquals("Invalid Settings File", results.get(0).Error);
        assertTrue(played(reader.feedback.error));

        // An Apple phone leaving after one exchange adds a TAG_LOST result with status word
        // 0xA001.
        Field.tap(device.activity, Phone.apple().leaveAfter(1));
        assertEquals(2, results.size());
        assertFalse(results.get(1).IsSuccess);
        assertEquals("TAG_LOST", results.get(1).Error);
        assertEquals(0xA001, results.get(1).statusWord);
    }
}
