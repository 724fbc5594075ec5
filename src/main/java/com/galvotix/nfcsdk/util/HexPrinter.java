/*
 * Converts bytes to lowercase hex and back, and prints a short as unsigned hex.
 */
package com.galvotix.nfcsdk.util;

import androidx.annotation.Keep;

@Keep
public class HexPrinter {
    public static final char[] hexArray = "0123456789abcdef".toCharArray();

    public static String asString(byte[] bytes) {
        return asString(bytes, true);
    }

    public static String asString(byte[] bytes, boolean prettyPrint) {
        if(bytes == null){
            return "";
        }
        char[] hexChars = new char[bytes.length * 2];
        for ( int j = 0; j < bytes.length; j++ ) {
            // Masking maps negative bytes into 0..255 before the nibbles are split, so (byte)0xAF
            // becomes 175.
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }

        StringBuilder sb = new StringBuilder(hexChars.length);
        for( int i = 0; i < hexChars.length; i++) {
            sb.append(hexChars[i]);
            // Each odd index ends a byte, so every byte, the last one too, gets a trailing space:
            // {0x1F,0x02} gives "1f 02 ".
            if(prettyPrint && i > 0 && i % 2 == 1)
                sb.append(" ");
        }

        return sb.toString();
    }

    public static byte[] toByteArray(String s) {
        int l = s.length();
        byte[] data = new byte[l/2];
        // Needs an even number of hex digits; an odd length makes charAt(i+1) throw.
        for (int i = 0; i < l; i+= 2)
            data[i/2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                    +Character.digit(s.charAt(i+1), 16));
        return data;
    }

    public static String toHexString(short num) {
        // Masking prints negative shorts as unsigned, so -1 becomes "ffff".
        return Integer.toHexString(num & 0xFFFF);
    }
}
