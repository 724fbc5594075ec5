/*
 * Decodes a select response: parse checks the outer 6F template, reads its length in short or 81
 * form, passes the enclosed TLVs to parseTlvs and takes the status word from the bytes after the
 * template. parseTlvs walks up to six top-level tags, storing the label, version, C1 bytes and
 * nonces in public fields, and for an A5 template runs each 61 entry through parseApplication. An
 * application's 32-byte DF6E value overwrites masterNonce, so it wins over the C2 tag. All results
 * live in this object's fields, and parse returns this.
 */
package app.nfc.command;

import android.util.Log;

import app.nfc.ndef.HexUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

public class GpayOseResponse {

    /**
     * Set from fixed offsets of the C1 value by parseTlv; they stay zero when no C1 tag is
     * present.
     */
    public byte encryptionBitmap;
    public byte authBitmap;
    /**
     * Copied from the C3 tag; masterNonce comes from C2 but is replaced by any application's
     * 32-byte DF6E value.
     */
    public byte[] secondaryNonce;
    public byte[] masterNonce;
    public short versionNumber;
    public byte transactionMode;
    public byte customerPreference;
    public String label;
    /**
     * Read from the two bytes after the template, or from the whole reply when it is only two
     * bytes long.
     */
    public short status;

    /**
     * Holds what parseApplication finds in a 73 template: the DF62 priority and the 32-byte DF6E
     * value.
     */
    public class ApplicationInfo {
        public byte priority;
        public byte[] data;
    }


    /**
     * Null until an A5 tag is parsed; each A5 tag replaces the list rather than adding to it.
     */
    public ArrayList<ApplicationTemplate> applications = null;

    /**
     * One 61 entry; a field stays null when its tag (4F aid, 50 label, 73 info) is absent.
     */
    public class ApplicationTemplate {
        public byte[] label = null;
        public byte[] aid = null;
        public ApplicationInfo info = null;
    }

    /**
     * Reads tags until the buffer's limit, so the caller must pass a buffer holding exactly one
     * entry's value; 4F and 50 each take one length byte and copy that many bytes.
     */
    public final ApplicationTemplate parseApplication(ByteBuffer buffer) {

        ApplicationTemplate app = new ApplicationTemplate();

        while (buffer.position() < buffer.limit()) {

            byte tag = buffer.get();

            switch (tag) {
                case (byte) 0x4F:
                    app.aid = new byte[buffer.get()];
                    buffer.get(app.aid);
                    break;
                case (byte) 0x50:
                    app.label = new byte[buffer.get()];
                    buffer.get(app.label);
                    break;
                case (byte) 0x87:
                    // The 87 value is taken as one length byte plus one value byte, without
                    // checking the length.
                    buffer.get();
                    buffer.get();
                    break;
                case (byte) 0x73: {
                    ApplicationInfo info = new ApplicationInfo();

                    int length = buffer.get();

                    // Wrapping with an offset makes infoBuffer share the backing array with
                    // absolute positions and a limit at the end of the 73 value, so buffer's own
                    // position stays put until it is moved past the value after the loop.
                    ByteBuffer infoBuffer = ByteBuffer.wrap(buffer.array(), buffer.position(), length);

                    while (infoBuffer.position() < infoBuffer.limit()) {

                        byte infoTag = infoBuffer.get();

                        switch (infoTag) {
                            // Only DF62, DF6E, DF4D and DF6D are read; any other byte is consumed
                            // on its own while the loop looks for the next DF.
                            case (byte) 0xDF:

                                switch (infoBuffer.get()) {
                                    case (byte) 0x62:
                                        // Priority is kept only when the DF62 length is 1;
                                        // otherwise only the length byte is consumed.
                                        if (infoBuffer.get() == 1) {
                                            info.priority = infoBuffer.get();
                                        }
                                        break;
                                    case (byte) 0x6E: {
                                        // Only a 32-byte DF6E value is copied; parseTlvs then uses
                                        // it as the master nonce.
                                        if (infoBuffer.get() == (byte) 0x20) {
                                            info.data = new byte[32];
                                            infoBuffer.get(info.data);
                                        }
                                        break;
                                    }
                                    case (byte) 0x4D:
                                        // DF4D and DF6D two-byte values are read only to move past
                                        // them.
                                        if (infoBuffer.get() == 2) {
                                            infoBuffer.getShort();
                                        }
                                        break;
                                    case (byte) 0x6D:
                                        if (infoBuffer.get() == 2) {
                                            infoBuffer.getShort();
                                        }
                                        break;
                                }
                                break;
                        }
                    }
                    app.info = info;
                    buffer.position(buffer.position() + length);
                }
                break;
                default:
                    // Another tag is skipped with its value; low five bits all set mean a two-byte
                    // tag.
                    if ((tag & 0x1F) == 0x1F) {
                        buffer.get();
                    }
                    // Masking gives a length of 0 to 255, so a 200-byte value is skipped whole
                    // instead of moving the position backwards.
                    int skipped = buffer.get() & 0xFF;
                    buffer.position(buffer.position() + skipped);
                    break;
            }
        }

        return app;
    }

    /**
     * A two-byte reply is only a status word; anything longer must open with the 6F template or an
     * IllegalStateException is thrown.
     */
    public GpayOseResponse parse(byte[] raw) {

        ByteBuffer statusWordBuffer;
        if (raw.length == 2) {

            statusWordBuffer = ByteBuffer.wrap(raw);
        } else {

            // extract OSE raw TLV buffer
            if (raw[0] != (byte) 0x6F) {
                throw new IllegalStateException("Bad OSE label");
            }

            int tlvLength;
            int tlvLengthOffset;

            // With 81 (or 80) the length sits in the next byte and the TLVs start at index 3;
            // otherwise raw[1] is the length and they start at index 2, so 6F 81 A0 gives 160
            // bytes from index 3.
            if ((raw[1] & 0xFF) == 0x81 || (raw[1] & 0xFF) == 0x80) {
                tlvLengthOffset = 3;
                tlvLength = raw[2] & 0xFF;
            } else {
                tlvLengthOffset = 2;
                tlvLength = raw[1] & 0xFF;
            }

            byte[] tlvArrayRaw = new byte[tlvLength];
            System.arraycopy(raw, tlvLengthOffset, tlvArrayRaw, 0, tlvLength);

            // pass to tlv parsing
            parseTlvs(tlvArrayRaw);

            // The status word is the first two bytes after the template, read big-endian.
            statusWordBuffer = ByteBuffer.wrap(raw, tlvLengthOffset + tlvLength, raw.length - (tlvLengthOffset + tlvLength));
        }

        status = statusWordBuffer.getShort();

        return this;
    }

    public boolean isSuccess() {
        // Only 9000 counts here, unlike the wider sets in ApduResponse and StatusResponse.
        return status == (short) 0x9000;
    }

    /**
     * Expects the buffer positioned at a C0 or C1 tag; the length byte is skipped unchecked. The
     * tag byte widens to a negative short and (byte) 0xC0 widens the same way, so the comparison
     * matches. C0 gives a two-byte version; C1 gives the transaction mode at value offset 0 and
     * the preference, encryption and auth bitmaps at offsets 5, 6 and 7.
     */
    public final void parseTlv(ByteBuffer tlvBuffer) {
        short tag = tlvBuffer.get();
        tlvBuffer.get(); // length

        if (tag == (byte) 0xC0) {

            versionNumber = tlvBuffer.getShort();

        } else if (tag == (byte) 0xC1) {
            transactionMode = tlvBuffer.get();
            tlvBuffer.get();
            tlvBuffer.get();
            tlvBuffer.get();
            tlvBuffer.get();
            customerPreference = tlvBuffer.get();
            encryptionBitmap = tlvBuffer.get();
            authBitmap = tlvBuffer.get();
        }
    }

    /**
     * Walks at most six top-level tags; every branch sets length to header plus value size so
     * position lands on the next tag, and an unknown tag throws.
     */
    public final void parseTlvs(byte[] raw) {

        int position = 0;
        int tlvCount = 0;

        while (tlvCount < 6 && position < raw.length) {
            int length = 0;

            if (raw[position] == (byte) 0x50) {
                // One length byte, so 50 04 followed by four bytes spans six; the label is decoded
                // with the platform default charset.
                length = raw[position + 1] + 2;
                byte[] labelRaw = new byte[raw[position + 1]];
                System.arraycopy(raw, position + 2, labelRaw, 0, length - 2);
                label = new String(labelRaw);

            } else if (raw[position] == (byte) 0xC0 ||   // Version
                    raw[position] == (byte) 0xC1) { // Transaction Mode

                length = raw[position + 1] + 2;
                // The wrapped buffer starts at the tag itself, which parseTlv reads first;
                // big-endian is also ByteBuffer's default.
                ByteBuffer tlvBuffer = ByteBuffer.wrap(raw, position, length);
                tlvBuffer.order(ByteOrder.BIG_ENDIAN);
                parseTlv(tlvBuffer);

            } else if (raw[position] == (byte) 0xC2) { //Master Nonce

                length = raw[position + 1] + 2;
                masterNonce = new byte[raw[position + 1]];
                System.arraycopy(raw, position + 2, masterNonce, 0, length - 2);

            } else if (raw[position] == (byte) 0xC3) { //Secondary Nonce

                length = raw[position + 1] + 2;
                secondaryNonce = new byte[raw[position + 1]];
                System.arraycopy(raw, position + 2, secondaryNonce, 0, length - 2);

            } else if (raw[position] == (byte) 0xA5) { //Application data

                // A length above 127 comes as 0x81 and one length byte.
                int lengthBytes = raw[position + 1] == (byte) 0x81 ? 2 : 1;
                // The span is tag, length bytes and value: A5 81 C8 gives lengthBytes 2 and length
                // 200 + 1 + 2 = 203, while fciTemplate gets only the 200 value bytes.
                length = (raw[position + lengthBytes] & 0xFF) + 1 + lengthBytes;
                byte[] fciTemplate = new byte[length - 1 - lengthBytes];

                // Each A5 tag starts a fresh list.
                applications = new ArrayList<ApplicationTemplate>();

                System.arraycopy(raw, position + 1 + lengthBytes, fciTemplate, 0, fciTemplate.length);

                int offset = 0;
                int templateLength = 0;

                // compared as int, so a signed byte never matches here
                if (fciTemplate[offset] == 0xBF) {
                    offset += 1;
                } else if (fciTemplate[offset + 1] == (byte) 0x0C) {
                    // The path taken in practice: a BF 0C tag is recognised by its second byte and
                    // both tag bytes are skipped; any other data throws.
                    offset += 2;
                } else {
                    throw new IllegalStateException("Bad FCI PPSE Data");
                }

                if (fciTemplate[offset] == (byte) 0x81) {
                    offset++;
                }
                // templatesEnd is the BF 0C length value and bounds offset within fciTemplate.
                int templatesEnd = fciTemplate[offset++] & 0xFF;
                // Each 61 entry's value is copied into its own array so parseApplication stops at
                // that entry's end; the loop ends at the first byte that is not 61, consuming that
                // byte.
                while (offset < templatesEnd && fciTemplate[offset++] == (byte) 0x61) {
                    if (fciTemplate[offset] == (byte) 0x81) {
                        offset++;
                    }
                    templateLength = fciTemplate[offset++] & 0xFF;
                    byte[] templateRaw = new byte[templateLength];
                    System.arraycopy(fciTemplate, offset, templateRaw, 0, templateLength);
                    ByteBuffer templateBuffer = ByteBuffer.wrap(templateRaw);

                    templateBuffer.order(ByteOrder.BIG_ENDIAN);
                    ApplicationTemplate template = parseApplication(templateBuffer);
                    if (template.info != null && template.info.data != null) {
                        // When several entries carry DF6E, the last one's value ends up as
                        // masterNonce.
                        masterNonce = new byte[template.info.data.length];
                        System.arraycopy(template.info.data, 0, masterNonce, 0, template.info.data.length);
                    }
                    applications.add(template);

                    // Skips the entry's value, landing on the next entry's tag.
                    offset += templateLength;
                }
            } else {
                // An unknown tag aborts the whole parse after logging the packet, the position and
                // the tag byte.
                Log.e("GPayOSEResponse", "Packet: " + HexUtils.bytesToHex(raw));
                Log.e("GPayOSEResponse", "Position: " + position + " (" + HexUtils.shortToHex(raw[position]) + ")");
                Log.e("GPayOSEResponse", "Tag length: " + length);
                throw new IllegalStateException("Failed parsing packet");
            }

            position += length;
            tlvCount++;
        }
    }

    /**
     * Summarises the decoded fields for logs; the secondary nonce and the applications are not
     * included.
     */
    @Override
    public String toString() {
        return "Google Pay OSE Response:" +
                "\n\tLabel: " + label +
                "\n\tVersion number: " + HexUtils.shortToHex(versionNumber) +
                "\n\tTransaction Mode: " + String.format("%02X", transactionMode & 0xFF) +
                "/Customer Preference: " + String.format("%02X", customerPreference & 0xFF) +
                "/Encryption Bitmap: " + String.format("%02X", encryptionBitmap & 0xFF) +
                "/Auth Bitmap: " + String.format("%02X", authBitmap & 0xFF) +
                "\n\tMaster Nonce: " + HexUtils.bytesToHex(masterNonce) +
                "\n\tStatus: " + HexUtils.shortToHex(status);
    }
}
