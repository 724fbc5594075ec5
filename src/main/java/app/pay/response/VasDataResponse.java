/*
 * Parses the GET VAS DATA answer in place with Tlv and keeps the status, the token and the VAS
 * data; toString shows only their lengths, never their bytes.
 */
package app.pay.response;

import java.util.Map;

/**
 * Apple's answer to GET VAS DATA: template 70 holding 9F2A mobile token and 9F27 VAS data, then
 * the status word. Both stay null when the phone answers with a status word only.
 */
public class VasDataResponse {
    public short status;
    public byte[] mobileToken;
    public byte[] vasData;

    public VasDataResponse() {
    }

    public VasDataResponse parse(byte[] raw) {
        status = Tlv.statusOf(raw);
        Map<Integer, byte[]> fields = Tlv.templateOf(raw);
        // Looked up by two-byte tag, so an absent tag gives null.
        mobileToken = fields.get(0x9F2A);
        vasData = fields.get(0x9F27);
        return this;
    }

    @Override
    public String toString() {
        return "Apple VAS Data Response:" +
                "\n\tMobile token: " + (mobileToken == null ? 0 : mobileToken.length) + " bytes" +
                "\n\tVAS data: " + (vasData == null ? 0 : vasData.length) + " bytes" +
                "\n\tStatus: " + String.format("0x%04X", status & 0xFFFF);
    }
}
