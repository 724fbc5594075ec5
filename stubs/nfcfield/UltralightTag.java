package nfcfield;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Stand-in for a MIFARE Ultralight EV1 ticket: 20 pages of 4 bytes, the text from page 6 on. READ
 * (0x30, page) answers the 4 pages from that page, wrapping round at the end of memory.
 */
public class UltralightTag extends Device {
    public final byte[] memory = new byte[20 * 4];

    public UltralightTag(String text) {
        byte[] uid = uid();
        // The UID fills bytes 0 to 6 directly, without the check bytes a real Ultralight keeps in
        // pages 0 to 2.
        System.arraycopy(uid, 0, memory, 0, 7);
        byte[] bytes = text.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(bytes, 0, memory, 6 * 4, Math.min(bytes.length, memory.length - 6 * 4));
    }

    @Override
    protected byte[] answer(byte[] command) {
        if (command.length != 2 || command[0] != 0x30 || (command[1] & 0xFF) >= 20) {
            return new byte[] {0x00}; // NAK
        }
        byte[] pages = new byte[16];
        for (int i = 0; i < 16; i++) {
            pages[i] = memory[((command[1] & 0xFF) * 4 + i) % memory.length];
        }
        return pages;
    }

    @Override
    public int[] technologies() {
        return new int[] {Field.NFC_A, Field.MIFARE_ULTRALIGHT};
    }

    @Override
    public byte[] uid() {
        return new byte[] {0x04, 0x11, 0x22, 0x33, 0x44, 0x55, 0x66};
    }

    @Override
    public String toString() {
        return "Ultralight " + Arrays.toString(uid());
    }
}
