/*
 * Holds a fixed six-byte command, 0x90 0xC0 then four zeros; toBytes returns the buffer's backing
 * array itself, not a copy.
 */
package nfc.apdu;

import java.nio.ByteBuffer;

public class GetResponseCommand extends ApduCommand {
    public final ByteBuffer buffer = ByteBuffer.allocate(6);

    public GetResponseCommand() {
        buffer.put((byte) 0x90);
        buffer.put((byte) 0xC0);

        buffer.put((byte) 0x00);
        buffer.put((byte) 0x00);
        buffer.put((byte) 0x00);
        buffer.put((byte) 0x00);
    }

    public byte[] toBytes() {
        return buffer.array();
    }
}
