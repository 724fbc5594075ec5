package com.galvotix.nfcsdk;

import androidx.annotation.Keep;

/// <summary>
///     Result after callback completes decoding
/// </summary>
/// <member name="Vendor">String for which vendor successfully decoded the card</member>
/// <member name="IsSuccess">Successful/Error</member>
/// <member name="Error">Error message, format is platform specific</member>
@Keep
@Deprecated
public class TagReaderCompat$TagResult {

    public String Vendor;
    public boolean IsSuccess;
    public String Error;
    public VendorType vendorType;
    /**
     * Holds a 16-bit status word. 0x9000 widened from a short is negative, so mask it with 0xFFFF
     * before showing it.
     */
    public int statusWord = 0;


    /**
     * Copies only the shared fields; rawResult and the decrypted result are not carried over.
     */
    public TagReaderCompat$TagResult(final com.galvotix.nfcsdk.TagResult tagResult) {
        IsSuccess = tagResult.IsSuccess;
        Vendor = tagResult.vendor;
        Error = tagResult.Error;
        vendorType = tagResult.vendorType;
        statusWord = tagResult.statusWord;
    }
}
