package nfcfield;

import java.nio.charset.StandardCharsets;

/**
 * Stand-in for a MIFARE Classic 1K ticket holding text in block 4. READ (0x30, block) answers the
 * 16 bytes of that block.
 */
public class ClassicTag extends Device {
    public final byte[] memory = new byte[64 * 16];

    public ClassicTag(String text) {
        byte[] bytes = text.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(bytes, 0, memory, 4 * 16, Math.min(bytes.length, 3 * 16));
    }

    @Override
    protected byte[] answer(byte[] command) {
        // READ is answered without the sector authentication a real MIFARE Classic requires before
        // any block can be read.
        if (command.length != 2 || command[0] != 0x30 || (command[1] & 0xFF) >= 64) {
            return new byte[] {0x04}; // NAK
        }
        byte[] block = new byte[16];
        System.arraycopy(memory, (command[1] & 0xFF) * 16, block, 0, 16);
        return block;
    }

    @Override
    public int[] technologies() {
        return new int[] {Field.NFC_A, Field.MIFARE_CLASSIC};
    }

    @Override
    public byte[] uid() {
        return new byte[] {0x5A, 0x6B, 0x7C, 0x0D};
    }
}
