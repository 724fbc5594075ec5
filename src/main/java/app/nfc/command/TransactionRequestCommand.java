/*
 * Builds the search request APDU: 90 50 00 00, Lc, one srq NDEF record, then Le 00. The srq
 * payload is 00 01 followed by a ses record (session id, flags, 1), a mer record wrapping a cld
 * record of 4 plus the collector id, an slr record listing the requested application types, and a
 * pcr record with a fixed five-byte value. Within srq, ses is flagged first and pcr last.
 */
package app.nfc.command;

import app.nfc.ndef.NdefRecord;
import app.nfc.ndef.TypeNameFormat;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public class TransactionRequestCommand extends CommandBase {

    public final ByteBuffer buffer;

    public TransactionRequestCommand(byte[] sessionId,
                                     byte sessionFlags,
                                     byte[] collectorId,
                                     EnumSet<SearchCriteria.ApplicationType> applicationTypes) {

        int applicationTypesPayloadLength = 0;
        int numApplicationType = applicationTypes.size();
        int position = 1;
        List<NdefRecord> applicationTypeRecordList = new ArrayList<NdefRecord>();

        // One str record per type, each carrying the type's byte. position marks the first and
        // last records, so {Loyalty, Wallet} gives Loyalty flagged first and Wallet flagged last,
        // and a single type gets both flags.
        for (SearchCriteria.ApplicationType type : applicationTypes) {
            NdefRecord applicationTypeRecord = new NdefRecord(TypeNameFormat.External, "str".getBytes(), new byte[]{type.getValue()}, (position == 1), (position == numApplicationType), null, 0);
            applicationTypesPayloadLength += applicationTypeRecord.getLength();
            applicationTypeRecordList.add(applicationTypeRecord);
            position++;
        }

        // An empty set gives a zero-length slr payload.
        ByteBuffer applicationTypesPayloadRecord = ByteBuffer.allocate(applicationTypesPayloadLength);
        for (NdefRecord applicationTypeRecord : applicationTypeRecordList) {
            applicationTypesPayloadRecord.put(applicationTypeRecord.toBytes());
        }

        NdefRecord applicationTypeListPayload = new NdefRecord(TypeNameFormat.External, "slr".getBytes(), applicationTypesPayloadRecord.array(), false, false, null, 0);

        NdefRecord pcrPayload = new NdefRecord(TypeNameFormat.External, "pcr".getBytes(), new byte[]{0x00, 0x00, 0x00, 0x00, 0x01}, false, true, null, 0);

        // The collector id must be four bytes to fill this buffer exactly.
        ByteBuffer cryptoPayloadRecord = ByteBuffer.allocate(5);
        cryptoPayloadRecord.put((byte) 4);
        cryptoPayloadRecord.put(collectorId);
        // cld is the only record inside mer, so both of its flags are true.
        NdefRecord cryptoPayload = new NdefRecord(TypeNameFormat.External, "cld".getBytes(), cryptoPayloadRecord.array(), true, true, null, 0);

        NdefRecord merPayload = new NdefRecord(TypeNameFormat.External, "mer".getBytes(), cryptoPayload.toBytes(), false, false, null, 0);

        ByteBuffer sessionIdPayloadRecord = ByteBuffer.allocate(sessionId.length + 2);
        sessionIdPayloadRecord.put(sessionId);
        sessionIdPayloadRecord.put(sessionFlags);
        sessionIdPayloadRecord.put((byte) 0x01);
        NdefRecord sessionIdPayload = new NdefRecord(TypeNameFormat.External, "ses".getBytes(), sessionIdPayloadRecord.array(), true, false, null, 0);

        // Sized from each record's serialized bytes plus the 00 01 prefix.
        ByteBuffer compressedPayloadRecord = ByteBuffer.allocate(sessionIdPayload.toBytes().length + 2 + merPayload.toBytes().length + applicationTypeListPayload.toBytes().length + pcrPayload.toBytes().length);
        compressedPayloadRecord.put(new byte[]{0x00, 0x01});
        compressedPayloadRecord.put(sessionIdPayload.toBytes());
        compressedPayloadRecord.put(merPayload.toBytes());
        compressedPayloadRecord.put(applicationTypeListPayload.toBytes());
        compressedPayloadRecord.put(pcrPayload.toBytes());

        NdefRecord compressedPayload = new NdefRecord(TypeNameFormat.External, "srq".getBytes(), compressedPayloadRecord.array(), true, true, null, 0);

        int commandLength = compressedPayload.getLength();

        // The six extra bytes are the four header bytes, the Lc byte and the trailing Le 00; Lc
        // keeps only the low byte of the record length.
        this.buffer = ByteBuffer.allocate(commandLength + 6);
        this.buffer.put((byte) 0x90);
        this.buffer.put((byte) 0x50);
        this.buffer.put((byte) 0x00);
        this.buffer.put((byte) 0x00);
        this.buffer.put((byte) commandLength);
        this.buffer.put(compressedPayload.toBytes());
        this.buffer.put((byte) 0x00);
    }

    public byte[] toBytes() {
        return this.buffer.array();
    }
}
