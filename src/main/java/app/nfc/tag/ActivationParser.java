/*
 * Static helpers for an NCI activation notification. parseActivation runs the raw bytes through an
 * NciPacketParser and returns the activation packet view, or null when no packet is parsed.
 * getTagProtocol looks only at byte 2: any value other than 0x19 yields MIFARE, 0x19 yields
 * UNDEFINED, and raw needs at least three bytes.
 */
package app.nfc.tag;

import app.nfc.CardType;

import com.galvotix.nfcprotocol.NciPacket;
import com.galvotix.nfcprotocol.NciPacketParser;
import com.galvotix.nfcprotocol.rf.NciRfIntfActivatedNtfPacket;

import java.nio.ByteBuffer;

public abstract class ActivationParser {

    public static NciRfIntfActivatedNtfPacket parseActivation(byte[] raw) {

        NciPacketParser parser = NciPacketParser.newParser();
        NciPacket packet = parser.parse(ByteBuffer.wrap(raw));
        if (packet != null) {
            return NciRfIntfActivatedNtfPacket.get(packet);
        }
        return null;
    }

    public static CardType getTagProtocol(byte[] raw) {
        if (raw[2] != 0x19) {
            return CardType.MIFARE;
        }
        return CardType.UNDEFINED;
    }
}
