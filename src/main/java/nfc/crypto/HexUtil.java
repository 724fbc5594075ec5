/*
 * Formats shorts and byte arrays as lowercase hex for log output and record dumps.
 */
package nfc.crypto;

public abstract class HexUtil {
    public static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

    /**
     * Masking stops a negative short from sign-extending, so (short) 0x9F22 gives "9f22"; leading
     * zeros are dropped, so 0x0100 gives "100".
     */
    public static String toHex(short value) {
        return Integer.toHexString(value & 0xFFFF);
    }

    public static String toHex(byte[] bytes) {
        return toHex(bytes, true);
    }

    public static String toHex(byte[] bytes, boolean spaces) {
        final int n = bytes.length;
        char[] chars = new char[n * 2];
        for (int i = 0; i < n; ++i) {
            chars[i * 2] = HEX_DIGITS[(bytes[i] & 0xff) >>> 4];
            chars[i * 2 + 1] = HEX_DIGITS[(bytes[i] & 0xff) & 0xf];
        }
        StringBuilder sb = new StringBuilder(n * 2);
        for (int i = 0; i < chars.length; ++i) {
            sb.append(chars[i]);
            // A space follows every second character, that is after each byte, including the last:
            // {0x0A, 0xFF} gives "0a ff ".
            if (spaces && i > 0 && i % 2 == 1) {
                sb.append(" ");
            }
        }
        return sb.toString();
    }
}
