/*
 * Builds the signed transaction APDU: 90 53 00 00, Lc, one ngr NDEF record, then Le 00. The ngr
 * payload is 00 01, a ses record (session id, flags, 1) and a cpr record holding the terminal
 * nonce, a 1 byte, the terminal public key, the key index, a sig record and a cld record. The
 * signature covers terminal nonce, device nonce, collector id and terminal public key in that
 * order; Signer signs it with privateKeyHex and it is kept as cryptogram. The constructor does all
 * the work.
 */
package app.nfc.command;

import app.nfc.ndef.NdefRecord;
import app.nfc.ndef.TypeNameFormat;
import app.nfc.ndef.Signer;

import java.nio.ByteBuffer;

public class TransactionCommand extends CommandBase {

    public final ByteBuffer buffer;
    public byte[] cryptogram = null;

    public TransactionCommand(byte[] sessionId,
                              byte sessionFlags,
                              byte[] collectorId,
                              byte[] deviceNonce,
                              byte[] terminalPublicKey,
                              byte[] keyIndex,
                              String privateKeyHex,
                              byte[] terminalNonce) {

        ByteBuffer sessionIdRecordPayload = ByteBuffer.allocate(sessionId.length + 2);
        sessionIdRecordPayload.put(sessionId);
        sessionIdRecordPayload.put(sessionFlags);
        sessionIdRecordPayload.put((byte) 1);
        NdefRecord sessionIdRecord = new NdefRecord(TypeNameFormat.External, "ses".getBytes(), sessionIdRecordPayload.array(), true, false, null, 0);

        // Sized for a 4 prefix plus exactly four collector id bytes: a longer id overflows the
        // buffer and a shorter one leaves zeros.
        ByteBuffer cryptoPayloadRecord = ByteBuffer.allocate(5);
        cryptoPayloadRecord.put((byte) 4);
        cryptoPayloadRecord.put(collectorId);
        NdefRecord cryptoPayload = new NdefRecord(TypeNameFormat.External, "cld".getBytes(), cryptoPayloadRecord.array(), false, true, null, 0);

        // The extra 4 is the collector id, which again must be four bytes long.
        ByteBuffer signMessage = ByteBuffer.allocate(deviceNonce.length + terminalPublicKey.length + terminalNonce.length + 4);
        signMessage.put(terminalNonce);
        signMessage.put(deviceNonce);
        signMessage.put(collectorId);
        signMessage.put(terminalPublicKey);
        byte[] signature = Signer.sign(signMessage.array(), privateKeyHex);

        ByteBuffer signatureRecord = ByteBuffer.allocate(signature.length + 1);
        signatureRecord.put((byte) 4);
        signatureRecord.put(signature);
        // getCryptogram returns this copy of the raw signature, without the 4 prefix.
        cryptogram = new byte[signature.length];
        System.arraycopy(signature, 0, cryptogram, 0, signature.length);

        // The sig record is flagged first and cld last within cpr, just as ses and cpr are first
        // and last within ngr.
        NdefRecord signatureRecordPayload = new NdefRecord(TypeNameFormat.External, "sig".getBytes(), signatureRecord.array(), true, false, null, 0);

        // The size uses each record's getLength, which must equal what toBytes writes; the 4 is
        // the key index, so keyIndex must be four bytes.
        ByteBuffer compressedPayloadBuffer = ByteBuffer.allocate(terminalNonce.length + 1 + terminalPublicKey.length + 4 + cryptoPayload.getLength() + signatureRecordPayload.getLength());
        compressedPayloadBuffer.put(terminalNonce);
        compressedPayloadBuffer.put((byte) 1);
        compressedPayloadBuffer.put(terminalPublicKey);
        compressedPayloadBuffer.put(keyIndex);
        compressedPayloadBuffer.put(signatureRecordPayload.toBytes());
        compressedPayloadBuffer.put(cryptoPayload.toBytes());

        NdefRecord compressedPayload = new NdefRecord(TypeNameFormat.External, "cpr".getBytes(), compressedPayloadBuffer.array(), false, true, null, 0);

        ByteBuffer transactionRequestBuffer = ByteBuffer.allocate(2 + compressedPayload.getLength() + sessionIdRecord.getLength());
        transactionRequestBuffer.put(new byte[]{0x00, 0x01});
        transactionRequestBuffer.put(sessionIdRecord.toBytes());
        transactionRequestBuffer.put(compressedPayload.toBytes());

        // ngr stands alone, so both of its flags are true.
        NdefRecord transactionRequestRecord = new NdefRecord(TypeNameFormat.External, "ngr".getBytes(), transactionRequestBuffer.array(), true, true, null, 0);

        int commandLength = transactionRequestRecord.getLength();

        // The six extra bytes are the four header bytes, the Lc byte and the trailing Le 00.
        this.buffer = ByteBuffer.allocate(commandLength + 6);
        this.buffer.put((byte) 0x90);
        this.buffer.put((byte) 0x53);
        this.buffer.put((byte) 0x00);
        this.buffer.put((byte) 0x00);
        // Lc holds only the low byte of the record length, so the record must fit in 255 bytes for
        // Lc to match.
        this.buffer.put((byte) commandLength);
        this.buffer.put(transactionRequestRecord.toBytes());
        this.buffer.put((byte) 0x00);
    }

    public byte[] toBytes() {
        return this.buffer.array();
    }

    public byte[] getCryptogram() {
        return cryptogram;
    }
}
