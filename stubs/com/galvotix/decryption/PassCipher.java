package com.galvotix.decryption;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.security.AlgorithmParameters;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPrivateKeySpec;
import java.security.spec.ECPublicKeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in scheme (not the wallets' real one) by which the phone stand-in encrypts a pass and the
 * decryption service stand-in decrypts it. On P-256:
 * <pre>
 *   key    = SHA-256(ECDH(mine, theirs) || info)
 *   sealed = iv (12 random bytes) || AES-256-GCM(key, iv, pass)   (16-byte tag at the end)
 * </pre>
 * Apple VAS data is the phone's one-off public key (33 bytes, compressed) followed by sealed, with
 * the merchant's key on the other side and info = SHA-256(merchant id). Smart Tap data is sealed
 * alone, between the phone's session key and the terminal's, with info = terminal nonce || device
 * nonce || collector id.
 */
public final class PassCipher {

    public static final ECParameterSpec P256;

    static {
        try {
            AlgorithmParameters parameters = AlgorithmParameters.getInstance("EC");
            parameters.init(new ECGenParameterSpec("secp256r1"));
            P256 = parameters.getParameterSpec(ECParameterSpec.class);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private PassCipher() {
    }

    public static KeyPair newKeyPair() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        generator.initialize(P256);
        return generator.generateKeyPair();
    }

    public static byte[] seal(PrivateKey mine, PublicKey theirs, byte[] info, byte[] pass) throws Exception {
        byte[] iv = new byte[12];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, key(mine, theirs, info), new GCMParameterSpec(128, iv));
        return concat(iv, cipher.doFinal(pass));
    }

    /** Throws when the keys or info differ from those the pass was sealed with. */
    public static byte[] open(PrivateKey mine, PublicKey theirs, byte[] info, byte[] sealed) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, key(mine, theirs, info), new GCMParameterSpec(128, sealed, 0, 12));
        return cipher.doFinal(sealed, 12, sealed.length - 12);
    }

    private static SecretKeySpec key(PrivateKey mine, PublicKey theirs, byte[] info) throws Exception {
        KeyAgreement agreement = KeyAgreement.getInstance("ECDH");
        agreement.init(mine);
        agreement.doPhase(theirs, true);
        return new SecretKeySpec(sha256(agreement.generateSecret(), info), "AES");
    }

    public static byte[] sha256(byte[]... parts) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        for (byte[] part : parts) {
            digest.update(part);
        }
        return digest.digest();
    }

    public static byte[] concat(byte[]... parts) {
        ByteBuffer out = ByteBuffer.allocate(Arrays.stream(parts).mapToInt(p -> p.length).sum());
        for (byte[] part : parts) {
            out.put(part);
        }
        return out.array();
    }

    /** 0x02 or 0x03 (y even or odd), then x. */
    public static byte[] compress(PublicKey key) {
        ECPoint w = ((ECPublicKey) key).getW();
        return concat(new byte[] {(byte) (w.getAffineY().testBit(0) ? 3 : 2)}, unsigned32(w.getAffineX()));
    }

    public static PublicKey decompress(byte[] compressed) throws Exception {
        BigInteger p = ((java.security.spec.ECFieldFp) P256.getCurve().getField()).getP();
        BigInteger x = new BigInteger(1, Arrays.copyOfRange(compressed, 1, 33));
        BigInteger rhs = x.pow(3).add(P256.getCurve().getA().multiply(x)).add(P256.getCurve().getB()).mod(p);
        BigInteger y = rhs.modPow(p.add(BigInteger.ONE).shiftRight(2), p);
        if (y.testBit(0) != (compressed[0] == 3)) {
            y = p.subtract(y);
        }
        return KeyFactory.getInstance("EC").generatePublic(new ECPublicKeySpec(new ECPoint(x, y), P256));
    }

    /**
     * The public key of a private one, with y even. ECDH with the generator gives x; either y
     * gives the same ECDH secret, so the key serves for encryption. A signature check tries both.
     */
    public static PublicKey publicKeyOf(PrivateKey key) throws Exception {
        PublicKey generator = KeyFactory.getInstance("EC").generatePublic(new ECPublicKeySpec(P256.getGenerator(), P256));
        KeyAgreement agreement = KeyAgreement.getInstance("ECDH");
        agreement.init(key);
        agreement.doPhase(generator, true);
        return decompress(concat(new byte[] {2}, agreement.generateSecret()));
    }

    /** The other y of the same x. */
    public static PublicKey negate(PublicKey key) throws Exception {
        byte[] compressed = compress(key);
        compressed[0] ^= 1;
        return decompress(compressed);
    }

    /** A PEM P-256 private key, PKCS#8 ("PRIVATE KEY") or SEC1 ("EC PRIVATE KEY"). */
    public static PrivateKey privateKeyFromPem(String pem) throws Exception {
        byte[] der = Base64.getMimeDecoder().decode(pem.replaceAll("-----[A-Z ]+-----", ""));
        if (!pem.contains("EC PRIVATE KEY")) {
            return KeyFactory.getInstance("EC").generatePrivate(new PKCS8EncodedKeySpec(der));
        }
        // SEC1: SEQUENCE { INTEGER 1, OCTET STRING d, ... }
        int offset = 2 + ((der[1] & 0x80) != 0 ? der[1] & 0x7F : 0) + 3;
        BigInteger d = new BigInteger(1, Arrays.copyOfRange(der, offset + 2, offset + 2 + der[offset + 1]));
        return KeyFactory.getInstance("EC").generatePrivate(new ECPrivateKeySpec(d, P256));
    }

    public static String toPem(PrivateKey key) {
        return "-----BEGIN PRIVATE KEY-----\n" + Base64.getMimeEncoder().encodeToString(key.getEncoded())
                + "\n-----END PRIVATE KEY-----\n";
    }

    private static byte[] unsigned32(BigInteger value) {
        byte[] bytes = value.toByteArray();
        byte[] out = new byte[32];
        int length = Math.min(bytes.length, 32);
        System.arraycopy(bytes, bytes.length - length, out, 32 - length, length);
        return out;
    }
}
