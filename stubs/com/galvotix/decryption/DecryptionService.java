package com.galvotix.decryption;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.Parcel;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.nio.charset.StandardCharsets;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Arrays;

/**
 * Stand-in for the decryption service app (com.galvotix.decryption/.DecryptionService, not
 * available here). It answers the binder interface com.galvotix.decryption.IDecryptionServiceInterface
 * and really decrypts what the phone stand-in encrypted, by the scheme of {@link PassCipher}:
 * <ul>
 *   <li>code 1 decryptSimple(rawResult, merchantBytes, keyBytes): Apple VAS data, keyBytes being
 *   the merchant's PEM private key;</li>
 *   <li>code 2 decryptFull(terminalNonce, deviceNonce, collectorBytes, signature, rawResult,
 *   privateKeyData, negotiateEphemeralKey, negotiatePublicKey): Smart Tap data, privateKeyData
 *   being the terminal's PKCS#8 session key and negotiateEphemeralKey the phone's.</li>
 * </ul>
 * Data that does not open with the keys given decrypts to an empty array.
 */
public class DecryptionService extends Binder {
    public static final String DESCRIPTOR = "com.galvotix.decryption.IDecryptionServiceInterface";
    public static final ComponentName COMPONENT =
            new ComponentName("com.galvotix.decryption", "com.galvotix.decryption.DecryptionService");

    /** Makes Robolectric hand this service to bindService calls for its component. */
    public static DecryptionService install() {
        DecryptionService service = new DecryptionService();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent().setComponent(COMPONENT), COMPONENT, service);
        return service;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
        if (code != 1 && code != 2) {
            return false;
        }
        data.enforceInterface(DESCRIPTOR);
        byte[] result;
        try {
            result = code == 1 ? decryptSimple(data) : decryptFull(data);
        } catch (Exception e) {
            result = new byte[0];
        }
        reply.writeNoException();
        reply.writeByteArray(result);
        return true;
    }

    private static byte[] decryptSimple(Parcel data) throws Exception {
        byte[] rawResult = data.createByteArray();
        byte[] merchantBytes = data.createByteArray();
        PrivateKey merchantKey = PassCipher.privateKeyFromPem(new String(data.createByteArray(), StandardCharsets.US_ASCII));
        return PassCipher.open(merchantKey, PassCipher.decompress(Arrays.copyOf(rawResult, 33)),
                PassCipher.sha256(merchantBytes), Arrays.copyOfRange(rawResult, 33, rawResult.length));
    }

    private static byte[] decryptFull(Parcel data) throws Exception {
        byte[] terminalNonce = data.createByteArray();
        byte[] deviceNonce = data.createByteArray();
        byte[] collectorBytes = data.createByteArray();
        data.createByteArray(); // signature: checked by the phone during the session
        byte[] rawResult = data.createByteArray();
        PrivateKey terminalKey = java.security.KeyFactory.getInstance("EC")
                .generatePrivate(new PKCS8EncodedKeySpec(data.createByteArray()));
        byte[] phoneKey = data.createByteArray();
        return PassCipher.open(terminalKey, PassCipher.decompress(phoneKey),
                PassCipher.concat(terminalNonce, deviceNonce, collectorBytes), rawResult);
    }
}
