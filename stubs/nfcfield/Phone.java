package nfcfield;

import com.galvotix.decryption.PassCipher;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for a phone with a wallet app (no real phone here), answering the APDUs a terminal
 * sends it.
 * <p>Apple VAS: SELECT OSE.VAS.01 gives template 6F (50 "ApplePay", 9F21 version 0100, 9F24
 * nonce, 9F23 capabilities 00000003), 33 bytes in all; GET VAS DATA (80 CA) for a merchant id hash
 * (9F25) it holds a pass for gives template 70 (9F2A mobile token, 9F27 the pass sealed to the
 * merchant's key, see {@link PassCipher}), else 6A83.
 * <p>Smart Tap: SELECT OSE.VAS.01 gives template 6F (50 "AndroidPay", C0 version, C2 a fresh
 * device nonce); negotiate (90 53, NDEF "ngr") is answered when its signature checks out with the
 * collector's key, with the phone's session key in "nrs"/"dpk"; get data (90 50, NDEF "srq")
 * gives "srs" holding the pass sealed between the session keys, in frames of at most
 * {@link #MAX_FRAME} bytes, 9100 announcing the next one for GET RESPONSE (90 C0).
 */
public class Phone extends Device {
    public static final byte[] OSE = "OSE.VAS.01".getBytes(StandardCharsets.US_ASCII);
    public static final byte[] SMART_TAP = {(byte) 0xA0, 0x00, 0x00, 0x04, 0x76, (byte) 0xD0, 0x00, 0x01, 0x11};
    public static final int MAX_FRAME = 250;

    public final boolean apple;
    /** Apple passes by SHA-256 of the merchant id, Smart Tap passes by collector id. */
    public final Map<String, Pass> passes = new HashMap<>();
    public final byte[] mobileToken = random(8);

    public byte[] deviceNonce;
    public byte[] terminalNonce;
    public PublicKey terminalKey;
    public KeyPair sessionKey;
    public byte[] pending;

    public static class Pass {
        public final PublicKey key;
        public final byte[] text;

        Pass(PublicKey key, String text) {
            this.key = key;
            this.text = text.getBytes(StandardCharsets.UTF_8);
        }
    }

    protected Phone(boolean apple) {
        this.apple = apple;
    }

    public static Phone apple() {
        return new Phone(true);
    }

    public static Phone google() {
        return new Phone(false);
    }

    /** An Apple pass of this merchant, sealed to its public key. */
    public Phone withPass(String merchantId, PublicKey merchantKey, String text) throws Exception {
        passes.put(hex(PassCipher.sha256(merchantId.getBytes())), new Pass(merchantKey, text));
        return this;
    }

    /** A Smart Tap pass of this collector, whose public key signs the terminal's session. */
    public Phone withPass(int collectorId, PublicKey collectorKey, String text) {
        passes.put(hex(ByteBuffer.allocate(4).putInt(collectorId).array()), new Pass(collectorKey, text));
        return this;
    }

    @Override
    protected byte[] answer(byte[] c) {
        try {
            int cla = c[0] & 0xFF;
            int ins = c[1] & 0xFF;
            if (cla == 0x00 && ins == 0xA4) {
                return select(Arrays.copyOfRange(c, 5, 5 + (c[4] & 0xFF)));
            } else if (apple && cla == 0x80 && ins == 0xCA) {
                return getVasData(c);
            } else if (!apple && cla == 0x90 && ins == 0x53) {
                return negotiate(c);
            } else if (!apple && cla == 0x90 && ins == 0x50) {
                return getData(c);
            } else if (!apple && cla == 0x90 && ins == 0xC0) {
                return nextFrame();
            }
            return sw(0x6D00);
        } catch (Exception e) {
            return sw(0x6F00);
        }
    }

    private byte[] select(byte[] aid) {
        if (Arrays.equals(aid, OSE)) {
            if (apple) {
                return PassCipher.concat(tlv(0x6F, PassCipher.concat(
                        tlv(0x50, "ApplePay".getBytes(StandardCharsets.US_ASCII)),
                        tlv(0x9F21, new byte[] {0x01, 0x00}),
                        tlv(0x9F24, random(4)),
                        tlv(0x9F23, new byte[] {0x00, 0x00, 0x00, 0x03}))), sw(0x9000));
            }
            deviceNonce = random(32);
            return PassCipher.concat(tlv(0x6F, PassCipher.concat(
                    tlv(0x50, "AndroidPay".getBytes(StandardCharsets.US_ASCII)),
                    tlv(0xC0, new byte[] {0x00, 0x01}),
                    tlv(0xC2, deviceNonce))), sw(0x9000));
        }
        return !apple && Arrays.equals(aid, SMART_TAP) ? sw(0x9000) : sw(0x6A82);
    }

    private byte[] getVasData(byte[] c) throws Exception {
        byte[] merchantHash = null;
        for (int i = 5; i < 5 + (c[4] & 0xFF); ) {
            int tag = ((c[i] & 0xFF) << 8) | (c[i + 1] & 0xFF);
            int length = c[i + 2] & 0xFF;
            if (tag == 0x9F25) {
                merchantHash = Arrays.copyOfRange(c, i + 3, i + 3 + length);
            }
            i += 3 + length;
        }
        Pass pass = merchantHash == null ? null : passes.get(hex(merchantHash));
        if (pass == null) {
            return sw(0x6A83);
        }
        KeyPair oneOff = PassCipher.newKeyPair();
        byte[] vasData = PassCipher.concat(PassCipher.compress(oneOff.getPublic()),
                PassCipher.seal(oneOff.getPrivate(), pass.key, merchantHash, pass.text));
        return PassCipher.concat(tlv(0x70, PassCipher.concat(tlv(0x9F2A, mobileToken), tlv(0x9F27, vasData))), sw(0x9000));
    }

    private byte[] negotiate(byte[] c) throws Exception {
        byte[] ngr = records(c, 5, 5 + (c[4] & 0xFF)).get(0)[1];
        List<byte[][]> session = records(ngr, 2, ngr.length);
        byte[] cpr = session.get(1)[1];
        byte[] nonce = Arrays.copyOfRange(cpr, 0, 32);
        byte[] terminalPublic = Arrays.copyOfRange(cpr, 33, 66);
        List<byte[][]> signed = records(cpr, 70, cpr.length);
        byte[] signature = Arrays.copyOfRange(signed.get(0)[1], 1, signed.get(0)[1].length);
        byte[] collector = Arrays.copyOfRange(signed.get(1)[1], 1, 5);

        Pass pass = passes.get(hex(collector));
        byte[] message = PassCipher.concat(nonce, deviceNonce, collector, terminalPublic);
        if (pass == null || !(verifies(pass.key, message, signature) || verifies(PassCipher.negate(pass.key), message, signature))) {
            return sw(0x9501);
        }
        terminalNonce = nonce;
        terminalKey = PassCipher.decompress(terminalPublic);
        sessionKey = PassCipher.newKeyPair();
        return PassCipher.concat(record("nrs", true, true, PassCipher.concat(
                record("ses", true, false, session.get(0)[1]),
                record("dpk", false, true, PassCipher.compress(sessionKey.getPublic())))), sw(0x9000));
    }

    private byte[] getData(byte[] c) throws Exception {
        byte[] srq = records(c, 5, 5 + (c[4] & 0xFF)).get(0)[1];
        List<byte[][]> request = records(srq, 2, srq.length);
        byte[] cld = records(request.get(1)[1], 0, request.get(1)[1].length).get(0)[1];
        byte[] collector = Arrays.copyOfRange(cld, 1, 5);
        Pass pass = passes.get(hex(collector));
        if (sessionKey == null || pass == null) {
            return sw(0x6985);
        }
        byte[] sealed = PassCipher.seal(sessionKey.getPrivate(), terminalKey,
                PassCipher.concat(terminalNonce, deviceNonce, collector), pass.text);
        pending = record("srs", true, true, PassCipher.concat(
                record("ses", true, false, request.get(0)[1]),
                record("pld", false, true, PassCipher.concat(new byte[] {0x00}, sealed))));
        return nextFrame();
    }

    private byte[] nextFrame() {
        if (pending == null) {
            return sw(0x6985);
        }
        int length = Math.min(pending.length, MAX_FRAME);
        byte[] frame = Arrays.copyOf(pending, length);
        pending = length < pending.length ? Arrays.copyOfRange(pending, length, pending.length) : null;
        return PassCipher.concat(frame, sw(pending != null ? 0x9100 : 0x9000));
    }

    private static boolean verifies(PublicKey key, byte[] message, byte[] signature) throws Exception {
        Signature check = Signature.getInstance("SHA256withECDSA");
        check.initVerify(key);
        check.update(message);
        try {
            return check.verify(signature);
        } catch (java.security.SignatureException e) {
            return false;
        }
    }

    /** BER-TLV with a one- or two-byte tag. */
    static byte[] tlv(int tag, byte[] value) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (tag > 0xFF) {
            out.write(tag >> 8);
        }
        out.write(tag);
        if (value.length > 0xFF) {
            out.write(0x82);
            out.write(value.length >> 8);
        } else if (value.length > 0x7F) {
            out.write(0x81);
        }
        out.write(value.length);
        out.write(value, 0, value.length);
        return out.toByteArray();
    }

    /** An NDEF record of external type, short when the payload fits in 255 bytes. */
    static byte[] record(String type, boolean begin, boolean end, byte[] payload) {
        boolean shortRecord = payload.length <= 0xFF;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write((begin ? 0x80 : 0) | (end ? 0x40 : 0) | (shortRecord ? 0x10 : 0) | 0x04);
        out.write(type.length());
        if (shortRecord) {
            out.write(payload.length);
        } else {
            out.write(ByteBuffer.allocate(4).putInt(payload.length).array(), 0, 4);
        }
        out.write(type.getBytes(StandardCharsets.US_ASCII), 0, type.length());
        out.write(payload, 0, payload.length);
        return out.toByteArray();
    }

    /** The NDEF records between from and to, each as {type, payload}. */
    static List<byte[][]> records(byte[] data, int from, int to) {
        List<byte[][]> records = new ArrayList<>();
        int i = from;
        while (i < to) {
            int header = data[i++] & 0xFF;
            int typeLength = data[i++] & 0xFF;
            int payloadLength;
            if ((header & 0x10) != 0) {
                payloadLength = data[i++] & 0xFF;
            } else {
                payloadLength = ByteBuffer.wrap(data, i, 4).getInt();
                i += 4;
            }
            int idLength = (header & 0x08) != 0 ? data[i++] & 0xFF : 0;
            byte[] type = Arrays.copyOfRange(data, i, i + typeLength);
            i += typeLength + idLength;
            records.add(new byte[][] {type, Arrays.copyOfRange(data, i, i + payloadLength)});
            i += payloadLength;
            if ((header & 0x40) != 0) {
                break;
            }
        }
        return records;
    }

    static byte[] sw(int word) {
        return new byte[] {(byte) (word >> 8), (byte) word};
    }

    static byte[] random(int length) {
        byte[] bytes = new byte[length];
        new SecureRandom().nextBytes(bytes);
        return bytes;
    }

    static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xFF));
        }
        return sb.toString();
    }

    @Override
    public int[] technologies() {
        return new int[] {Field.NFC_A, Field.ISO_DEP};
    }

    @Override
    public byte[] uid() {
        // Fixed for every tap, although the 0x08 first byte marks a random id, which a real phone
        // draws afresh on each tap.
        return new byte[] {0x08, 0x12, 0x34, 0x56};
    }
}
