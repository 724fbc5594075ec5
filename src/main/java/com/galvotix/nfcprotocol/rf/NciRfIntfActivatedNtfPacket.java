/*
 * Typed view over an NciPacket for the RF interface activated notification; get checks the type,
 * ids and minimum length, and the accessors then read fixed payload offsets.
 */
package com.galvotix.nfcprotocol.rf;

import com.galvotix.nfcprotocol.NciPacket;

/**
 * RF_INTF_ACTIVATED_NTF (GID 1, OID 5): discovery id, RF interface, RF protocol, activation
 * technology and mode, then the parameters of the activated target.
 */
public class NciRfIntfActivatedNtfPacket {
    public static final int GID_RF = 0x01;
    public static final int OID_RF_INTF_ACTIVATED = 0x05;

    public final NciPacket packet;

    public NciRfIntfActivatedNtfPacket(NciPacket packet) {
        this.packet = packet;
    }

    /** Null unless the packet is that notification and holds its first three fields. */
    public static NciRfIntfActivatedNtfPacket get(NciPacket packet) {
        // The three-byte minimum covers the payload indexes 0 to 2 that getRFProtocol and toString
        // read.
        if (packet.messageType != NciPacket.MT_NOTIFICATION || packet.groupId != GID_RF
                || packet.opcodeId != OID_RF_INTF_ACTIVATED || packet.payload.length < 3) {
            return null;
        }
        return new NciRfIntfActivatedNtfPacket(packet);
    }

    /** 0x02 for a type 2 tag (MIFARE Ultralight), 0x04 for ISO-DEP. */
    public int getRFProtocol() {
        return packet.payload[2] & 0xFF;
    }

    @Override
    public String toString() {
        // Discovery id prints in decimal, interface and protocol as two hex digits, all read
        // unsigned.
        return String.format("RF_INTF_ACTIVATED_NTF discovery=%d interface=0x%02X protocol=0x%02X",
                packet.payload[0] & 0xFF, packet.payload[1] & 0xFF, getRFProtocol());
    }
}
