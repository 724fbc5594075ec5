/*
 * Models one NDEF record and converts it to and from bytes. The constructor derives the lengths
 * and the short-record flag from the arrays it is given. toBytes packs the flag header, the
 * lengths, the type, the optional ID and the payload, and size and toString reserialize through
 * it. parse reads records from a byte array one at a time, recursing on the remaining bytes until
 * a record carries the message-end flag. Records are nested by serializing the inner ones and
 * passing their bytes as an outer payload.
 */
package nfc.ndef;

import nfc.crypto.HexUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NdefRecord {
    public boolean messageBegin = false;
    public boolean messageEnd = false;
    public boolean chunked = false;
    public boolean shortRecord = true;
    public boolean hasId = false;
    public Tnf tnf;
    /**
     * Added only to the one-byte payload length that toBytes writes for a short record; the
     * payload bytes and the long-form length ignore it.
     */
    public int offset;
    public int typeLength;
    public int payloadLength;
    public int idLength = 0;
    public byte[] type;
    public byte[] payload;
    public byte[] id;

    public NdefRecord() {
    }

    public NdefRecord(Tnf tnf, byte[] type, byte[] payload, boolean messageBegin, boolean messageEnd, byte[] id, int offset) {
        this.tnf = tnf;
        this.offset = offset;
        this.type = type;
        typeLength = type.length;
        hasId = id != null;
        if (hasId) {
            this.id = id;
            idLength = id.length;
        } else {
            this.id = null;
            idLength = 0;
        }

        // An empty payload is stored as null with length 0, and toBytes then writes no payload
        // bytes; parse instead leaves an empty array.
        if (payload.length > 0) {
            this.payload = payload;
            payloadLength = payload.length;
        } else {
            this.payload = null;
            payloadLength = 0;
        }
        // A payload over 255 bytes needs the 4-byte length of a long record.
        shortRecord = payloadLength <= 0xFF;

        this.messageBegin = messageBegin;
        this.messageEnd = messageEnd;
    }

    /**
     * The array must start at a record header; an empty array, reached when the last record lacks
     * message-end, throws ArrayIndexOutOfBoundsException at the first read.
     */
    public static NdefRecord[] parse(byte[] responseApdu) {
        List<NdefRecord> records = new ArrayList<NdefRecord>();
        NdefRecord ndefRecord = new NdefRecord();
        ndefRecord.messageBegin = (responseApdu[0] & 0x80) > 0;
        ndefRecord.messageEnd = (responseApdu[0] & 0x40) > 0;
        ndefRecord.chunked = (responseApdu[0] & 0x20) > 0;
        ndefRecord.shortRecord = (responseApdu[0] & 0x10) > 0;
        ndefRecord.hasId = (responseApdu[0] & 0x08) > 0;
        // The 3-bit mask always gives a valid index, because Tnf has eight constants whose
        // ordinals equal their values.
        ndefRecord.tnf = Tnf.values()[responseApdu[0] & 0x7];

        if (ndefRecord.chunked) {
            throw new UnsupportedOperationException("Chunking not supported");
        }

        ndefRecord.typeLength = responseApdu[1] & 0xff;

        int index = 2;
        if (ndefRecord.shortRecord) {
            ndefRecord.payloadLength = responseApdu[index++] & 0xff;
        } else {
            // Long form: four big-endian bytes, so 00 00 01 2C gives 300.
            ndefRecord.payloadLength = (((responseApdu[index++] & 0xff) << 24) +
                            ((responseApdu[index++] & 0xff) << 16) +
                            ((responseApdu[index++] & 0xff) << 8) +
                            ((responseApdu[index++] & 0xff)));
        }

        if (ndefRecord.hasId) {
            ndefRecord.idLength = responseApdu[index++] & 0xff;
        }

        ndefRecord.type = new byte[ndefRecord.typeLength];
        System.arraycopy(responseApdu, index, ndefRecord.type, 0, ndefRecord.typeLength);
        index += ndefRecord.typeLength;

        if (ndefRecord.hasId) {
            ndefRecord.id = new byte[ndefRecord.idLength];
            System.arraycopy(responseApdu, index, ndefRecord.id, 0, ndefRecord.idLength);
            index += ndefRecord.idLength;
        }

        int remainingData = responseApdu.length - index;

        // Only a shortfall is rejected; bytes past this payload are left for the next record.
        if (remainingData < ndefRecord.payloadLength) {
            throw new IndexOutOfBoundsException("stated payload length < actual payload length");
        }

        ndefRecord.payload = new byte[ndefRecord.payloadLength];
        System.arraycopy(responseApdu, index, ndefRecord.payload, 0, ndefRecord.payloadLength);
        index += ndefRecord.payloadLength;
        records.add(ndefRecord);

        // Further records follow until one carries the message-end flag
        if (!ndefRecord.messageEnd) {
            byte[] leftOver = new byte[responseApdu.length - index];
            System.arraycopy(responseApdu, index, leftOver, 0, responseApdu.length - index);
            records.addAll(Arrays.asList(parse(leftOver)));
        }

        return records.toArray(new NdefRecord[records.size()]);
    }

    public byte[] toBytes() {
        // Header, type length, payload length and the type
        int size = 3 + typeLength + payloadLength;
        // A long record's length field takes 4 bytes instead of 1, hence 3 more. For example, type
        // "ses" with a 10-byte short payload gives 3 + 3 + 10 = 16 bytes.
        if (!shortRecord) {
            size += 3;
        }
        // An ID adds its own bytes plus its one-byte length.
        if (hasId) {
            size += (idLength + 1);
        }

        ByteBuffer bb = ByteBuffer.allocate(size);
        bb.order(ByteOrder.BIG_ENDIAN);
        byte i = 0;
        if (messageBegin) {
            i |= 0x80;
        }
        if (messageEnd) {
            i |= 0x40;
        }
        if (chunked) {
            i |= 0x20;
        }
        if (shortRecord) {
            i |= 0x10;
        }
        if (hasId) {
            i |= 0x8;
        }
        i |= tnf.getValue();
        bb.put(i);
        bb.put((byte) typeLength);
        if (shortRecord) {
            // Truncated to a byte: payloadLength 10 with offset 2 writes 12, while 10 payload
            // bytes follow.
            bb.put((byte) (payloadLength + offset));
        } else {
            bb.putInt(payloadLength);
        }

        if (hasId) {
            bb.put((byte) idLength);
        }
        bb.put(type);

        if (hasId) {
            bb.put(id);
        }

        if (payloadLength > 0) {
            bb.put(payload);
        }

        return bb.array();
    }

    /**
     * Builds the full byte array only to measure it, so every call costs one serialization.
     */
    public int size() {
        return toBytes().length;
    }

    @Override
    public String toString() {
        // The type bytes are decoded with the platform charset, followed by the spaced hex of the
        // whole serialized record.
        return new String(type) + ": " + HexUtil.toHex(toBytes());
    }
}
