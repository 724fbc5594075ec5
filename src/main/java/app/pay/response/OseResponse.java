/*
 * Parses the SELECT answer into its status, version and two capability flags, reading the template
 * through Tlv; parse fills the object in place and returns it for chaining.
 */
package app.pay.response;

import java.util.Map;

/**
 * Apple's answer to SELECT OSE.VAS.01: template 6F holding 50 label, 9F21 version (2 bytes), 9F24
 * mobile nonce and 9F23 mobile capabilities (4 bytes), then the status word.
 */
public class OseResponse {
    public short status;
    public int version;
    /** Capability bit 0x01 of the last byte: VAS is supported. */
    public boolean loyalty;
    /** Capability bit 0x02 of the last byte: VAS may be read without payment. */
    public boolean loyaltyExtra;

    public OseResponse() {
    }

    public OseResponse parse(byte[] raw) {
        status = Tlv.statusOf(raw);
        Map<Integer, byte[]> fields = Tlv.templateOf(raw);

        // A missing tag, or one of the wrong length, leaves its field at the earlier value, which
        // is 0 or false on a new object.
        byte[] versionBytes = fields.get(0x9F21);
        if (versionBytes != null && versionBytes.length == 2) {
            // Big-endian, so bytes 01 00 give version 0x0100.
            version = ((versionBytes[0] & 0xFF) << 8) | (versionBytes[1] & 0xFF);
        }
        byte[] capabilities = fields.get(0x9F23);
        if (capabilities != null && capabilities.length == 4) {
            loyalty = (capabilities[3] & 0x01) != 0;
            loyaltyExtra = (capabilities[3] & 0x02) != 0;
        }
        return this;
    }

    @Override
    public String toString() {
        return "Apple OSE Response:" +
                "\n\tVersion: " + String.format("0x%04X", version) +
                "\n\tLoyalty: " + loyalty + "/" + loyaltyExtra +
                "\n\tStatus: " + String.format("0x%04X", status & 0xFFFF);
    }
}
