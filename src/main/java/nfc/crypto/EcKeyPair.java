/*
 * Generates a fresh secp256r1 key pair on construction and exposes the private key and a 33-byte
 * compressed form of the public key. Both come from that one pair, held in public fields.
 */
package nfc.crypto;

import java.nio.ByteBuffer;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECGenParameterSpec;

public class EcKeyPair {
    public ECPublicKey publicKey;
    public ECPrivateKey privateKey;

    /**
     * If EC or the curve is unavailable, the stack trace is printed and both keys stay null, so
     * later calls throw NullPointerException.
     */
    public EcKeyPair() {
        KeyPairGenerator keyPairGenerator = null;
        try {
            keyPairGenerator = KeyPairGenerator.getInstance("EC");
            ECGenParameterSpec ecParamSpec = new ECGenParameterSpec("secp256r1");
            keyPairGenerator.initialize(ecParamSpec);
            KeyPair keyPair = keyPairGenerator.genKeyPair();
            publicKey = (ECPublicKey) keyPair.getPublic();
            privateKey = (ECPrivateKey) keyPair.getPrivate();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        }
    }

    public ECPrivateKey getPrivateKey() {
        return this.privateKey;
    }

    /**
     * The X.509 encoding ends with the uncompressed point 0x04, x, y at 32 bytes each, so its last
     * byte belongs to y and x starts 64 bytes from the end; the prefix plus x gives 33 bytes.
     */
    public byte[] getCompressedPublicKey() {
        byte[] encodedKey = publicKey.getEncoded();
        ByteBuffer bb = ByteBuffer.allocate(33);

        // Prefix 0x02 for an even y coordinate, 0x03 for an odd one, followed by x
        if ((encodedKey[encodedKey.length - 1] & 0xFF) % 2 == 0) {
            bb.put((byte) 0x02);
        } else {
            bb.put((byte) 0x03);
        }
        bb.put(encodedKey, encodedKey.length - 64, 32);

        return bb.array();
    }

}
