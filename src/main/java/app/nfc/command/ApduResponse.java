/*
 * Decodes a command reply: the last two bytes are read as a big-endian status word, and when data
 * precedes them the whole reply is parsed as NDEF records. The first record's payload is then
 * parsed again as records, and the second inner record's payload, minus its first byte, is stored
 * in data; parse returns this.
 */
package app.nfc.command;

import app.nfc.ndef.NdefRecord;

import java.nio.ByteBuffer;

public class ApduResponse {

    public short statusWord;
    public byte[] data;

    public ApduResponse parse(byte[] raw) {

        ByteBuffer statusWordBuffer = ByteBuffer.wrap(raw, raw.length - 2, 2);
        statusWord = statusWordBuffer.getShort();

        // A bare status word has nothing more to parse.
        if (raw.length > 2) {

            NdefRecord[] ndef = NdefRecord.parse(raw);

            if (ndef.length > 0) {
                NdefRecord[] tlv = NdefRecord.parse(ndef[0].payload);
                if (tlv.length >= 2) {
                    data = new byte[tlv[1].payloadLength - 1];
                    System.arraycopy(tlv[1].payload, 1, data, 0, tlv[1].payloadLength - 1);
                }
            }
        }

        return this;
    }

    public boolean isSuccess() {
        // Success means 9000, 9001 or 9100 to 9102; any other word, including zero before parse
        // has run, is a failure.
        if (statusWord == (short) 0x9000 ||
                statusWord == (short) 0x9100 ||
                statusWord == (short) 0x9101 ||
                statusWord == (short) 0x9102 ||
                statusWord == (short) 0x9001) {
            return true;
        }
        return false;
    }
}
