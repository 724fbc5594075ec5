/*
 * Splits BER-TLV bytes into a map from tag to value, kept in input order; templateOf opens one
 * level of nesting and statusOf reads the trailing two-byte status word.
 */
package app.pay.response;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * BER-TLV reading for the phone answers: one- or two-byte tags, short or 0x81/0x82 long lengths.
 */
public abstract class Tlv {

    /**
     * The values of the tags directly inside the template that starts the answer, with the status
     * word left off. An answer that is only a status word gives an empty map.
     */
    public static Map<Integer, byte[]> templateOf(byte[] answer) {
        Map<Integer, byte[]> outer = parse(answer, 0, answer.length - 2);
        // Only the value of the first outer tag is opened; anything after it in the answer is not
        // returned.
        return outer.isEmpty() ? outer : parse(outer.values().iterator().next());
    }

    public static Map<Integer, byte[]> parse(byte[] data) {
        return parse(data, 0, data.length);
    }

    public static Map<Integer, byte[]> parse(byte[] data, int from, int to) {
        Map<Integer, byte[]> values = new LinkedHashMap<>();
        int i = from;
        while (i < to) {
            int tag = data[i++] & 0xFF;
            // All five low bits set mark a two-byte tag: 0x9F followed by 0x21 gives 0x9F21.
            if ((tag & 0x1F) == 0x1F) {
                tag = (tag << 8) | (data[i++] & 0xFF);
            }
            int length = data[i++] & 0xFF;
            if (length == 0x81) {
                length = data[i++] & 0xFF;
            } else if (length == 0x82) {
                // 0x82 takes the next two bytes big-endian, so 01 2C means 300.
                length = ((data[i] & 0xFF) << 8) | (data[i + 1] & 0xFF);
                i += 2;
            }
            // Checked against to, not against the array end, so a value cannot spill into the
            // status word.
            if (i + length > to) {
                throw new IllegalArgumentException("TLV " + Integer.toHexString(tag) + " runs past the answer");
            }
            // A repeated tag keeps its first position in the map but ends up with the last value.
            values.put(tag, Arrays.copyOfRange(data, i, i + length));
            i += length;
        }
        return values;
    }

    public static short statusOf(byte[] answer) {
        // Bytes 90 00 give (short)0x9000, which is negative, so callers mask with 0xFFFF or
        // compare against a short cast.
        return (short) (((answer[answer.length - 2] & 0xFF) << 8) | (answer[answer.length - 1] & 0xFF));
    }
}
