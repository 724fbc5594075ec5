/*
 * Builds a fixed SELECT-by-name command for the ASCII name "OSE.VAS.01": a five-byte header ending
 * in length 0x0A, the ten name bytes and a trailing 00, 16 bytes in total.
 */
package nfc.apdu;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;

public class SelectVasCommand extends ApduCommand {
    public final ByteBuffer buffer = ByteBuffer.allocate(16);

    public SelectVasCommand() {
        buffer.put((byte) 0x00);
        buffer.put((byte) 0xA4);

        buffer.put((byte) 0x04);
        buffer.put((byte) 0x00);
        buffer.put((byte) 0x0A);
        buffer.put("OSE.VAS.01".getBytes(Charset.forName("US-ASCII")));
        buffer.put((byte) 0);
    }

    public byte[] toBytes() {
        return buffer.array();
    }
}
