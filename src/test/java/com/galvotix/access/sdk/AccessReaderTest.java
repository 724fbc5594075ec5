/*
 * Robolectric tests of the access-layer TagReader and AccessController, reading through the
 * handheld's own NFC field and through a cradle emulated by the installed GT1 communication
 * service. setUp resets the SDK, installs both services, registers a ListeningActivity for results
 * and a list for cradle events, configures one Apple merchant key and one Google collector key,
 * and resumes the reader. Cradle results are posted, so tests pump the main looper until they
 * arrive.
 */
package com.galvotix.access.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import app.nfc.Tag2;
import app.nfc.TagInfo;
import app.nfc.TagType;

import com.galvotix.decryption.DecryptionService;
import com.galvotix.decryption.PassCipher;
import com.galvotix.gt1communication.Gt1CommunicationService;
import com.galvotix.nfcsdk.HandheldFixture;
import com.galvotix.nfcsdk.NfcPowerState;
import com.galvotix.nfcsdk.NfcReaderState;

import nfcfield.Device;
import nfcfield.Field;
import nfcfield.Phone;
import nfcfield.UltralightTag;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;

/** The access SDK on a handheld with a GT1 communication service (0x0206: direct mode) to cradle it in. */
@RunWith(RobolectricTestRunner.class)
public class AccessReaderTest {
    HandheldFixture device;
    Gt1CommunicationService cradle;
    ListeningActivity app;
    AccessController controller;
    TagReader reader;
    /**
     * Cradle states the controller reports, in order.
     */
    final List<AccessEventService.AccessState> events = new ArrayList<>();
    /**
     * Phones seal Apple passes with the public half; the reader holds the private half as PEM and
     * decrypts them.
     */
    KeyPair merchantKey;
    KeyPair collectorKey;

    /** An app's Activity as the listener: results reach it on its UI thread. */
    public static class ListeningActivity extends Activity implements TagReader$OnTagDecodedListener {
        final List<TagResult> results = new ArrayList<>();

        @Override
        public void OnTagDecoded(TagResult[] tagResults) {
            assertSame(Looper.getMainLooper().getThread(), Thread.currentThread());
            results.addAll(List.of(tagResults));
        }
    }

    @Before
    public void setUp() throws Exception {
        // Built first, so the SDK statics are cleared before anything below.
        device = new HandheldFixture();
        DecryptionService.install();
        // Installed before resumeActivity, which registers callbacks with it, as the resume test
        // checks.
        cradle = Gt1CommunicationService.install(0x0206);
        app = Robolectric.buildActivity(ListeningActivity.class).setup().get();
        controller = new AccessController(app);
        controller.setAccessEventListener((service, state) -> events.add(state));
        reader = new TagReader(controller);
        reader.setTagDecodeListener(app);
        merchantKey = PassCipher.newKeyPair();
        // This merchant id is the one the test phones get in withPass.
        reader.getApplePaySettings().addMerchant("pass.com.example.stadium").addPemKey(PassCipher.toPem(merchantKey.getPrivate()));
        collectorKey = PassCipher.newKeyPair();
        reader.getGooglePaySettings().setVASCollectorId(20180608);
        reader.getGooglePaySettings().googleSetVASPrivateKeyFromPemString(PassCipher.toPem(collectorKey.getPrivate()), 1);
        // idle runs the service connection callbacks that resumeActivity leaves on the main
        // looper, so tests start bound.
        reader.resumeActivity();
        idle();
    }

    /**
     * Robolectric's paused main looper runs posted tasks only when idled, as here.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Places the device on the cradle and waits for its result and for the card removal. */
    TagResult read(Device onCradle) throws Exception {
        app.results.clear();
        // -1 means no removal request yet; the reader sets a delay when it asks for removal.
        cradle.removalDelay = -1;
        cradle.place(onCradle);
        // Up to 2000 rounds of 10 ms, about 20 seconds; each drains the main looper so posted
        // results reach the activity.
        for (int i = 0; i < 2000 && (app.results.isEmpty() || cradle.removalDelay < 0); i++) {
            idle();
            Thread.sleep(10);
        }
        // Exactly one result per placed device, earlier ones cleared above.
        assertEquals(1, app.results.size());
        return app.results.get(0);
    }

    static String text(byte[] bytes) {
        return new String(bytes, StandardCharsets.UTF_8);
    }

    @Test
    public void handheldWalletPassesReachTheListenerDecrypted() throws Exception {
        // Not cradled, so enabling acts on the handheld reader that Field.tap reaches.
        assertTrue(reader.setReaderState(reader.READERSTATE_ENABLED));

        Field.tap(device.activity, Phone.apple().withPass("pass.com.example.stadium", merchantKey.getPublic(), "GATE 4 SEAT 7"));
        Field.tap(device.activity, Phone.google().withPass(20180608, collectorKey.getPublic(), "GATE 2 SEAT 14"));

        // No idle needed: handheld results arrive before Field.tap returns, in tap order.
        assertEquals(2, app.results.size());
        ApplePay$TagResult apple = (ApplePay$TagResult) app.results.get(0);
        assertEquals(VendorType.Apple, apple.vendorType);
        assertEquals("pass.com.example.stadium", text(apple.merchantBytes));
        assertEquals("GATE 4 SEAT 7", text(apple.getDecryptedResult()));
        GooglePay$TagResult google = (GooglePay$TagResult) app.results.get(1);
        assertEquals(VendorType.Google, google.vendorType);
        assertEquals("GATE 2 SEAT 14", text(google.getDecryptedResult()));
    }

    @Test
    public void ignoreTagLostDropsTagLostResults() throws Exception {
        reader.setReaderState(reader.READERSTATE_ENABLED);
        Phone leaving = Phone.apple().withPass("pass.com.example.stadium", merchantKey.getPublic(), "GATE 4 SEAT 7");

        // leaveAfter(1) makes the phone leave after one exchange, so the read ends as tag lost
        // with status 0xA001.
        Field.tap(device.activity, leaving.leaveAfter(1));
        assertEquals(0xA001, app.results.get(0).statusWord);

        app.results.clear();
        reader.setIgnoreTagLost(true);
        Field.tap(device.activity, leaving.leaveAfter(1));
        assertTrue(app.results.isEmpty());
    }

    @Test
    public void aLostSecondMerchantLeavesTheFirstPassRead() throws Exception {
        // The arena merchant is asked after the stadium one; leaving after two exchanges loses the
        // phone there, and ignoreTagLost drops only that result.
        reader.getApplePaySettings().addMerchant("pass.com.example.arena");
        reader.setIgnoreTagLost(true);
        reader.setReaderState(reader.READERSTATE_ENABLED);

        Field.tap(device.activity, Phone.apple().withPass("pass.com.example.stadium", merchantKey.getPublic(), "GATE 4 SEAT 7").leaveAfter(2));

        assertEquals(1, app.results.size());
        assertEquals("GATE 4 SEAT 7", text(((ApplePay$TagResult) app.results.get(0)).getDecryptedResult()));
    }

    @Test
    public void readerStateActsOnTheHandheldWhenNotCradled() {
        // The handheld nfcsdk reader that setReaderState drives while no cradle is attached.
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

    @Test
    public void resumeRegistersWithTheCradleAndBindsDecryptionPauseUndoesBoth() {
        // setUp's resume already registered with the cradle service and bound decryption, before
        // any cradle is attached.
        assertTrue(cradle.callbacks != null);
        assertTrue(reader.decryptionServiceBound);
        // The cradle reader is returned even while nothing is cradled.
        assertSame(reader.externalTagReader, reader.getNfcServiceInterface());

        reader.pauseActivity();

        assertFalse(reader.decryptionServiceBound);
        // Robolectric records each unbind; pausing releases both the decryption connection and the
        // cradle reader's own connection.
        List<?> unbound = shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections();
        assertTrue(unbound.contains(reader.connection));
        assertTrue(unbound.contains(reader.externalTagReader.serviceConnection));
    }

    @Test
    public void cradleAttachPushesSettingsSwitchesTheHandheldAndReportsCradled() throws Exception {
        // attach(true) emulates a cradle connecting: the reader pushes its wallet settings to the
        // cradle reader and CRADLED is reported.
        cradle.attach(true);

        assertEquals(List.of(AccessEventService.AccessState.CRADLED), events);
        assertTrue(reader.isCradled());
        // assertSame: the cradle reader holds this very merchant list, not a copy.
        assertSame(reader.getApplePaySettings().getMerchants(), reader.externalTagReader.settings.getMerchants());
        assertArrayEquals(reader.getGooglePaySettings().getCollectorId(), reader.externalTagReader.cardSettings.collectorId);
        // After attach the handheld reader reports ENABLED; after detach, DISABLED.
        assertEquals(NfcReaderState.READERSTATE_ENABLED, reader.internalTagReader.getNfcReaderState());

        cradle.attach(false);

        assertEquals(List.of(AccessEventService.AccessState.CRADLED, AccessEventService.AccessState.UNCRADLED), events);
        assertFalse(controller.isCradled());
        assertEquals(NfcReaderState.READERSTATE_DISABLED, reader.internalTagReader.getNfcReaderState());
    }

    @Test
    public void readerStateActsOnTheCradleWhileCradled() throws Exception {
        cradle.attach(true);

        assertTrue(reader.setReaderState(reader.READERSTATE_ENABLED));
        idle();
        // Checked after idling: the cradle's NFC is on while the handheld radio reads off.
        assertTrue(cradle.nfcOn);
        assertEquals(NfcPowerState.POWERSTATE_OFF, reader.internalTagReader.getNfcPowerState());
        assertTrue(reader.setReaderState(reader.READERSTATE_DISABLED));
        assertFalse(cradle.nfcOn);
        // RESET while cradled sends one reset to the cradle.
        assertTrue(reader.setReaderState(reader.READERSTATE_RESET));
        assertEquals(1, cradle.resets);
    }

    @Test
    public void cradleReadsReachTheListenerDecryptedAndTheCardIsRemoved() throws Exception {
        cradle.attach(true);
        reader.setReaderState(reader.READERSTATE_ENABLED);

        ApplePay$TagResult apple = (ApplePay$TagResult) read(
                Phone.apple().withPass("pass.com.example.stadium", merchantKey.getPublic(), "GATE 4 SEAT 7"));
        assertEquals("GATE 4 SEAT 7", text(apple.getDecryptedResult()));
        // The removal delay depends on the result: 3000 after the Apple pass, 2000 after the
        // Google one.
        assertEquals(3000, cradle.removalDelay);

        GooglePay$TagResult google = (GooglePay$TagResult) read(
                Phone.google().withPass(20180608, collectorKey.getPublic(), "GATE 2 SEAT 14"));
        assertTrue(google.IsSuccess);
        assertEquals("GATE 2 SEAT 14", text(google.getDecryptedResult()));
        assertEquals(2000, cradle.removalDelay);

        // A passive Ultralight tag gives VendorType.Passive with its text as rawResult.
        TagResult passive = read(new UltralightTag("TICKET-42"));
        assertEquals(VendorType.Passive, passive.vendorType);
        assertEquals("TICKET-42", text(passive.rawResult));
    }

    @Test
    public void cradleAppleErrorsAreSkippedAndLaterReadsStillArrive() throws Exception {
        cradle.attach(true);
        reader.setReaderState(reader.READERSTATE_ENABLED);
        // Set by hand because this placement bypasses read; the loop waits, without idling, just
        // for the removal request.
        cradle.removalDelay = -1;
        // An iPhone whose OSE answer lacks the loyalty capabilities: INVALID_MOBILE_CAPABILITIES.
        cradle.place(new Phone(true) {
            @Override
            protected byte[] answer(byte[] command) {
                // Every command gets this same fixed answer.
                return HexFormat.of().parseHex("6f1d50084170706c655061799f210201009f2404000000009f2304000000009000");
            }
        });
        for (int i = 0; i < 2000 && cradle.removalDelay < 0; i++) {
            Thread.sleep(10);
        }

        // read clears results and idles, so a result queued for the failed phone would arrive
        // there and break its count of one; the single Passive result shows the error was skipped.
        assertEquals(VendorType.Passive, read(new UltralightTag("TICKET-42")).vendorType);
    }

    @Test
    public void lockedCradleResultsAreSkippedBesideOthers() {
        // Tag-lost entry: sequence 0xA001, present left false.
        TagInfo lost = new TagInfo();
        lost.tagType = TagType.Passive;
        lost.sequence = 0xA001;
        TagInfo read = new TagInfo();
        read.tagType = TagType.Passive;
        read.present = true;
        read.data = "TICKET-42".getBytes(StandardCharsets.UTF_8);
        // ignoreTagLost drops the lost entry while the other entry still passes.
        reader.setIgnoreTagLost(true);

        // Calls the cradle callback directly, bypassing the communication service.
        reader.tagDecoded(new Tag2[] {lost, read});
        idle();

        assertEquals(1, app.results.size());
        assertEquals("TICKET-42", text(app.results.get(0).rawResult));
    }

    @Test
    public void heartbeatReachesTheAccessController() throws Exception {
        // Arguments land in batteryPercent, rssi and errorStatus in order, with no idle needed.
        cradle.heartbeat(87, 35, 2);

        assertEquals(87, controller.batteryPercent);
        assertEquals(35, controller.rssi);
        assertEquals(2, controller.errorStatus);
    }
}
