package com.galvotix.nfcsdk;

import androidx.annotation.Keep;

/**
 * ApplePay response status codes.
 */
@Keep
public class ApplePayNfcsdk$StatusCode extends TagResult$StatusCode {
    /** User interaction with the mobile device required. */
    public static final short USERINTERVENTIONERQUIRED = (short) 0x6984;

    /** VAS data not activated. */
    public static final short VASDATANOTACTIVATED = (short) 0x6287;

    /** VAS data not found. */
    public static final short VASDATANOTFOUND = (short) 0x6A83;

    /** Wrong parameters P1 and / or P2. */
    public static final short WRONGP1P2 = (short) 0x6B00;

    /** Wrong field value in command data. */
    public static final short BADCOMMANDDATA = (short) 0x6A80;

    /** Wrong Lc field. */
    public static final short WRONGCOMMANDLENGTH = (short) 0x6700;

    /** Unsupported version of the VAS protocol. */
    public static final short UNSUPPORTEDAPPVERSION = (short) 0x6340;

    /**
     * Adds VAS response words to the shared status codes. Every value here is below 0x8000, so the
     * short cast keeps it positive.
     */
    public final ApplePayNfcsdk sdk;

    /**
     * Only stores the owning SDK. The constants are static and need no instance.
     */
    public ApplePayNfcsdk$StatusCode(ApplePayNfcsdk sdk) {
        super();
        this.sdk = sdk;
    }
}
