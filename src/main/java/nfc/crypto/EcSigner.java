/*
 * Signs messages with SHA256withECDSA on secp256r1, using a private scalar passed as a hex string.
 * sign parses the scalar and asks createPrivateKey to build a PrivateKey on the named curve from
 * it. It returns the signature as the provider emits it, in DER form for this algorithm. Every
 * failure is caught, so callers get null instead of an exception.
 */
package nfc.crypto;

import android.util.Log;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.interfaces.ECPrivateKey;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECPrivateKeySpec;
import java.security.spec.InvalidKeySpecException;

public abstract class EcSigner {
    /**
     * Returns null if any step throws, for example on an unknown curve name; a new key pair is
     * generated on every call only to obtain the curve parameters.
     */
    public static PrivateKey createPrivateKey(BigInteger s, String curve) {
        PrivateKey pk = null;
        KeyPairGenerator keyPairGenerator;
        try {
            keyPairGenerator = KeyPairGenerator.getInstance("EC");
            ECGenParameterSpec ecGenParameterSpec = new ECGenParameterSpec(curve);
            keyPairGenerator.initialize(ecGenParameterSpec);
            // A generated key only supplies the curve parameters
            KeyPair keyPair = keyPairGenerator.genKeyPair();
            ECPrivateKey dummy = (ECPrivateKey) keyPair.getPrivate();
            ECPrivateKeySpec ecPrivateKeySpec = new ECPrivateKeySpec(s, dummy.getParams());
            KeyFactory keyFactory = KeyFactory.getInstance("EC");
            pk = keyFactory.generatePrivate(ecPrivateKeySpec);
        } catch (NoSuchAlgorithmException | InvalidKeySpecException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return pk;
    }

    public static byte[] sign(byte[] message, String privateKey) {
        try {
            // Base-16 parse: "1f" gives 31; a non-hex string throws NumberFormatException, which
            // the last catch absorbs, so the result is null.
            BigInteger s = new BigInteger(privateKey, 16);
            PrivateKey pk = createPrivateKey(s, "secp256r1");
            // When createPrivateKey returned null, signing is skipped and the method falls through
            // to return null.
            if (pk != null) {
                Signature ecdsaSign = Signature.getInstance("SHA256withECDSA");
                ecdsaSign.initSign(pk);
                ecdsaSign.update(message);
                byte[] signature = ecdsaSign.sign();

                return signature;
            }
        } catch (NoSuchAlgorithmException e) {
            // ignore
        } catch (InvalidKeyException e) {
            Log.d("Signer", "InvalidKeyException");
            e.printStackTrace();
        } catch (SignatureException e) {
            Log.d("Signer", "SignatureException");
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

}
