/*
 * A transceive command whose payload is wrapped as 00 00, a length byte and the bytes to send, so
 * 2 bytes become 00 00 02 b0 b1 before Command frames them.
 */
package app.nfc.tag;

import app.nfc.command.Command;
import app.nfc.command.CommandType;

import java.nio.ByteBuffer;

public class NfcTransceiveCommand extends Command {

    public NfcTransceiveCommand(int id) {
        super(id, CommandType.NFC_TRANSCEIVE);
    }

    @Override
    public void setPayload(byte[] payload) {
        // A payload over 246 bytes is silently ignored and any earlier payload is kept; 246 plus
        // the 3-byte header caps the stored payload at 249 bytes.
        if (payload.length > 246) {
            return;
        }
        final ByteBuffer bb = ByteBuffer.allocate(payload.length + 3);

        bb.put((byte) 0x00);
        bb.put((byte) 0x00);
        bb.put((byte) (payload.length & 0xFF)); //Length
        bb.put(payload);
        super.setPayload(bb.array());
    }
}
