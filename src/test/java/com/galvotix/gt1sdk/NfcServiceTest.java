/*
 * Robolectric tests of the cradle-side NfcService over an emulated GT1 communication service
 * installed per test with a chosen version. connect installs it, builds the service, registers the
 * test as its NfcCallback and idles so the binding completes; cradled then attaches a cradle and
 * enables NFC. Results the service delivers go into a blocking queue that next polls with a
 * timeout, so tests can wait for reads that finish after place returns. Two tests parse OSE
 * answers and NDEF records alone.
 */
package com.galvotix.gt1sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Binder;
import android.os.DeadObjectException;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import app.ipc.CommStub;
import app.nfc.GooglePayResult;
import app.nfc.NfcCallback;
import app.nfc.Tag2;
import app.nfc.TagInfo;
import app.nfc.command.GpayOseResponse;
import app.nfc.command.ServiceNotConnectedException;
import app.nfc.ndef.NdefRecord;
import app.nfc.ndef.TypeNameFormat;

import com.galvotix.decryption.PassCipher;
import com.galvotix.gt1communication.Gt1CommunicationService;
import com.galvotix.nfcsdk.ApplePayNfcsdk$TagResult;
import com.galvotix.nfcsdk.TagResult;
import com.galvotix.shared.ApplePayConfiguration$Settings;

import nfcfield.ClassicTag;
import nfcfield.Phone;
import nfcfield.UltralightTag;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.interfaces.ECPrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The cradle through NfcService, over the GT1 communication service stand-in. The test itself is
 * the NfcCallback.
 */
@RunWith(RobolectricTestRunner.class)
public class NfcServiceTest implements NfcCallback {
    /**
     * 0x0101 stays framed; 0x0102 is a version at which the service switches the cradle to direct
     * mode.
     */
    static final int FRAMED = 0x0101;
    static final int DIRECT = 0x0102;

    Gt1CommunicationService cradle;
    NfcService service;
    /**
     * Each tagDecoded call queues its whole array; next expects one-element arrays.
     */
    final BlockingQueue<Object[]> decoded = new LinkedBlockingQueue<>();
    /**
     * Last heartbeat as {status, temperature, fanSpeed}; null until one arrives after Register.
     */
    int[] heartbeat;
    boolean usb;

    void connect(int serviceVersion) {
        cradle = Gt1CommunicationService.install(serviceVersion);
        service = new NfcService(RuntimeEnvironment.getApplication());
        service.Register(this);
        // Runs the queued binding callbacks so bound, directMode and the version are set on
        // return.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Connected, a cradle attached and NFC on. */
    void cradled(int serviceVersion) throws Exception {
        connect(serviceVersion);
        cradle.attach(true);
        // Enable needs the attached cradle; without one it throws ServiceNotConnectedException.
        assertTrue(service.Enable());
    }

    Object next() throws InterruptedException {
        // 20 seconds bounds a read that never completes; a null poll fails with the message.
        Object[] results = decoded.poll(20, TimeUnit.SECONDS);
        assertNotNull("no result in time", results);
        assertEquals(1, results.length);
        return results[0];
    }

    @Test
    public void bindingRegistersCallbacksAndSwitchesToDirectModeFrom0x0102() {
        connect(FRAMED);
        assertTrue(service.bound);
        // The binder registered with the cradle is the service's own callback stub.
        assertSame(service.serviceCallbacks.asBinder(), cradle.callbacks);
        assertEquals(FRAMED, service.GetCommServiceVersion());
        assertFalse(service.directMode);

        // A second connect installs a fresh service at version 0x0102; binding then sets
        // directMode and the cradle's apiMode to 1.
        connect(DIRECT);
        assertTrue(service.directMode);
        assertEquals(1, cradle.apiMode);
    }

    @Test
    public void commandsInFramedMode() throws Exception {
        runCommands(FRAMED);
    }

    @Test
    public void commandsInDirectMode() throws Exception {
        runCommands(DIRECT);
    }

    /**
     * One command sequence for both modes; every check reads the emulated cradle, so both
     * encodings must have the same effect.
     */
    void runCommands(int serviceVersion) throws Exception {
        cradled(serviceVersion);
        assertTrue(usb);
        assertTrue(service.initialized);
        assertTrue(cradle.nfcOn);
        assertEquals("1.4", service.GetRevision());
        assertTrue(service.SetLed((byte) 2, new int[] {255, 128, 0}, 300, 700));
        // LED arguments arrive in order: the byte, three array values, 300, 700.
        assertArrayEquals(new int[] {2, 255, 128, 0, 300, 700}, cradle.led);
        assertTrue(service.SetSettings((short) 30, (short) 250));
        assertEquals(30, cradle.idleTimeout);
        assertEquals(250, cradle.pollingPeriod);
        cradle.device = new UltralightTag("HELLO");
        // Ultralight READ 0x30 of page 6: pages are 4 bytes and a read returns 16, so the expected
        // bytes are memory 24 to 40 (6 × 4 = 24, 24 + 16 = 40).
        assertArrayEquals(Arrays.copyOfRange(((UltralightTag) cradle.device).memory, 24, 40),
                service.NfcTagTransceive(new byte[] {0x30, 0x06}));
        assertTrue(service.RemoveCard());
        // RemoveCard requests removal with delay 1500.
        assertEquals(1500, cradle.removalDelay);
        assertTrue(service.Disable());
        assertFalse(cradle.nfcOn);
        assertTrue(service.Reset());
        assertEquals(1, cradle.resets);
        assertTrue(service.Enable());
        // Unregister turns the cradle's NFC off and drops the binding.
        service.Unregister();
        assertFalse(cradle.nfcOn);
        assertFalse(service.bound);
    }

    @Test
    public void commandsThrowServiceNotConnectedWithoutCradle() throws Exception {
        // In both modes commands throw before any attach and again after an attach then detach.
        for (int serviceVersion : new int[] {FRAMED, DIRECT}) {
            connect(serviceVersion);
            assertThrows(ServiceNotConnectedException.class, service::Enable);
            assertThrows(ServiceNotConnectedException.class,
                    () -> service.NfcTagTransceive(new byte[] {0x30, 0x06}));
            cradle.attach(true);
            cradle.attach(false);
            assertThrows(ServiceNotConnectedException.class, service::GetRevision);
        }
    }

    @Test
    public void heartbeatReachesCallbackOnceRegistered() throws Exception {
        // Like connect but without Register, so no NfcCallback is set yet.
        cradle = Gt1CommunicationService.install(DIRECT);
        service = new NfcService(RuntimeEnvironment.getApplication());
        shadowOf(Looper.getMainLooper()).idle();
        cradle.attach(true);
        assertTrue(service.Enable());
        // Before Register there is no listener: these are dropped.
        cradle.heartbeat(1, 45, 200);
        cradle.place(new UltralightTag("TICKET 0042"));

        service.Register(this);
        cradle.heartbeat(1, 45, 200);
        // Only the heartbeat after Register is seen, its values passed through in order.
        assertArrayEquals(new int[] {1, 45, 200}, heartbeat);
    }

    @Test
    public void unregisterReleasesTheBindingWhenTheServiceIsGone() throws Exception {
        connect(DIRECT);
        // Swaps in a binder on which every transaction throws DeadObjectException.
        service.serviceBinder = CommStub.asInterface(new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                throw new DeadObjectException();
            }
        });

        // Unregister rethrows the DeadObjectException yet still clears bound and unbinds the
        // service connection.
        assertThrows(DeadObjectException.class, service::Unregister);
        assertFalse(service.bound);
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().contains(service.serviceConnection));
    }

    @Test
    public void googleOseAnswerWithLongApplicationDataParses() {
        String label = "500a416e64726f6964506179"; // "AndroidPay"
        // Smart Tap's AID, its label, an application preferred name "Pay" (9F12), priority 1
        String application = "6126" + "4f09a000000476d0000111" + label + "9f1203506179" + "870101" + "7304df620101";
        // Each application entry is 2 + 0x26 = 40 bytes, so four make 160, written with the
        // long-form length 81 A0; the enclosing lengths 81 A4 (4 + 160 = 164) and 81 D5 (12 + 34 +
        // 3 + 164 = 213) are long form too.
        String applicationData = "bf0c81a0" + application.repeat(4);
        byte[] answer = HexFormat.of().parseHex("6f81d5" + label + "c220" + "11".repeat(32) + "a581a4" + applicationData + "9000");

        GpayOseResponse ose = new GpayOseResponse().parse(answer);

        assertTrue(ose.isSuccess());
        assertEquals(4, ose.applications.size());
        // Checking the fourth entry shows all four were parsed through.
        assertArrayEquals(Phone.SMART_TAP, ose.applications.get(3).aid);
        assertEquals("AndroidPay", new String(ose.applications.get(3).label));
        assertEquals(1, ose.applications.get(3).info.priority);
    }

    @Test
    public void ndefRecordsOfAnyTypeAndPayloadLengthRoundTrip() {
        // 12 characters × 25 = 300 bytes, too long for a one-byte payload length.
        byte[] payload = "MEMBER 0042 ".repeat(25).getBytes();
        NdefRecord record = new NdefRecord(TypeNameFormat.External, "t".getBytes(), payload, true, true, null, 0);

        byte[] bytes = record.toBytes();
        NdefRecord[] parsed = NdefRecord.parse(bytes);

        assertEquals(7 + payload.length, bytes.length); // header, type length, 4-byte payload length, type
        assertEquals(1, parsed.length);
        assertArrayEquals("t".getBytes(), parsed[0].type);
        assertArrayEquals(payload, parsed[0].payload);
    }

    @Test
    public void applePhoneOnCradleGivesItsPass() throws Exception {
        // Apple runs in direct mode here, Google in framed mode below.
        cradled(DIRECT);
        KeyPair key = PassCipher.newKeyPair();
        ApplePayConfiguration$Settings settings = new ApplePayConfiguration$Settings();
        settings.addMerchant("pass.com.example.ticket");
        // Only the merchant ids go to the cradle; the test keeps the private key and opens the
        // pass itself.
        service.Apple_SetMerchants(settings.getMerchants());
        cradle.place(Phone.apple().withPass("pass.com.example.ticket", key.getPublic(), "SEAT 12A"));

        ApplePayNfcsdk$TagResult result = (ApplePayNfcsdk$TagResult) next();
        assertTrue(result.IsSuccess);
        assertEquals(0x9000, result.statusWord);
        // rawResult is a 33-byte compressed ephemeral public key followed by the sealed pass,
        // opened with the merchant private key and the SHA-256 of the merchant id.
        byte[] raw = result.rawResult;
        assertEquals("SEAT 12A", new String(PassCipher.open(key.getPrivate(),
                PassCipher.decompress(Arrays.copyOf(raw, 33)), PassCipher.sha256("pass.com.example.ticket".getBytes()),
                Arrays.copyOfRange(raw, 33, raw.length))));
    }

    @Test
    public void googlePhoneOnCradleGivesItsPass() throws Exception {
        cradled(FRAMED);
        KeyPair collector = PassCipher.newKeyPair();
        // The private scalar as 64 zero-padded hex digits, the form Google_Set takes.
        String privateKeyHex = String.format("%064x", ((ECPrivateKey) collector.getPrivate()).getS());
        // Collector bytes 1 2 3 4 match 0x01020304 given to the phone; 1 is the key index.
        service.Google_Set(new byte[] {1, 2, 3, 4}, privateKeyHex, 1);
        String pass = "MEMBER 0042 ".repeat(40); // several frames: read on with GET RESPONSE
        cradle.place(Phone.google().withPass(0x01020304, collector.getPublic(), pass));

        GooglePayResult result = (GooglePayResult) next();
        assertTrue(result.present);
        // For GooglePayResult, sequence carries the status word 0x9000.
        assertEquals(0x9000, result.sequence);
        // Opened with the terminal private key from privateKeyData, the phone's ephemeral key and
        // the concatenated terminal nonce, device nonce and collector bytes.
        assertEquals(pass, new String(PassCipher.open(
                KeyFactory.getInstance("EC").generatePrivate(new PKCS8EncodedKeySpec(result.privateKeyData)),
                PassCipher.decompress(result.negotiateEphemeralKey),
                PassCipher.concat(result.terminalNonce, result.deviceNonce, result.collectorBytes), result.data)));
    }

    @Test
    public void ultralightOnCradleGivesItsText() throws Exception {
        cradled(FRAMED);
        cradle.place(new UltralightTag("TICKET 0042"));

        // Passive reads come back as TagInfo, present set, the tag's text as data.
        TagInfo result = (TagInfo) next();
        assertTrue(result.present);
        assertEquals("TICKET 0042", new String(result.data));
    }

    @Test
    public void tagLostMidReadGivesTagLostInBothModes() throws Exception {
        for (int serviceVersion : new int[] {FRAMED, DIRECT}) {
            cradled(serviceVersion);
            // leaveAfter(1): the tag leaves after one exchange, in mid-read.
            cradle.place(new UltralightTag("TICKET 0042").leaveAfter(1));

            TagInfo result = (TagInfo) next();
            // A lost read: present false, sequence 0xA001 and a serial text ending in the reader's
            // error codes.
            assertFalse(result.present);
            assertEquals(0xA001, result.sequence);
            assertTrue(result.serial, result.serial.endsWith("Code: 0x10 ExtendedErrorCode: 0xB2"));
        }
    }

    @Test
    public void unsupportedTagComesBackIgnored() throws Exception {
        cradled(DIRECT);
        // The cradle does not read a Classic tag: the result is flagged IgnoreResponse with an
        // error.
        cradle.place(new ClassicTag("TICKET 0042"));

        TagResult result = (TagResult) next();
        assertTrue(result.IgnoreResponse);
        assertTrue(result.Error, result.Error.startsWith("Error - Unsupported TAG"));
    }

    /**
     * Both overloads queue their array; which one runs depends on the result type delivered.
     */
    @Override
    public void tagDecoded(TagResult[] tagResults) {
        decoded.add(tagResults);
    }

    @Override
    public void tagDecoded(Tag2[] tagResults) {
        decoded.add(tagResults);
    }

    @Override
    public void tagDiscovered(byte[] cardId) {
    }

    @Override
    public void usbConnected(boolean initialized) {
        usb = initialized;
    }

    @Override
    public void gt1Heartbeat(int status, int temperature, int fanSpeed) {
        heartbeat = new int[] {status, temperature, fanSpeed};
    }
}
