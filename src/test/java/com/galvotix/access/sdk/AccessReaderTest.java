package com.galvotix.access.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.galvotix.decryption.DecryptionService;
import com.galvotix.decryption.PassCipher;
import com.galvotix.nfcsdk.HandheldFixture;
import com.galvotix.nfcsdk.NfcReaderState;

import nfcfield.Field;
import nfcfield.Phone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AccessReaderTest {
    HandheldFixture device;
    AccessController controller;
    TagReader reader;
    final List<TagResult> results = new ArrayList<>();
    KeyPair merchantKey;
    KeyPair collectorKey;

    @Before
    public void setUp() throws Exception {
        device = new HandheldFixture();
        DecryptionService.install();
        controller = new AccessController(device.activity);
        reader = new TagReader(controller);
        reader.setTagDecodeListener(r -> results.addAll(List.of(r)));
        merchantKey = PassCipher.newKeyPair();
        reader.getApplePaySettings().addMerchant("pass.com.example.stadium").addPemKey(PassCipher.toPem(merchantKey.getPrivate()));
        collectorKey = PassCipher.newKeyPair();
        reader.getGooglePaySettings().setVASCollectorId(20180608);
        reader.getGooglePaySettings().googleSetVASPrivateKeyFromPemString(PassCipher.toPem(collectorKey.getPrivate()), 1);
        reader.resumeActivity();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(byte[] bytes) {
        return new String(bytes, StandardCharsets.UTF_8);
    }

    @Test
    public void handheldWalletPassesReachTheListenerDecrypted() throws Exception {
        assertTrue(reader.setReaderState(reader.READERSTATE_ENABLED));

        Field.tap(device.activity, Phone.apple().withPass("pass.com.example.stadium", merchantKey.getPublic(), "GATE 4 SEAT 7"));
        Field.tap(device.activity, Phone.google().withPass(20180608, collectorKey.getPublic(), "GATE 2 SEAT 14"));

        assertEquals(2, results.size());
        ApplePay$TagResult apple = (ApplePay$TagResult) results.get(0);
        assertEquals(VendorType.Apple, apple.vendorType);
        assertEquals("pass.com.example.stadium", text(apple.merchantBytes));
        assertEquals("GATE 4 SEAT 7", text(apple.getDecryptedResult()));
        GooglePay$TagResult google = (GooglePay$TagResult) results.get(1);
        assertEquals(VendorType.Google, google.vendorType);
        assertEquals("GATE 2 SEAT 14", text(google.getDecryptedResult()));
    }

    @Test
    public void ignoreTagLostDropsTagLostResults() throws Exception {
        reader.setReaderState(reader.READERSTATE_ENABLED);
        Phone leaving = Phone.apple().withPass("pass.com.example.stadium", merchantKey.getPublic(), "GATE 4 SEAT 7");

        Field.tap(device.activity, leaving.leaveAfter(1));
        assertEquals(0xA001, results.get(0).statusWord);

        results.clear();
        reader.setIgnoreTagLost(true);
        Field.tap(device.activity, leaving.leaveAfter(1));
        assertTrue(results.isEmpty());
    }

    @Test
    public void readerStateActsOnTheHandheldWhenNotCradled() {
        com.galvotix.nfcsdk.TagReader handheld = reader.internalTagReader;

        assertTrue(reader.setReaderState(reader.READERSTATE_ENABLED));
        assertEquals(NfcReaderState.READERSTATE_ENABLED, handheld.getNfcReaderState());
        assertTrue(reader.setReaderState(reader.READERSTATE_SUSPENDED));
        assertEquals(NfcReaderState.READERSTATE_SUSPENDED, handheld.getNfcReaderState());
        assertTrue(reader.setReaderState(reader.READERSTATE_ENABLED));
        assertTrue(reader.setReaderState(reader.READERSTATE_DISABLED));
        assertEquals(NfcReaderState.READERSTATE_DISABLED, handheld.getNfcReaderState());
        assertTrue(reader.setReaderState(reader.READERSTATE_ENABLED));
        assertTrue(reader.setReaderState(reader.READERSTATE_RESET));
        assertEquals(NfcReaderState.READERSTATE_DISABLED, handheld.getNfcReaderState());
        assertFalse(reader.setReaderState(reader.READERSTATE_POWERED_OFF));
        assertFalse(reader.setReaderState(12345));
    }

    @Test
    public void turnstileIsAPortalThatNeverLocks() {
        Portal turnstile = new Turnstile(device.activity);
        assertEquals(0, turnstile.getLockState());
        assertFalse(turnstile.lock());
        assertFalse(turnstile.release());
    }
}
