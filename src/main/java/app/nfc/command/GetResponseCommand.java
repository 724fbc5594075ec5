/*
 * Builds the fixed six-byte APDU 90 C0 00 00 00 00 once; toBytes returns the backing array itself,
 * so writing into it changes the command.
 */
package app.nfc.command;

import java.nio.ByteBuffer;

public class GetResponseCommand extends CommandBase {

    public final ByteBuffer buffer;

    public GetResponseCommand() {

        buffer = ByteBuffer.allocate(6);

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
