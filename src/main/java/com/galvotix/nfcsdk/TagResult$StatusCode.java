/*
 * Status word constants; the short cast makes values above 0x7FFF negative, so 0x9000 is stored as
 * -28672.
 */
package com.galvotix.nfcsdk;

public abstract class TagResult$StatusCode {
    public static final short UNKNOWN = 0;
    public static final short SUCCESS = (short)0x9000;
    public static final short LOYALTYNOTSUPPORTED = (short)0xA000;
    public static final short IOEXCEPTION = (short)0xA002;
    public static final short TAGLOST = (short)0xA001;
}
