/*
 * Produces SHA256withECDSA signatures on secp256r1 from a private scalar given as hex text,
 * returning null on any failure instead of throwing.
 */
package app.nfc.ndef;

import android.util.Log;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.interfaces.ECPrivateKey;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPrivateKeySpec;
import java.security.spec.InvalidKeySpecException;

public abstract class Signer {

    public static PrivateKey createPrivateKey(BigInteger d, String curve) {

        try {
            KeyPairGenerator keyGen = KeyPairGenerator.getInstance("EC");
            ECGenParameterSpec paramSpec = new ECGenParameterSpec(curve);
            keyGen.initialize(paramSpec);
            // A throwaway key pair is generated only to obtain the curve's domain parameters,
            // which ECPrivateKeySpec needs alongside the scalar d.
            ECPrivateKey tempKey = (ECPrivateKey) keyGen.genKeyPair().getPrivate();
            ECParameterSpec spec = tempKey.getParams();

            ECPrivateKeySpec privateKeySpec = new ECPrivateKeySpec(d, spec);
            KeyFactory keyFactory = KeyFactory.getInstance("EC");

            return keyFactory.generatePrivate(privateKeySpec);

        } catch (NoSuchAlgorithmException | InvalidKeySpecException e) {
            // Every exception, including an unknown curve name, is printed and turned into a null
            // return.
            e.printStackTrace();
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static byte[] sign(byte[] rawBytes, String privateKeyHex) {
        try {
            // Parses the key as base 16, so "1f" gives d = 31; text that is not hex throws
            // NumberFormatException, caught by the general handler below.
            BigInteger d = new BigInteger(privateKeyHex, 16);
            PrivateKey privateKey = createPrivateKey(d, "secp256r1");

            // A null key from createPrivateKey falls through to the null return at the end.
            if (privateKey != null) {

                Signature sig = Signature.getInstance("SHA256withECDSA");
                sig.initSign(privateKey);
                sig.update(rawBytes);
                // For SHA256withECDSA the result is a DER-encoded sequence of r and s.
                byte[] signature = sig.sign();


                return signature;
            }
        } catch (NoSuchAlgorithmException e) {

        } catch (InvalidKeyException e) {
            Log.e("Signer", "InvalidKeyException");
            e.printStackTrace();
        } catch (SignatureException e) {
            Log.e("Signer", "SignatureException");
            e.printStackTrace();
        } catch (Exception e) {
            Log.e("Signer", "General Exception");
            e.printStackTrace();
        }
        return null;
    }

}
