/*
 * Reads the status word and the wallet label from a SELECT answer, filling the object in place.
 */
package app.pay.response;

import java.nio.charset.StandardCharsets;

/**
 * Either phone's answer to SELECT OSE.VAS.01. The label, tag 50 of template 6F, names the wallet:
 * "ApplePay" or "AndroidPay".
 */
public class VendorResponse {
    public short status;
    public String vendor = null;

    public VendorResponse() {
    }

    public VendorResponse parse(byte[] raw) {
        status = Tlv.statusOf(raw);
        byte[] label = Tlv.templateOf(raw).get(0x50);
        // Decoded as US-ASCII, or null when tag 50 is absent.
        vendor = label == null ? null : new String(label, StandardCharsets.US_ASCII);
        return this;
    }

    public boolean isSuccess() {
        // Compared as a short because statusOf returns a signed value; 0x9000 is stored as -28672.
        return status == (short) 0x9000;
    }

    @Override
    public String toString() {
        return "OSE Response: vendor " + vendor + ", status " + String.format("0x%04X", status & 0xFFFF);
    }
}
