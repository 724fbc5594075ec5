/*
 * Lists the eight 3-bit NDEF type name format codes, each holding a byte value equal to its
 * ordinal.
 */
package app.nfc.ndef;

public enum TypeNameFormat {
    Empty((byte) 0x00),
    WellKnown((byte) 0x01),
    MIME((byte) 0x02),
    URI((byte) 0x03),
    External((byte) 0x04),
    Unknown((byte) 0x05),
    Unchanged((byte) 0x06),
    Reservered((byte) 0x07);

    public byte value;

    TypeNameFormat(byte value) {
        this.value = value;
    }

    public byte getValue() {
        return value;
    }
}
