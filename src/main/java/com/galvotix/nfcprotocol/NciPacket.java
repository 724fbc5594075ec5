/*
 * Plain data holder for one NCI control packet whose public fields NciPacketParser fills in;
 * toString prints the header values in hex and then every payload byte.
 */
package com.galvotix.nfcprotocol;

/**
 * One NCI control packet: message type, packet boundary flag, group and opcode ids, payload.
 */
public class NciPacket {
    public static final int MT_DATA = 0;
    public static final int MT_COMMAND = 1;
    public static final int MT_RESPONSE = 2;
    public static final int MT_NOTIFICATION = 3;

    public int messageType;
    public boolean segmented;
    public int groupId;
    public int opcodeId;
    public byte[] payload;

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Throws NullPointerException while payload is unset, since its length is read first.
        sb.append(String.format("NCI MT=%d GID=0x%X OID=0x%02X len=%d", messageType, groupId, opcodeId, payload.length));
        for (byte b : payload) {
            sb.append(String.format(" %02x", b & 0xFF));
        }
        return sb.toString();
    }
}
