package com.galvotix.nfcsdk;

import androidx.annotation.Keep;

public class TagResultBase {
    /**
     * Empty rather than null by default. setResultExtra keeps it that way for null or empty input.
     */
    public byte[] decryptedResult =  new byte[0];

    @Keep
    public byte[] getDecryptedResult() {
        return decryptedResult;
    }

    ///
    ///<summary>
    ///  Returns true if there is a decrypted result
    ///</summary>
    ///
    @Keep
    public boolean isDecrypted(){
        // Still checks for null because the field is public and may be set directly.
        return decryptedResult !=null && decryptedResult.length > 0;
    }


    /**
     * Passes post-processed results into the decryptedResult field.
     * Null or empty input stores an empty array.
     * @param result processed results
     */
    @Keep
    public void setResultExtra(final byte[] result) {
        // A non-empty array is stored as given, not copied.
        if( result == null || result.length == 0)
            decryptedResult = new byte[0];
        else
            decryptedResult = result;
    }

}
