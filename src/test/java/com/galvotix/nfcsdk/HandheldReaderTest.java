package com.galvotix.nfcsdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galvotix.decryption.PassCipher;
import com.galvotix.shared.ApplePayConfiguration$MerchantInfo;
import com.galvotix.shared.ApplePayConfiguration$Settings;

import nfcfield.Field;
import nfcfield.Phone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.security.KeyPair;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HandheldReaderTest {
    HandheldFixture device;
    TagReader reader;
    final List<TagResult> results = new ArrayList<>();

    @Before
    public void setUp() {
        device = new HandheldFixture();
        reader = new TagReader(device.activity);
    }

    @Test
    public void merchantsAndCollectorAreConfigured() throws Exception {
        ApplePayConfiguration$Settings apple = reader.getApplePaySettings();
        ApplePayConfiguration$MerchantInfo merchant = apple.addMerchant("pass.com.example.ticket");
        assertTrue(merchant.setMerchantURL("https://example.com/vas", false));
        assertTrue(merchant.setVASFilter(new byte[] {1, 2, 3, 4, 5}));
        assertFalse("a 4-byte VAS filter is refused", merchant.setVASFilter(new byte[] {1, 2, 3, 4}));
        assertTrue(merchant.addPemKey(PassCipher.toPem(HandheldFixture.newKey().getPrivate())));
        assertEquals(1, merchant.getKeyBytesList().size());

        GooglePayNfcSdk$Settings google = reader.getGooglePaySettings();
        assertTrue(google.setVASCollectorId(0x01020304));
        assertArrayEquals(new byte[] {1, 2, 3, 4}, google.getCollectorId());
        KeyPair collector = HandheldFixture.newKey();
        assertTrue(google.googleSetVASPrivateKeyFromPemString(PassCipher.toPem(collector.getPrivate()), 7));
        assertEquals(64, google.getPrivateKeyHex().length());
        assertEquals(7, google.getKeyIndex());
        assertTrue(google.isValid());
        assertFalse("a 63-character key is refused", google.setPrivateKeyHex(google.getPrivateKeyHex().substring(1), 8));
        assertEquals(7, google.getKeyIndex());

        // The deprecated setters act on the same settings.
        assertTrue(reader.appleSetMerchantUrl("https://example.com/other"));
        assertEquals("https://example.com/other", merchant.getMerchantUrl());
        assertTrue(reader.googleSetVASCollectorId(0x0A0B0C0D));
        assertArrayEquals(new byte[] {10, 11, 12, 13}, google.getCollectorId());
    }

    @Test
    public void applePhoneGivesOneResultPerMerchant() throws Exception {
        KeyPair key = HandheldFixture.newKey();
        ApplePayConfiguration$MerchantInfo withPass = reader.getApplePaySettings().addMerchant("pass.com.example.ticket");
        withPass.addPemKey(PassCipher.toPem(key.getPrivate()));
        reader.getApplePaySettings().addMerchant("pass.com.example.other");
        assertTrue(reader.enableVas((TagReader$OnTagDecodedListener) r -> results.addAll(List.of(r))));

        Field.tap(device.activity, Phone.apple().withPass("pass.com.example.ticket", key.getPublic(), "SEAT 12A"));

        assertEquals(2, results.size());
        ApplePayNfcsdk$TagResult read = (ApplePayNfcsdk$TagResult) results.get(0);
        assertTrue(read.IsSuccess);
        assertEquals(0x9000, read.statusWord);
        assertEquals("pass.com.example.ticket", read.merchantInfo.getMerchantID());
        assertEquals(8, read.mobileToken.length);
        assertTrue(read.rawResult.length > 33);
        ApplePayNfcsdk$TagResult missing = (ApplePayNfcsdk$TagResult) results.get(1);
        assertFalse(missing.IsSuccess);
        assertEquals("6A83", missing.Error);
        assertNull(missing.mobileToken);
    }
}
