/*
 * Base result handed to the listener; vendor subclasses add their own fields. decryptedResult
 * starts as an empty array, not null, and isDecrypted is true only for a non-null, non-empty
 * array.
 */
package com.galvotix.access.sdk;

import androidx.annotation.Keep;

public class TagResult {

    public String vendor = "Unknown";
    public boolean IsSuccess = false;
    public boolean IgnoreResponse = false;
    public String Error = "";
    public VendorType vendorType = VendorType.Unknown;
    public int statusWord = 0;

    public byte[] rawResult;

    public byte[] decryptedResult = new byte[0];



    @Keep
    public byte[] getDecryptedResult() {
        return decryptedResult;
    }

    @Keep
    public boolean isDecrypted() {
        return decryptedResult != null && decryptedResult.length > 0;
    }


    /**
     * Example: null or a zero-length array gives a fresh empty array, so isDecrypted returns
     * false.
     */
    @Keep
    public void setResultExtra(byte[] extraResult) {

        if (extraResult == null || extraResult.length == 0)
            this.decryptedResult = new byte[0];
        else
            this.decryptedResult = extraResult;
    }



}
