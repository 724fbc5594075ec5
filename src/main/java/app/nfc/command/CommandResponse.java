/*
 * Unpacks a device reply from position 0 of the buffer: one signed return-code byte, a 4-byte
 * big-endian length, then that many data bytes, logging each step.
 */
package app.nfc.command;

import android.util.Log;

import app.nfc.ndef.HexUtils;

import java.nio.ByteBuffer;

public class CommandResponse {

    public byte[] data;
    public int length = 0;
    public int returnCode = 0;

    public CommandResponse(ByteBuffer buffer) {

        buffer.position(0);
        Log.d("CommandResponse", HexUtils.bytesToHex(buffer.array()));

        returnCode = buffer.get();
        Log.d("CommandResponse", "Position: " + buffer.position());

        length = buffer.getInt();
        Log.d("CommandResponse", "Position: " + buffer.position());
        // A length outside 0..remaining is clamped: a negative one becomes 0, and a claim of 20
        // with 5 bytes left gives 5.
        if (length < 0 || length > buffer.remaining()) {
            length = Math.max(0, Math.min(length, buffer.remaining()));
        }
        data = new byte[length];

        try {
            // Copies straight from the backing array at the current position, which lines up with
            // the buffer's content only when its array offset is zero.
            System.arraycopy(buffer.array(), buffer.position(), data, 0, length);
            Log.d("CommandResponse", toString() + HexUtils.bytesToHex(data));
        } catch (Exception ex) {

        }
    }

    public byte[] getData() {
        return data;
    }

    public int getReturnCode() {
        return returnCode;
    }

    @Override
    public String toString() {
        return " ReturnCode: " + returnCode + " : " + data.length + " Bytes";
    }
}
