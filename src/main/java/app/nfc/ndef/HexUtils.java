/*
 * Static helpers that render shorts and byte arrays as lowercase hexadecimal.
 */
package app.nfc.ndef;

public abstract class HexUtils {

    public final static char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

    public static String shortToHex(short short16) {
        // Masking avoids sign extension, so (short) -1 gives "ffff"; there is no zero padding, so
        // 10 gives "a".
        return Integer.toHexString(short16 & 0xFFFF);
    }

    public static String bytesToHex(byte[] bytes) {
        return bytesToHex(bytes, true);

    }

    public static String bytesToHex(byte[] bytes, boolean spacing) {

        char[] chars = new char[bytes.length * 2];

        for (int i = 0; i < bytes.length; i++) {
            byte b = bytes[i];
            chars[i * 2] = HEX_DIGITS[(b & 0xFF) >>> 4];
            chars[i * 2 + 1] = HEX_DIGITS[b & 0x0F];
        }

        StringBuilder s = new StringBuilder(chars.length);

        for (int i = 0; i < chars.length; i++) {
            s.append(chars[i]);
            // A space follows every second digit, including the last, so {0x0A, 0xFF} gives "0a ff
            // ".
            if (spacing && i > 0 && i % 2 == 1) {
                s.append(" ");
            }
        }

        return s.toString();
    }
}
