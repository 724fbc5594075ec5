/*
 * Holds the Google-side VAS configuration: a four-byte collector id, a private key kept as a
 * 64-character hex string with its key index, the original PEM text, and the chosen service types.
 * A key can be set directly as hex, or as PEM text that is cut down to its body, decoded to bytes
 * and stored as hex. isValid reports whether both the collector id and the key have the expected
 * lengths. The constructor and clear both set the two inherited user-intervention flags to true.
 */
package com.galvotix.nfcsdk;

import app.nfc.util.PemKeyUtil;

import androidx.annotation.Keep;

import com.galvotix.nfcsdk.util.HexPrinter;
import com.galvotix.shared.SettingsOptions;

import java.nio.ByteBuffer;
import java.util.EnumSet;

/**
 * GooglePay configuration settings.
 */
public class GooglePayNfcSdk$Settings extends SettingsOptions {
    public byte [] collectorId = null;
    public String privateKeyHex = null;
    public EnumSet serviceTypes = EnumSet.noneOf(GooglePayNfcSdk$ServiceType.class);
    public int keyIndex = 0;
    public String vasPrivateKeyPem = null;

    public GooglePayNfcSdk$Settings() {
        setIgnoreUserInterventionRequired(true);
        setUserInterventionRequiredIsError(true);
    }

    public byte [] getCollectorId() {
            return collectorId;
    }

    public int getKeyIndex() {
        return keyIndex;
    }

    public String getPrivateKeyHex() {
        return privateKeyHex;
    }

    /**
     * If extraction throws, neither the hex key nor the key index is assigned, and the method
     * returns false instead of raising the exception.
     */
    public boolean setPrivateKeyFromEncoded(String privateKeyContent, int keyIndex) {
        try {
            this.privateKeyHex = HexPrinter.asString(PemKeyUtil.extractPrivateKeyBytes(privateKeyContent), false);
            this.keyIndex = keyIndex;
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public boolean setPrivateKeyHex(String hex, int keyIndex)
    {
        // A null clears the key and returns true but leaves keyIndex unchanged.
        if (hex == null) {
            this.privateKeyHex = null;
            return (true);
        }
        // Length is the only check here: 64 characters, which is 32 bytes in hex.
        if (hex.length() != 64)
        {
            return (false);
        }
        this.privateKeyHex = hex;
        this.keyIndex = keyIndex;
        return (true);
    }

    @Keep
    public void clear() {
        collectorId = null;
        privateKeyHex = null;
        serviceTypes.clear();
        // The old set is emptied before it is replaced, so a set handed out earlier by
        // getServiceTypes also ends up empty but is no longer the one in use.
        serviceTypes = EnumSet.noneOf(GooglePayNfcSdk$ServiceType.class);
        keyIndex = 0;
        vasPrivateKeyPem = null;
        setIgnoreUserInterventionRequired(true);
        setUserInterventionRequiredIsError(true);
    }

    @Keep
    public void addServiceType(GooglePayNfcSdk$ServiceType serviceType) {
        this.serviceTypes.add(serviceType);
    }

    @Keep
    public boolean setVASCollectorId(int collectorId) {
        // ByteBuffer writes big-endian by default, so 0x01020304 becomes the bytes 01 02 03 04,
        // and every int yields exactly four bytes.
        ByteBuffer bb = ByteBuffer.allocate(4);
        bb.putInt(collectorId);
        return setVASCollectorId(bb.array());
    }

    @Keep
    public boolean setVASCollectorId(byte[] collectorId) {
        // A null clears the id and still returns true. Any other length than four returns false
        // and keeps the previous id.
        if(collectorId == null) {
            this.collectorId = null;
        }
        else if (collectorId.length != 4)
        {
            return false;
        } else
        this.collectorId = collectorId;
        return (true);
    }

    @Keep
    public String getVASPrivateKeyPemString() {
        return vasPrivateKeyPem;
    }

    @Keep
    public boolean googleSetVASPrivateKeyFromPemString(String privateKeyContent, int keyIndex) {
        // The full PEM text is stored even when the conversion that follows fails.
        this.vasPrivateKeyPem = privateKeyContent;
        return setPrivateKeyFromEncoded(PemKeyUtil.extractPemBody(privateKeyContent), keyIndex);
    }

    @Keep
    public boolean isValid() {
        if (collectorId == null || collectorId.length != 4){
            return false;
        }

        if (privateKeyHex == null || privateKeyHex.length() != 64){
            return false;
        }

        return true;
    }

    @Keep
    public EnumSet getServiceTypes() {
        return serviceTypes;
    }

    @Keep
    public void setServiceTypes(EnumSet serviceTypes) {
        // The caller's set is stored directly. A null becomes an empty set, so serviceTypes is
        // never null after this call.
        this.serviceTypes = serviceTypes != null
            ? serviceTypes
            : EnumSet.noneOf(GooglePayNfcSdk$ServiceType.class);
    }
}
