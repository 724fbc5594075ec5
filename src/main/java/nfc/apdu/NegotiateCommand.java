/*
 * Builds a signed negotiation command whose data field is one NDEF record nesting others. It signs
 * the terminal nonce, the nonce, the collector ID and the terminal public key, and keeps a copy of
 * that signature for getSignature. The signature and collector ID records go inside the cpr
 * record, which sits with the session record inside the outer ngr record. In each inner group the
 * first record carries message-begin and the last carries message-end, so each nested payload
 * parses as a complete message.
 */
package nfc.apdu;

import nfc.crypto.EcSigner;
import nfc.ndef.NdefRecord;
import nfc.ndef.Tnf;

import android.util.Log;

import java.nio.ByteBuffer;

public class NegotiateCommand extends ApduCommand {
    public final ByteBuffer buffer;
    public byte[] signature = null;

    public NegotiateCommand(byte[] sessionId, byte sessionFlags, byte[] collectorId, byte[] nonce, byte[] terminalPublicKey,
                            byte[] keyIndex, String privateKey, byte[] terminalNonce) {
        // Session payload: the session ID, the flags byte, then a fixed 0x01.
        ByteBuffer sesPayload = ByteBuffer.allocate(sessionId.length + 2);
        sesPayload.put(sessionId);
        sesPayload.put(sessionFlags);
        sesPayload.put((byte) 1);
        NdefRecord sesNdefRecord = new NdefRecord(Tnf.External, "ses".getBytes(), sesPayload.array(), true, false, null, 0);
        ByteBuffer cldPayload = ByteBuffer.allocate(5);
        cldPayload.put((byte) 0x4);
        cldPayload.put(collectorId);
        NdefRecord cldNdefRecord = new NdefRecord(Tnf.External, "cld".getBytes(), cldPayload.array(), false, true, null, 0);
        // The extra 4 bytes are room for collectorId, which must be exactly 4 bytes here and in
        // cldPayload; a longer one throws BufferOverflowException.
        ByteBuffer sigToSign = ByteBuffer.allocate(nonce.length + terminalPublicKey.length + terminalNonce.length + 4);
        sigToSign.put(terminalNonce);
        sigToSign.put(nonce);
        sigToSign.put(collectorId);
        sigToSign.put(terminalPublicKey);

        // sign returns null when the hex key cannot be parsed or signing fails, and the next line
        // then throws NullPointerException.
        byte[] messageSignature = EcSigner.sign(sigToSign.array(), privateKey);
        ByteBuffer sigPayload = ByteBuffer.allocate(messageSignature.length + 1);
        sigPayload.put((byte) 0x04);
        sigPayload.put(messageSignature);
        this.signature = new byte[messageSignature.length];
        System.arraycopy(messageSignature, 0, this.signature, 0, messageSignature.length);
        NdefRecord sigNdefRecord = new NdefRecord(Tnf.External, "sig".getBytes(), sigPayload.array(), true, false, null, 0);

        // The 4 again assumes a 4-byte keyIndex; the 1 is the single 0x01 byte written between the
        // terminal nonce and the public key.
        ByteBuffer cprNdefRecordBytes = ByteBuffer.allocate(terminalNonce.length + 1 + terminalPublicKey.length + 4 + cldNdefRecord.size() + sigNdefRecord.size());
        cprNdefRecordBytes.put(terminalNonce);
        cprNdefRecordBytes.put((byte) 0x01);
        cprNdefRecordBytes.put(terminalPublicKey);
        cprNdefRecordBytes.put(keyIndex);
        cprNdefRecordBytes.put(sigNdefRecord.toBytes());
        cprNdefRecordBytes.put(cldNdefRecord.toBytes());
        NdefRecord cprNdefRecord = new NdefRecord(Tnf.External, "cpr".getBytes(), cprNdefRecordBytes.array(), false, true, null, 0);

        // These two bytes lead the ngr payload, ahead of the nested records, just as they lead the
        // srq payload in SmartDataCommand.
        final byte[] ngrRecordType = {0, 1};
        ByteBuffer ngrNdefRecordBytes = ByteBuffer.allocate(2 + cprNdefRecord.size() + sesNdefRecord.size());
        ngrNdefRecordBytes.put(ngrRecordType);
        ngrNdefRecordBytes.put(sesNdefRecord.toBytes());
        ngrNdefRecordBytes.put(cprNdefRecord.toBytes());
        NdefRecord ngrNdefRecord = new NdefRecord(Tnf.External, "ngr".getBytes(), ngrNdefRecordBytes.array(), true, true, null, 0);
        Log.d("GPayNegotiateCommand", sesNdefRecord.toString());
        Log.d("GPayNegotiateCommand", cldNdefRecord.toString());
        Log.d("GPayNegotiateCommand", sigNdefRecord.toString());
        Log.d("GPayNegotiateCommand", cprNdefRecord.toString());
        Log.d("GPayNegotiateCommand", ngrNdefRecord.toString());
        final int additionalLength = ngrNdefRecord.size();

        // Five header bytes, the record, and a trailing 0x00; Lc holds the record length in one
        // byte, so it is exact only below 256.
        buffer = ByteBuffer.allocate(6 + additionalLength);

        buffer.put((byte) 0x90);
        buffer.put((byte) 0x53);

        buffer.put((byte) 0x00);
        buffer.put((byte) 0x00);
        buffer.put((byte) additionalLength);
        buffer.put(ngrNdefRecord.toBytes());
        buffer.put((byte) 0x00);
    }

    public byte[] toBytes() {
        return buffer.array();
    }

    public byte[] getSignature() {
        return this.signature;
    }

}
