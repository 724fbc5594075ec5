/*
 * Decodes a reply that is either a bare two-byte status word or NDEF data followed by one. Only
 * when the reply holds exactly one record whose payload parses into exactly two records is the
 * second record's full payload copied into data; unlike ApduResponse, no leading byte is dropped.
 */
package app.nfc.command;

import app.nfc.ndef.NdefRecord;

import java.nio.ByteBuffer;

public class StatusResponse {

    public short statusWord;
    public byte[] data;

    public StatusResponse parse(byte[] raw) {

        ByteBuffer statusWordBuffer;

        if (raw.length == 2) {
            statusWordBuffer = ByteBuffer.wrap(raw);
        } else {
            NdefRecord[] ndef = NdefRecord.parse(raw);

            if (ndef.length == 1) {

                NdefRecord[] tlv = NdefRecord.parse(ndef[0].payload);
                if (tlv.length == 2) {
                    data = new byte[tlv[1].payloadLength];
                    System.arraycopy(tlv[1].payload, 0, data, 0, tlv[1].payloadLength);
                }
            }
            // The status word is always the last two bytes.
            statusWordBuffer = ByteBuffer.wrap(raw, raw.length - 2, 2);
        }

        statusWord = statusWordBuffer.getShort();

        return this;
    }

    public boolean isWarning() {
        // The shift sign-extends the short, so the mask keeps only the high byte: 0x9401 gives
        // 0x94 and counts as a warning.
        final int sw1 = statusWord >> 8 & 0x0FF;

        return (sw1 == 0x92 || sw1 == 0x94);
    }

    public boolean isSuccess() {
        // Success is 9000 or 9500; warnings are checked separately.
        if (statusWord == (short) 0x9000 || statusWord == (short) 0x9500) {
            return true;
        }
        return false;
    }
}
