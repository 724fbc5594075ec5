package com.galvotix.gt1communication;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import nfcfield.Device;
import nfcfield.Field;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.zip.CRC32;

/**
 * Stand-in for the GT1 communication service app
 * (com.galvotix.gt1communication/.service.Gt1CommunicationService, which drives the GT1 cradle over
 * USB; neither is here). It answers the binder interface
 * com.galvotix.gt1communication.IGT1CommunicationInterface:
 * <ul>
 *   <li>1 sendCommand(frame): a frame is id (4 bytes), command code (1), payload length (4), payload,
 *   CRC32 of all before it (4); the answer is return code (1), data length (4), data. A failed
 *   command answers return code 1 with an error code and an extended code (4 bytes each) as data;</li>
 *   <li>2 registerCallback(binder), 3 stopPolling (NFC off), 4 getServiceVersion, 5 getSequenceNumber (the
 *   next sequence number), 7 getRevision (firmware revision major &lt;&lt; 8 | minor, 0 without a cradle),
 *   8 setApiMode(mode) (0, the direct calls accepted, from service version 0x0102);</li>
 *   <li>direct calls, 0 on success: 9 setLed(led, rgb, on, off), 10 setSettings(idle timeout, polling
 *   period), 11 reset, 12 nfcOn, 13 nfcOff, 14
 *   exchangeData (transceive; empty when it fails), 15 removeCard(delay).</li>
 * </ul>
 * It calls back com.galvotix.gt1communication.IGT1Callbacks: 1 tagDiscovered(RF_INTF_ACTIVATED_NTF)
 * when a device is placed on the cradle with NFC on, 2 usbConnected when a cradle is attached or
 * detached, 3 heartbeat(status, temperature, fan speed; one byte each).
 */
public class Gt1CommunicationService extends Binder {
    public static final String DESCRIPTOR = "com.galvotix.gt1communication.IGT1CommunicationInterface";
    public static final String CALLBACKS = "com.galvotix.gt1communication.IGT1Callbacks";
    public static final ComponentName COMPONENT = new ComponentName("com.galvotix.gt1communication",
            "com.galvotix.gt1communication.service.Gt1CommunicationService");

    /** Error codes: no cradle on USB, a frame whose length or CRC is wrong, an unknown or malformed command. */
    public static final int NOT_CONNECTED = 0x01;
    public static final int BAD_FRAME = 0x02;
    public static final int BAD_COMMAND = 0x03;
    /** Error and extended code of a transceive no device answered. */
    public static final int TAG_LOST = 0x10;
    public static final int TAG_LOST_EXTENDED = 0xB2;

    public final int serviceVersion;
    public int revision = 0x0104;
    public IBinder callbacks;
    public int apiMode = 0;
    public int sequence = 0;
    public boolean attached = false;
    public boolean nfcOn = false;
    /** LED index, red, green, blue, on time, off time, as last set. */
    public int[] led;
    public int idleTimeout;
    public int pollingPeriod;
    public int resets = 0;
    /** Delay of the last card removal, -1 before any. */
    public int removalDelay = -1;
    public Device device;

    public Gt1CommunicationService(int serviceVersion) {
        this.serviceVersion = serviceVersion;
    }

    /** Makes Robolectric hand this service to bindService calls for its component. */
    public static Gt1CommunicationService install(int serviceVersion) {
        Gt1CommunicationService service = new Gt1CommunicationService(serviceVersion);
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent().setComponent(COMPONENT), COMPONENT, service);
        return service;
    }

    /** A cradle is plugged in (true) or pulled out (false). */
    public void attach(boolean attached) throws RemoteException {
        this.attached = attached;
        if (!attached) {
            nfcOn = false;
            device = null;
        }
        Parcel data = callbackData();
        data.writeInt(attached ? 1 : 0);
        call(2, data);
    }

    /** The device is put on the cradle; with NFC on, its activation is reported. */
    public void place(Device device) throws RemoteException {
        this.device = device;
        if (attached && nfcOn) {
            Parcel data = callbackData();
            data.writeByteArray(activation(device));
            call(1, data);
        }
    }

    public void heartbeat(int status, int temperature, int fanSpeed) throws RemoteException {
        Parcel data = callbackData();
        data.writeByteArray(new byte[] {(byte) status, (byte) temperature, (byte) fanSpeed});
        call(3, data);
    }

    private static Parcel callbackData() {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(CALLBACKS);
        return data;
    }

    private void call(int code, Parcel data) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            if (callbacks != null) {
                callbacks.transact(code, data, reply, 0);
                reply.readException();
            }
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * RF_INTF_ACTIVATED_NTF (GID 1, OID 5) for the device, polled by NFC-A at 106 kbit/s: ISO-DEP
     * (protocol 0x04, ISO-DEP interface, its ATS) for a phone, else the frame interface with
     * protocol T2T (0x02) for an Ultralight or MIFARE Classic (0x80).
     */
    public static byte[] activation(Device device) {
        int[] technologies = device.technologies();
        boolean isoDep = Arrays.stream(technologies).anyMatch(t -> t == Field.ISO_DEP);
        boolean ultralight = Arrays.stream(technologies).anyMatch(t -> t == Field.MIFARE_ULTRALIGHT);
        byte[] uid = device.uid();
        byte[] ats = isoDep ? new byte[] {0x78, (byte) 0x80, 0x70, 0x02} : new byte[0];
        int length = 7 + 5 + uid.length + 3 + 1 + (isoDep ? 1 + ats.length : 0);
        ByteBuffer ntf = ByteBuffer.allocate(3 + length);
        ntf.put((byte) 0x61).put((byte) 0x05).put((byte) length);
        ntf.put((byte) 0x01).put((byte) (isoDep ? 0x02 : 0x01)); // discovery id, RF interface
        ntf.put((byte) (isoDep ? 0x04 : ultralight ? 0x02 : 0x80));
        ntf.put((byte) 0x00).put((byte) 0xFF).put((byte) 0x01); // NFC-A poll, max payload, credits
        ntf.put((byte) (5 + uid.length)).put((byte) 0x44).put((byte) 0x00); // SENS_RES
        ntf.put((byte) uid.length).put(uid).put((byte) 1).put((byte) (isoDep ? 0x20 : ultralight ? 0x00 : 0x08));
        ntf.put((byte) 0x00).put((byte) 0x00).put((byte) 0x00); // data exchange mode, bit rates
        ntf.put((byte) (isoDep ? 1 + ats.length : 0));
        if (isoDep) {
            ntf.put((byte) ats.length).put(ats);
        }
        return ntf.array();
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
        if (code < 1 || code > 15 || code == 6) {
            return false;
        }
        data.enforceInterface(DESCRIPTOR);
        reply.writeNoException();
        switch (code) {
            case 1:
                reply.writeByteArray(sendCommand(data.createByteArray()));
                break;
            case 2:
                callbacks = data.readStrongBinder();
                break;
            case 3:
                nfcOn = false;
                break;
            case 4:
                reply.writeInt(serviceVersion);
                break;
            case 5:
                reply.writeInt(++sequence);
                break;
            case 7:
                reply.writeInt(attached ? revision : 0);
                break;
            case 8:
                apiMode = data.readInt();
                reply.writeInt(serviceVersion >= 0x0102 ? 0 : BAD_COMMAND);
                break;
            case 9: {
                int index = data.readByte();
                int[] rgb = data.createIntArray();
                reply.writeInt(rgb == null || rgb.length != 3 ? BAD_COMMAND
                        : led(index, rgb[0], rgb[1], rgb[2], data.readInt(), data.readInt()));
                break;
            }
            case 10:
                reply.writeInt(settings(data.readInt(), data.readInt()));
                break;
            case 11:
                reply.writeInt(reset());
                break;
            case 12:
            case 13:
                reply.writeInt(nfc(code == 12));
                break;
            case 14: {
                byte[] answer = transceive(data.createByteArray());
                reply.writeByteArray(answer != null ? answer : new byte[0]);
                break;
            }
            case 15:
                reply.writeInt(removeCard(data.readInt()));
                break;
        }
        return true;
    }

    /** Framed mode: checks the frame, runs its command, answers in the response layout. */
    public byte[] sendCommand(byte[] frame) {
        ByteBuffer in = ByteBuffer.wrap(frame);
        int length = frame.length >= 13 ? in.getInt(5) : -1;
        if (length < 0 || frame.length != 13 + length) {
            return failure(BAD_FRAME, 0);
        }
        CRC32 crc = new CRC32();
        crc.update(frame, 0, 9 + length);
        if ((int) crc.getValue() != in.getInt(9 + length)) {
            return failure(BAD_FRAME, 1);
        }
        ByteBuffer payload = ByteBuffer.wrap(frame, 9, length).slice();
        try {
            int status;
            byte[] data = new byte[0];
            switch (frame[4]) {
                case 0x01: // LED_BLINK
                    status = led(payload.get(), payload.getShort(), payload.getShort(), payload.getShort(),
                            payload.getShort(), payload.getShort());
                    break;
                case 0x02: // VERSION
                    status = attached ? 0 : NOT_CONNECTED;
                    data = new byte[] {(byte) (revision >> 8), (byte) revision};
                    break;
                case 0x03: // RESET
                    payload.getShort();
                    status = reset();
                    break;
                case 0x04: // SETTINGS
                    status = settings(payload.getShort(), payload.getShort());
                    break;
                case 0x0b: // NFC_ON
                case 0x0c: // NFC_OFF
                    status = nfc(frame[4] == 0x0b);
                    break;
                case 0x0d: { // NFC_TRANSCEIVE: two zero bytes, length, command
                    byte[] command = new byte[payload.get(2) & 0xFF];
                    payload.position(3);
                    payload.get(command);
                    data = transceive(command);
                    if (data == null) {
                        return failure(attached ? TAG_LOST : NOT_CONNECTED, attached ? TAG_LOST_EXTENDED : 0);
                    }
                    status = 0;
                    break;
                }
                case 0x10: // NFC_REMOVECARD
                    status = removeCard(payload.getShort());
                    break;
                default:
                    return failure(BAD_COMMAND, frame[4] & 0xFF);
            }
            if (status != 0) {
                return failure(status, frame[4] & 0xFF);
            }
            return ByteBuffer.allocate(5 + data.length).put((byte) 0).putInt(data.length).put(data).array();
        } catch (RuntimeException e) {
            return failure(BAD_COMMAND, frame[4] & 0xFF);
        }
    }

    private static byte[] failure(int errorCode, int extendedCode) {
        return ByteBuffer.allocate(13).put((byte) 1).putInt(8).putInt(errorCode).putInt(extendedCode).array();
    }

    private int led(int index, int red, int green, int blue, int onTime, int offTime) {
        if (!attached) {
            return NOT_CONNECTED;
        }
        led = new int[] {index, red, green, blue, onTime, offTime};
        return 0;
    }

    private int settings(int idleTimeout, int pollingPeriod) {
        if (!attached) {
            return NOT_CONNECTED;
        }
        this.idleTimeout = idleTimeout;
        this.pollingPeriod = pollingPeriod;
        return 0;
    }

    /** The reader restarts with NFC off. */
    private int reset() {
        if (!attached) {
            return NOT_CONNECTED;
        }
        resets++;
        nfcOn = false;
        return 0;
    }

    private int nfc(boolean on) {
        if (!attached) {
            return NOT_CONNECTED;
        }
        nfcOn = on;
        return 0;
    }

    /** The device's answer, or null when NFC is off, no device is on the cradle or it was lost. */
    private byte[] transceive(byte[] command) {
        if (!attached || !nfcOn || device == null) {
            return null;
        }
        try {
            return device.transceive(command);
        } catch (Exception e) {
            return null;
        }
    }

    /** The card is taken off the cradle once it has been read. */
    private int removeCard(int delay) {
        if (!attached) {
            return NOT_CONNECTED;
        }
        removalDelay = delay;
        device = null;
        return 0;
    }
}
