/*
 * Frames a device command for sending: a 4-byte id, the 1-byte type code, a 4-byte payload length,
 * the payload and a CRC32 over every byte before it, all big-endian. setPayload must run before
 * serialize or toString, since both read payload.length.
 */
package app.nfc.command;

import java.nio.ByteBuffer;
import java.util.zip.CRC32;

public class Command {
    public CommandType command;
    public int commandId = 1;
    public byte[] payload;

    public Command(int id, CommandType command) {

        this.commandId = id;
        this.command = command;
    }

    public void setPayload(byte[] payload) {
        this.payload = payload;
    }

    public byte[] serialize() {

        // Fixed overhead is 13 bytes, so a 3-byte payload gives 16 bytes, with the CRC covering
        // the first 12.
        final ByteBuffer ser = ByteBuffer.allocate(payload.length + 4 + 1 + 4 + 4);
        ser.putInt(commandId); //4
        ser.put((byte) (command.getCode() & 0xFF)); //1
        ser.putInt(payload.length);
        ser.put(payload);

        CRC32 crc = new CRC32();
        for (int i = 0; i < payload.length + 9; i++) {
            crc.update(ser.get(i));
        }
        int value = (int) (crc.getValue() & 0xFFFFFFFFL);
        ser.putInt(value);
        return ser.array();
    }

    @Override
    public String toString() {

        return command.name() + " : " + Integer.toString(payload.length) + " Bytes";
    }

}
