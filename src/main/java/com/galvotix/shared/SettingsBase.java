package com.galvotix.shared;

import androidx.annotation.Keep;

public class SettingsBase {

    /**
     * Defaults to decrypting results.
     */
    public boolean decryptResult = true;

    /**
     *
     * Returns whether results should be decrypted. Defaults to {@code true}.
     *
     */
    @Keep
    public boolean isDecryptResult(){


        return decryptResult;

    }
    @Keep
    public void setDecryptResult(boolean decryptIn){

        decryptResult = decryptIn;

    }

}
