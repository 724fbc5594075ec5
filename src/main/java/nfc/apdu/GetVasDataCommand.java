/*
 * Validates one merchant's identifier, optional filter and URL, then serializes them as a single
 * command whose data field is a chain of TLV entries with two-byte tags. The shorter constructor
 * pulls every value from a MerchantInfo and hands them to the main constructor, which does the
 * checks. toBytes first sums the entry sizes so that the buffer and the Lc byte match exactly. It
 * then writes the header and the entries in a fixed order, adding the filter and URL entries only
 * when they are present.
 */
package nfc.apdu;

import android.util.Log;

import com.galvotix.shared.ApplePayConfiguration$MerchantInfo;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.security.SecureRandom;

public class GetVasDataCommand extends ApduCommand {
    public final byte[] merchantId;
    /**
     * Drawn once per object from SecureRandom, so every toBytes call on the same command writes
     * the same nonce.
     */
    public final int nonce;
    public final int flags;
    public final byte[] vasFilter;
    public final String merchantUrl;
    public final boolean urlOnly;

    public GetVasDataCommand(ApplePayConfiguration$MerchantInfo merchantInfo, boolean extended) {
        this(merchantInfo.getSha256MerchantId(), merchantInfo.getVASFilter(), extended, merchantInfo.getMerchantUrl(), merchantInfo.isURLOnly());
    }

    public GetVasDataCommand(byte[] merchantId, byte[] vasFilter, boolean extended,
                             String merchantUrl, boolean urlOnly) {
        this.merchantId = merchantId;

        SecureRandom rng = new SecureRandom();
        this.nonce = rng.nextInt();
        // Only the extended choice changes this value; toBytes writes it as a 4-byte big-endian
        // int, for example 00 00 00 82.
        this.flags = (extended ? 0x82 : 0x02);
        this.vasFilter = vasFilter;
        this.merchantUrl = merchantUrl;
        this.urlOnly = urlOnly;

        // merchantUrl must not be null: empty is allowed except in URL-only mode, and more than 64
        // characters is rejected.
        if (urlOnly && merchantUrl.length() == 0) {
            throw new IllegalArgumentException("URL-only mode with no URL");
        }

        if (merchantUrl.length() > 64) {
            throw new IllegalArgumentException("URL too long");
        }

        if (merchantId.length != 32) {
            throw new IllegalArgumentException("MerchantInfo ID length incorrect");
        }

        // A null filter is allowed and leaves out the 9F2B entry; a non-null one must be exactly 5
        // bytes.
        if (vasFilter != null && vasFilter.length != 5) {
            throw new IllegalArgumentException("VAS filter length incorrect");
        }
    }

    public byte[] toBytes() {
        // 54 covers the four fixed entries, each a 2-byte tag and a 1-byte length: 5 for 9F22, 35
        // for the 32-byte ID, and 7 each for the nonce and the flags. With a 5-byte filter and a
        // 20-character URL the total is 54 + 8 + 23 = 85.
        short tlvSize = 54;

        if (merchantUrl.length() > 0) {
            tlvSize += 3;
            tlvSize += merchantUrl.length();
        }
        if (vasFilter != null) {
            tlvSize += 3;
            tlvSize += vasFilter.length;
        }

        // Five header bytes plus the data, plus one final byte that is never written and stays
        // zero from allocation, ending the command.
        ByteBuffer tlvBuffer = ByteBuffer.allocate(6 + tlvSize);
        tlvBuffer.order(ByteOrder.BIG_ENDIAN);

        tlvBuffer.put((byte) 0x80);
        tlvBuffer.put((byte) 0xCA);

        tlvBuffer.put((byte) 0x01);
        tlvBuffer.put((byte) (urlOnly ? 0 : 1));
        // At most 54 + 67 + 8 = 129, so the size fits in one unsigned byte.
        tlvBuffer.put((byte) tlvSize);

        tlvBuffer.putShort((short) 0x9F22);
        tlvBuffer.put((byte) 2);
        tlvBuffer.putShort((short) 0x0100);

        tlvBuffer.putShort((short) 0x9F25);
        tlvBuffer.put((byte) merchantId.length);
        tlvBuffer.put(merchantId);

        tlvBuffer.putShort((short) 0x9F28);
        tlvBuffer.put((byte) 4);
        tlvBuffer.putInt(nonce);

        tlvBuffer.putShort((short) 0x9F26);
        tlvBuffer.put((byte) 4);
        tlvBuffer.putInt(flags);
        Log.d("GetVASData", Integer.toHexString(flags));

        if (vasFilter != null) {
            tlvBuffer.putShort((short) 0x9F2B);
            tlvBuffer.put((byte) vasFilter.length);
            tlvBuffer.put(vasFilter);
        }

        if (merchantUrl.length() > 0 && merchantUrl.length() <= 64) {
            tlvBuffer.putShort((short) 0x9F29);
            tlvBuffer.put((byte) merchantUrl.length());
            tlvBuffer.put(merchantUrl.getBytes(Charset.forName("US-ASCII")));
        }

        return tlvBuffer.array();
    }
}
