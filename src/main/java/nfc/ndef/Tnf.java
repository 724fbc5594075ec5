/*
 * Lists the eight 3-bit type name format codes, each value equal to its ordinal.
 */
package nfc.ndef;

public enum Tnf {
    Empty(0x0),
    WellKnown(0x1),
    MIME(0x2),
    URI(0x3),
    External(0x4),
    Unknown(0x5),
    Unchanged(0x6),
    Reservered(0x7);

    public byte value = 0;

    Tnf(int i) {
        value = (byte) i;
    }

    public byte getValue() {
        return value;
    }
}
