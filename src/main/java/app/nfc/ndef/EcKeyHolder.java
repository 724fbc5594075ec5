/*
 * Generates a fresh secp256r1 EC key pair on construction and exposes the private key and a
 * 33-byte compressed form of the public point.
 */
package app.nfc.ndef;

import java.nio.ByteBuffer;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECGenParameterSpec;

public class EcKeyHolder {

    public ECPrivateKey privateKey;
    public ECPublicKey publicKey;
    public EcKeyHolder() {

        KeyPairGenerator kpg = null;
        try {
            kpg = KeyPairGenerator.getInstance("EC");
            ECGenParameterSpec parameter = new ECGenParameterSpec("secp256r1");
            kpg.initialize(parameter);
            KeyPair keyPair = kpg.genKeyPair();
            publicKey = (ECPublicKey) keyPair.getPublic();
            privateKey = (ECPrivateKey) keyPair.getPrivate();

        } catch (NoSuchAlgorithmException e) {
            // On either exception the trace is printed and both key fields stay null, yet the
            // object is still constructed.
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        }

    }

    public ECPrivateKey getPrivateKey() {
        return privateKey;
    }

    public byte[] getCompressedPublicKey() {
        byte[] key = publicKey.getEncoded();

        // One prefix byte followed by the 32-byte X coordinate; Y itself is not written.
        ByteBuffer compressed = ByteBuffer.allocate(33);

        // The encoded key ends with the 64 byte uncompressed point (32 bytes X, 32 bytes Y, big endian).
        // Prefix 0x02 if Y is even, 0x03 if Y is odd, followed by X.
        if ((key[key.length - 1] & 0xff) % 2 == 0) {
            compressed.put((byte) 0x02);
        } else {
            compressed.put((byte) 0x03);
        }

        // Reads the first 32 of the last 64 bytes, which is X; a 91-byte encoding gives X at
        // offsets 27 to 58.
        compressed.put(key, key.length - 64, 32);

        return compressed.array();

    }

}
