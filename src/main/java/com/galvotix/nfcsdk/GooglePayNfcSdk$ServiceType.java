/*
 * Pairs each service type with the one-byte id that getValue returns. AllNoPPSE is declared last
 * but has id 0x01, so an EnumSet iterates these types in an order that differs from their ids.
 */
package com.galvotix.nfcsdk;

import androidx.annotation.Keep;

/**
 * The transaction service type identifiers.
 */
@Keep
public enum GooglePayNfcSdk$ServiceType {
    All((byte) 0x00),
    Loyalty((byte) 0x03),
    Offer((byte) 0x04),
    Giftcard((byte) 0x05),
    PrivateLabel((byte) 0x06),
    EventTicket((byte) 0x07),
    Flight((byte) 0x08),
    Wallet((byte) 0x40),
    AllNoPPSE((byte) 0x01);

    public final byte id;

    GooglePayNfcSdk$ServiceType(byte id) {
        this.id = id;
    }

    public byte getValue() {
        return this.id;
    }
}
