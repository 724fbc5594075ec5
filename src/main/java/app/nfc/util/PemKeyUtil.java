/*
 * Turns PEM text into the raw 32-byte P-256 private value. extractPemBody strips the armor lines
 * and the line breaks, and extractPrivateKeyBytes decodes the base64 and tries PKCS#8 first,
 * falling back to parsing SEC1 by hand.
 */
package app.nfc.util;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.interfaces.ECPrivateKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Arrays;

public abstract class PemKeyUtil {

    /**
     * The base64 text between the BEGIN and END lines, joined without line breaks. Null gives an
     * empty string.
     */
    public static String extractPemBody(String pem) {
        StringBuilder body = new StringBuilder();
        if (pem != null) {
            for (String line : pem.split("\r?\n")) {
                line = line.trim();
                // Any line starting with five dashes is dropped, which removes both BEGIN and END
                // lines; blank lines are skipped as well.
                if (!line.isEmpty() && !line.startsWith("-----")) {
                    body.append(line);
                }
            }
        }
        return body.toString();
    }

    /**
     * The 32-byte private value of a P-256 key given as base64 PKCS#8 or SEC1 (RFC 5915) DER.
     * Anything else throws.
     */
    public static byte[] extractPrivateKeyBytes(String base64) throws Exception {
        byte[] der = Base64.decode(base64, Base64.DEFAULT);
        try {
            ECPrivateKey key = (ECPrivateKey) KeyFactory.getInstance("EC").generatePrivate(new PKCS8EncodedKeySpec(der));
            // toByteArray is signed big-endian, so it may carry a leading zero byte (33 bytes) or
            // be shorter than 32.
            byte[] value = key.getS().toByteArray();
            byte[] fixed = new byte[32];
            int length = Math.min(value.length, 32);
            // Right-aligns into 32 bytes: a 33-byte value loses its leading zero, and a 31-byte
            // value gets one leading zero byte.
            System.arraycopy(value, value.length - length, fixed, 32 - length, length);
            return fixed;
        } catch (InvalidKeySpecException e) {
            // SEC1: SEQUENCE { INTEGER 1, OCTET STRING privateKey, ... }
            int offset = 2 + ((der[1] & 0x80) != 0 ? der[1] & 0x7F : 0);
            if (der[0] != 0x30 || der[offset] != 0x02 || der[offset + 1] != 0x01 || der[offset + 2] != 0x01
                    || der[offset + 3] != 0x04 || der[offset + 4] != 32) {
                throw new InvalidKeySpecException("Neither PKCS#8 nor SEC1 EC private key");
            }
            // The 32 key bytes follow the five header bytes checked above.
            return Arrays.copyOfRange(der, offset + 5, offset + 5 + 32);
        }
    }
}
