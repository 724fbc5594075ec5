/*
 * Builds a fixed SELECT-by-name command: 00 A4 04 00, length 9, the nine AID bytes and a trailing
 * 00, 15 bytes in all.
 */
package nfc.apdu;

import java.nio.ByteBuffer;

public class SelectAidCommand extends ApduCommand {
    public final ByteBuffer buffer = ByteBuffer.allocate(15);
    public final byte[] aid = new byte[]{(byte) 0xA0, 0x00, 0x00, 0x04, 0x76, (byte) 0xD0, 0x00, 0x01, 0x11};

    public SelectAidCommand() {
        buffer.put((byte) 0x00);
        buffer.put((byte) 0xA4);
        buffer.put((byte) 0x04);

        buffer.put((byte) 0x00);
        buffer.put((byte) 0x09);
        buffer.put(aid);
        buffer.put((byte) 0x00);
    }

    public byte[] toBytes() {
        return buffer.array();
    }
}
