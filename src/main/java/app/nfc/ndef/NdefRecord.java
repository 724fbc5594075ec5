/*
 * Models one NDEF record and converts it to and from its byte layout: a flag byte with MB, ME, CF,
 * SR, IL and the 3-bit TNF, a type length byte, a 1- or 4-byte payload length, an optional ID
 * length byte, then type, ID and payload. parse walks a byte array record by record until one
 * carries the message-end flag, and toBytes rebuilds the layout from the fields, so the length
 * fields must agree with the arrays they describe.
 */
package app.nfc.ndef;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NdefRecord {
    public boolean messageBegin;
    public boolean messageEnd;
    public boolean chunked;
    public boolean shortRecord;
    public TypeNameFormat tnf;
    public int typeLength;
    public int payloadLength;
    public int idLength;
    public byte[] type;
    public boolean hasId;
    public byte[] id;
    public byte[] payload;

    /**
     * Added to the payload length byte that toBytes writes for short records only; parsing leaves
     * it zero.
     */
    public int lengthOffset;

    public NdefRecord() {
        messageBegin = false;
        messageEnd = false;
        chunked = false;
        shortRecord = true;
        hasId = false;
        idLength = 0;
    }


    /**
     * type and payload must be non-null since their lengths are read; a null id clears hasId, and
     * an empty payload is stored as null with length 0.
     */
    public NdefRecord(TypeNameFormat tnf, byte[] type, byte[] payload, boolean mb, boolean me, byte[] id, int lOffset) {

        messageBegin = false;
        messageEnd = false;
        chunked = false;
        shortRecord = true;
        hasId = false;
        idLength = 0;

        this.tnf = tnf;
        lengthOffset = lOffset;
        this.type = type;
        this.typeLength = type.length;

        hasId = id != null;

        if (hasId) {
            this.id = id;
            this.idLength = id.length;
        } else {
            this.id = null;
            this.idLength = 0;
        }


        if (payload.length > 0) {
            this.payload = payload;
            this.payloadLength = payload.length;
        } else {
            this.payload = null;
            this.payloadLength = 0;
        }
        // A payload over 255 bytes needs the 4-byte length of a long record.
        shortRecord = payloadLength <= 0xFF;

        messageBegin = mb;
        messageEnd = me;
    }

    /**
     * Records are read from offset 0 until one has the message-end flag; bytes after it are
     * ignored, and input with no such record ends in an IndexOutOfBoundsException once the bytes
     * run out.
     */
    public static NdefRecord[] parse(byte[] bytes) {
        System.out.println("NdefContainer Bytes: " + HexUtils.bytesToHex(bytes));

        List<NdefRecord> records = new ArrayList<NdefRecord>();

        int offset = 0;
        boolean lastRecord = false;

        while (!lastRecord) {
            offset = parseRecord(bytes, offset, records);
            lastRecord = records.get(records.size() - 1).messageEnd;
        }

        return records.toArray(new NdefRecord[records.size()]);
    }

    /**
     * Rejects negative counts or offsets and any read running past the array, so bad lengths fail
     * with a message instead of an arraycopy error.
     */
    private static void requireBytes(byte[] bytes, int offset, int count) {
        if (count < 0 || offset < 0 || bytes.length - offset < count) {
            throw new IndexOutOfBoundsException("record needs " + count + " bytes at offset " + offset + ", " + (bytes.length - offset) + " available");
        }
    }

    private static int parseRecord(byte[] bytes, int offset, List<NdefRecord> records) {
        NdefRecord record = new NdefRecord();

        // Two bytes cover the flag byte and the type length byte, so the type length read below
        // needs no separate check.
        requireBytes(bytes, offset, 2);
        record.messageBegin = ((bytes[offset] & 0b10000000) > 0);
        record.messageEnd = ((bytes[offset] & 0b01000000) > 0);
        record.chunked = ((bytes[offset] & 0b00100000) > 0);

        record.shortRecord = ((bytes[offset] & 0b00010000) > 0);
        record.hasId = ((bytes[offset] & 0b00001000) > 0);

        // The low three bits index the enum by declaration order, which matches TNF values 0 to 7,
        // so every value maps to a constant.
        record.tnf = TypeNameFormat.values()[bytes[offset] & 0b00000111];
        ++offset;

        if (record.chunked) {
            throw new UnsupportedOperationException("Chunking not supported");
        }

        record.typeLength = bytes[offset] & 0xFF;
        ++offset;

        if (record.shortRecord) {
            requireBytes(bytes, offset, 1);
            record.payloadLength = bytes[offset] & 0xFF;
            ++offset;
        } else {
            requireBytes(bytes, offset, 4);
            // Big-endian 32-bit length, so 00 00 01 2C gives 300.
            record.payloadLength = ((bytes[offset] & 0xFF) << 24)
                    + ((bytes[offset + 1] & 0xFF) << 16)
                    + ((bytes[offset + 2] & 0xFF) << 8)
                    + ((bytes[offset + 3] & 0xFF));
            offset += 4;
            // A first byte of 0x80 or more makes the int negative, which is rejected here.
            if (record.payloadLength < 0) {
                throw new IndexOutOfBoundsException("stated payload length (" + Integer.toString(record.payloadLength) + ") is negative");
            }
        }
        if (record.hasId) {
            requireBytes(bytes, offset, 1);
            record.idLength = bytes[offset] & 0xFF;
            ++offset;
        }

        requireBytes(bytes, offset, record.typeLength);
        record.type = new byte[record.typeLength];
        System.arraycopy(bytes, offset, record.type, 0, record.typeLength);
        offset += record.typeLength;

        if (record.hasId) {
            requireBytes(bytes, offset, record.idLength);
            record.id = new byte[record.idLength];
            System.arraycopy(bytes, offset, record.id, 0, record.idLength);
            offset += record.idLength;
        }

        if (bytes.length - offset < record.payloadLength) {
            throw new IndexOutOfBoundsException("stated payload length (" + Integer.toString(record.payloadLength) + ") < actual payload length (" + Integer.toString(bytes.length - offset) + ")");
        }
        record.payload = new byte[record.payloadLength];
        System.arraycopy(bytes, offset, record.payload, 0, record.payloadLength);
        offset += record.payloadLength;

        records.add(record);

        return offset;
    }

    public byte[] toBytes() {
        // Flag byte plus type length byte plus a 1-byte payload length, with 3 more for a 4-byte
        // one; a short record with a 1-byte type, 5-byte payload and no ID needs 5 + 2 + 1 + 1 = 9
        // bytes.
        int length = payloadLength + 2 + 1 + (shortRecord ? 0 : 3);
        length += typeLength;

        if (hasId) {
            length += 1 + idLength;
        }


        ByteBuffer buffer = ByteBuffer.allocate(length);
        buffer.order(ByteOrder.BIG_ENDIAN);

        byte tnfByte = 0;
        if (messageBegin) {
            tnfByte |= (byte) 0b10000000;
        }
        if (messageEnd) {
            tnfByte |= (byte) 0b01000000;
        }
        if (chunked) {
            tnfByte |= (byte) 0b00100000;
        }
        if (shortRecord) {
            tnfByte |= (byte) 0b00010000;
        }
        if (hasId) {
            tnfByte |= (byte) 0b00001000;
        }

        // The TNF value fills the low three bits that the flags above leave clear.
        tnfByte |= tnf.getValue();

        buffer.put(tnfByte);

        buffer.put((byte) typeLength);


        if (shortRecord) {
            // The stated length is payloadLength plus lengthOffset cut to 8 bits, while the buffer
            // size and the bytes written use payloadLength alone.
            byte payloadLen = (byte) (payloadLength + lengthOffset);
            buffer.put(payloadLen);
        } else {
            buffer.putInt(payloadLength);
        }
        if (hasId) {
            buffer.put((byte) idLength);
        }

        buffer.put(type);

        if (hasId) {
            buffer.put(id);
        }
        // Skipped for an empty payload, which the constructor stores as null.
        if (payloadLength > 0) {
            buffer.put(payload);
        }

        return buffer.array();
    }

    public int getLength() {

        // Computed by serializing the whole record, so each call builds a full byte array.
        return this.toBytes().length;

    }

    @Override
    public String toString() {
        // The type bytes are decoded with the platform default charset.
        return new String(type) + ": " + HexUtils.bytesToHex(this.toBytes());
    }

}
