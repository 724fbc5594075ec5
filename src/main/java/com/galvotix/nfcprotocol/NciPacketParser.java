/*
 * Decodes one NCI control packet at a ByteBuffer's position, consuming three header bytes and then
 * the announced payload, so repeated calls walk consecutive packets.
 */
package com.galvotix.nfcprotocol;

import java.nio.ByteBuffer;

/**
 * Reads NCI control packets: a three-byte header (MT, PBF and GID; OID; payload length) then the
 * payload.
 */
public class NciPacketParser {

    public static NciPacketParser newParser() {
        return new NciPacketParser();
    }

    /**
     * Null when the buffer holds less than the header or than the payload length it gives.
     */
    public NciPacket parse(ByteBuffer buffer) {
        if (buffer.remaining() < 3) {
            return null;
        }
        int first = buffer.get() & 0xFF;
        int second = buffer.get() & 0xFF;
        int length = buffer.get() & 0xFF;
        // A short payload still leaves the three header bytes consumed.
        if (buffer.remaining() < length) {
            return null;
        }

        NciPacket packet = new NciPacket();
        // Example: first byte 0x61 gives MT 3 (notification), PBF clear, GID 1.
        packet.messageType = first >> 5;
        packet.segmented = (first & 0x10) != 0;
        packet.groupId = first & 0x0F;
        packet.opcodeId = second & 0x3F;
        packet.payload = new byte[length];
        buffer.get(packet.payload);
        return packet;
    }
}
