/*
 * Builds a service request command whose data field is one srq record wrapping a nested message.
 * That message holds four records in order: the session record, a mer record carrying a serialized
 * collector record, an slr record listing one str record per requested service, and a fixed pcr
 * record. Inner records are serialized first, so each outer buffer can be sized from their
 * lengths.
 */
package nfc.apdu;

import nfc.ndef.NdefRecord;
import nfc.ndef.Tnf;

import android.util.Log;

import com.galvotix.nfcsdk.GooglePayNfcSdk$ServiceType;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public class SmartDataCommand extends ApduCommand {
    public final ByteBuffer buffer;

    public SmartDataCommand(byte[] sessionId, byte sessionFlags, byte[] collectorId, EnumSet<GooglePayNfcSdk$ServiceType> services) {
        List<NdefRecord> strNdefRecords = new ArrayList<NdefRecord>();
        int size = 0;
        int total = services.size();
        int i = 1;
        // EnumSet iterates in declaration order, so the first service gets message-begin and the
        // last gets message-end; with a single service both flags go on the same record.
        for (GooglePayNfcSdk$ServiceType serviceType : services) {
            NdefRecord ndefRecord = new NdefRecord(Tnf.External, "str".getBytes(), new byte[]{serviceType.getValue()}, (i == 1), (i == total), null, 0);
            strNdefRecords.add(ndefRecord);
            size += ndefRecord.size();
            i++;
        }

        // With an empty set size stays 0, and the record constructor then stores a null payload,
        // so slr is written with payload length 0.
        ByteBuffer slrNdefRecordBytes = ByteBuffer.allocate(size);
        for (NdefRecord record : strNdefRecords) {
            slrNdefRecordBytes.put(record.toBytes());
        }
        NdefRecord slrNdefRecord = new NdefRecord(Tnf.External, "slr".getBytes(), slrNdefRecordBytes.array(), false, false, null, 0);
        NdefRecord pcrNdefRecord = new NdefRecord(Tnf.External, "pcr".getBytes(), new byte[]{0, 0, 0, 0, 1}, false, true, null, 0);

        // collectorId must be exactly 4 bytes to fill this 5-byte payload after the 0x04 prefix.
        ByteBuffer cldPayload = ByteBuffer.allocate(5);
        cldPayload.put((byte) 0x4);
        cldPayload.put(collectorId);

        NdefRecord cldNdefRecord = new NdefRecord(Tnf.External, "cld".getBytes(), cldPayload.array(), true, true, null, 0);

        // mer's payload is the whole serialized cld record, which carries both flags and so forms
        // a complete message by itself.
        NdefRecord merNdefRecord = new NdefRecord(Tnf.External, "mer".getBytes(), cldNdefRecord.toBytes(), false, false, null, 0);

        ByteBuffer sesPayload = ByteBuffer.allocate(sessionId.length + 2);
        sesPayload.put(sessionId);
        sesPayload.put(sessionFlags);
        sesPayload.put((byte) 1);
        // Within srq, ses opens the nested message and pcr closes it; mer and slr carry neither
        // flag.
        NdefRecord sesNdefRecord = new NdefRecord(Tnf.External, "ses".getBytes(), sesPayload.array(), true, false, null, 0);
        final byte[] srqRecordType = {0, 1};
        ByteBuffer srqPayload = ByteBuffer.allocate(srqRecordType.length + sesNdefRecord.toBytes().length + merNdefRecord.toBytes().length + slrNdefRecord.toBytes().length + pcrNdefRecord.toBytes().length);
        srqPayload.put(srqRecordType);
        srqPayload.put(sesNdefRecord.toBytes());
        srqPayload.put(merNdefRecord.toBytes());
        srqPayload.put(slrNdefRecord.toBytes());
        srqPayload.put(pcrNdefRecord.toBytes());
        NdefRecord srqNdefRecord = new NdefRecord(Tnf.External, "srq".getBytes(), srqPayload.array(), true, true, null, 0);
        Log.d("GPaySmartDataCommand", pcrNdefRecord.toString());
        Log.d("GPaySmartDataCommand", slrNdefRecord.toString());
        Log.d("GPaySmartDataCommand", cldNdefRecord.toString());
        Log.d("GPaySmartDataCommand", merNdefRecord.toString());
        Log.d("GPaySmartDataCommand", sesNdefRecord.toString());
        Log.d("GPaySmartDataCommand", srqNdefRecord.toString());

        final int additionalLength = srqNdefRecord.size();

        // Five header bytes, the record and a trailing 0x00; the Lc byte keeps only the low 8 bits
        // of the record length.
        buffer = ByteBuffer.allocate(6 + additionalLength);

        buffer.put((byte) 0x90);
        buffer.put((byte) 0x50);

        buffer.put((byte) 0x00);
        buffer.put((byte) 0x00);
        buffer.put((byte) additionalLength);
        buffer.put(srqNdefRecord.toBytes());
        buffer.put((byte) 0x00);
    }

    public byte[] toBytes() {
        return buffer.array();
    }
}
