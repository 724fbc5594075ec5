/*
 * Builds a fixed 15-byte select command for the identifier in aid; toBytes returns the filled
 * backing array.
 */
package app.nfc.command;

import nfc.apdu.ApduCommand;

import java.nio.ByteBuffer;

public class SelectSmartTapCommand extends ApduCommand
{
    public final byte[] aid = new byte[] {(byte) 0xA0, 0x00, 0x00, 0x04, 0x76, (byte) 0xD0, 0x00, 0x01, 0x11};
    /**
     * 15 = 4 header bytes + the length byte (9, matching aid) + 9 aid bytes + the response-length
     * byte, so the constructor fills it exactly.
     */
    public final ByteBuffer selectSmartTapCommand = ByteBuffer.allocate(15);

    public SelectSmartTapCommand()
    {
        selectSmartTapCommand.put((byte) 0x00); // cla
        selectSmartTapCommand.put((byte) 0xA4); // ins
        selectSmartTapCommand.put((byte) 0x04); // p1
        selectSmartTapCommand.put((byte) 0x00); // p2
        selectSmartTapCommand.put((byte) 0x09); // length
        selectSmartTapCommand.put(aid);
        selectSmartTapCommand.put((byte) 0x00); // response length
    }

    public byte[] toBytes()
    {
        return selectSmartTapCommand.array();
    }



}
