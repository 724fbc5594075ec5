package com.galvotix.nfcsdk;

import androidx.annotation.Keep;

/**
 * GooglePay NFC Error/Status codes
 */
@Keep
public class GooglePayNfcSdk$StatusCode extends TagResult$StatusCode {
    /**
     * Every constant here but FILE_NOT_FOUND is 0x9000 or above, so the short cast makes it
     * negative: 0x9100 is stored as -28416. A status word built as an unsigned int must be cast
     * to short before comparing, or nothing matches. USERINTERVENTIONERQUIRED shares its name
     * with the Apple constant but has a different value, so use the class that matches the vendor.
     */
    public final GooglePayNfcSdk sdk;

    /**
     * Only stores the owning SDK.
     */
    public GooglePayNfcSdk$StatusCode(GooglePayNfcSdk sdk) {
        super();
        this.sdk = sdk;
    }

    /**
     * Success code, more data available
     */
    final public static short MORE_DATA_AVAILABLE = (short) 0x9100;
    /**
     * Success code, no valuables, payment not ready
     */
    final public static short SUCCESS_NO_VALUABLES_PAYMENT_NOT_READY = (short) 0x9102;
    /**
     * Success code, valuables available, payment not ready
     */
    final public static short SUCCESS_WITH_VALUABLES_PAYMENT_NOT_READY = (short) 0x9101;

    /**
     * File not found
     */
    final public static short FILE_NOT_FOUND = (short) 0x6A82;

    /**
     * No payment card
     */
    final public static short NO_PAYMENT_CARD = (short) 0x9301;
    /**
     * Mobile failed to authenticate
     */
    final public static short NOT_AUTHENTICATED = (short) 0x9501;
    /**
     * Unable to authenticate
     */
    final public static short UNABLE_TO_AUTHENTICATE = (short) 0x9500;
    /**
     * User Intervention Required
     */
    final public static short USERINTERVENTIONERQUIRED = (short) 0x9302;
    /**
     * Mobile Device Locked
     */
    final public static short MOBILE_DEVICE_LOCKED = (short) 0x9300;
    /**
     * No more data available
     */
    final public static short MORE_DATA_NOT_AVAILABLE = (short) 0x9405;
    /**
     * Request more data not applicable
     */
    final public static short REQUEST_MORE_DATA_NOT_APPLICABLE = (short) 0x9404;
    /**
     * Invalid crypto parameters
     */
    final public static short INVALID_CRYPTO_PARAMS = (short) 0x9403;
    /**
     * Too many requests
     */
    final public static short TOO_MANY_REQUESTS = (short) 0x9406;

    /**
     * No merchant identifier
     */
    final public static short NO_MERCHANT_ID_SET = (short) 0x9407;

    /**
     * Invalid pushback URI
     */
    final public static short INVALID_PUSHBACK_URI = (short) 0x9408;

    /**
     * Command not recognized
     */
    final public static short UNKNOWN_COMMAND = (short) 0x9400;
    /**
     * NDEF not recognized
     */
    final public static short UNKNOWN_NDEF_RECORD = (short) 0x9401;
    /**
     * parsing failure
     */
    final public static short PARSING_FAILURE = (short) 0x9402;
    /**
     * new presigned authentication terminal data
     */
    final public static short SUCCESS_PRESIGNED_AUTHENTICATION = (short) 0x9002;
    /**
     * no more data + no valuables
     */
    final public static short SUCCESS_NO_VALUABLES = (short) 0x9001;
    /**
     * Versions not supported
     */
    final public static short VERSIONS_NOT_SUPPORTED = (short) 0x9502;
    /**
     * Crypto exception
     */
    final public static short CRYPTO_EXCEPTION = (short) 0x9201;
    /**
     * Operation timed out
     */
    final public static short TIMEOUT = (short) 0x9202;
    /**
     * Execution error
     */
    final public static short EXECUTION_ERROR = (short) 0x9203;
    /**
     * Unknown transient failure
     */
    final public static short UNKNOWN_TRANSIENT_FAILURE = (short) 0x9200;
}
