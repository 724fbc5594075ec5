package com.galvotix.nfcsdk;

import androidx.annotation.Keep;

/// <summary>
///     Result after callback completes decoding
/// </summary>
/// <member name="vendor">String for which vendor successfully decoded the card</member>
/// <member name="IsSuccess">Successful/Error</member>
/// <member name="IgnoreResponse">Response is ignored</member>
/// <member name="Error">Error message, format is platform specific</member>
/// <member name="rawResult">raw result</member>
@Keep
public class TagResult extends TagResultBase {

    /**
     * Defaults apply when the no-argument constructor is used.
     */
    public String vendor = "Unknown";
    public boolean IsSuccess = false;
    public boolean IgnoreResponse = false;
    public String Error = "";
    public VendorType vendorType = VendorType.Unknown;
    public int statusWord = 0;
    /**
     * Starts as an empty array rather than null.
     */
    public byte[] rawResult = new byte[0];


    public TagResult(boolean status, String vendor) {
        IsSuccess = status;
        this.vendor = vendor;
    }

    public TagResult() {

    }


    /**
     * Builds the base compat type only, so vendor-specific fields are not included.
     */
    public TagReaderCompat$TagResult getCompat() {
        return new TagReaderCompat$TagResult(this);
    }



    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Vendor: " + new String(vendor) + "\n");
        // An ignored response prints only the vendor line, with no result or status.
        if (IgnoreResponse) {
            sb.append("Ignore" + "\n");
        } else {
            if (IsSuccess)
                sb.append("Result: Success" + "\n");
            else {
                sb.append("Result: Failure" + "\n");
                sb.append("Error: " + Error + "\n");
            }
            // Masking keeps a short status positive, so (short)0x9000 (-28672) prints as 0x9000
            // rather than a sign-extended value.
            sb.append("Status: " + String.format("0x%04X", (statusWord & 0xFFFF))+ "\n");
        }

        return sb.toString();
    }
}
