/*
 * Reads a passive tag on its own thread and reports exactly once through callback.tagDecoded.
 * Three 16-byte READ (0x30) replies starting at pages 6, 10 and 14 are gathered into one buffer,
 * trimmed at the first zero byte and delivered as a present TagInfo. A short or missing reply, or
 * any exception, is delivered instead as a single not-present TagInfo from buildErrorResult.
 */
package app.nfc.command;

import android.util.Log;

import app.nfc.NfcCallback;
import app.nfc.TagType;
import app.nfc.TagInfo;

import com.galvotix.gt1sdk.INfcServiceInterface;
import com.galvotix.nfcsdk.TagResult$StatusCode;

import nfc.crypto.HexUtil;

import java.nio.ByteBuffer;

public class NfcReaderThread extends Thread {
    public INfcServiceInterface nfcService = null;
    public NfcCallback callback;
    public final String logTag = TagReaderThread.class.getSimpleName();

    public NfcReaderThread(INfcServiceInterface nfcServiceInterface, NfcCallback callback) {

        this.nfcService = nfcServiceInterface;
        this.callback = callback;
    }

    /**
     * The status code goes into sequence as an unsigned 0 to 65535 value and the message into
     * serial; the error is also logged.
     */
    public final TagInfo[] buildErrorResult(short error, String msg) {
        TagInfo[] result = new TagInfo[1];
        result[0] = new TagInfo();
        result[0].sequence = error & 0xFFFF;
        result[0].present = false;
        result[0].serial = msg;
        result[0].tagType = TagType.Passive;
        Log.e(logTag, msg);

        return result;
    }

    @Override
    public void run() {

        byte[] tagInfo;
        // Only 48 of the 256 bytes are filled, so the zero scan below always finds an end.
        ByteBuffer bb = ByteBuffer.allocate(256);

        byte[] readCommand = {0x30, 0x00}; // read

        try {

            // A step of four pages matches the 16 bytes each read returns, so pages 6 to 17 are
            // read without overlap.
            for (int i = 6; i < 16; i += 4) {

                readCommand[1] = (byte) i;

                tagInfo = nfcService.NfcTagTransceive(readCommand);

                // Any reply under 16 bytes ends the thread after reporting TAG_LOST; of a longer
                // reply only the first 16 bytes are kept.
                if (tagInfo == null || tagInfo.length < 16) {
                    TagInfo[] result = buildErrorResult(TagResult$StatusCode.TAGLOST, "TAG_LOST");
                    callback.tagDecoded(result);
                    return;
                }

                Log.e(logTag, "(" + String.valueOf(i) + ") " + tagInfo.length + " bytes:" + HexUtil.toHex(tagInfo));
                bb.put(tagInfo, 0, 16);
            }

            Log.e(logTag, HexUtil.toHex(bb.array()));

            // Counts bytes up to the first zero, so data containing a zero is cut there; 20
            // non-zero bytes followed by 0 give p = 20.
            int p = 0;
            for (byte b : bb.array()) {
                if (b != '\0') {
                    p++;
                } else {
                    break;
                }
            }

            final ByteBuffer out = ByteBuffer.allocate(p);
            System.arraycopy(bb.array(), 0, out.array(), 0, p);

            final TagInfo[] found = new TagInfo[]{new TagInfo()};

            found[0].present = true;
            found[0].data = out.array();
            found[0].tagType = TagType.Passive;

            callback.tagDecoded(found);

        } catch (TransceiveException e) {
            TagInfo[] result = buildErrorResult(TagResult$StatusCode.TAGLOST, "TAG_LOST - " + e.errorMessage);
            callback.tagDecoded(result);
        } catch (Exception e) {
            TagInfo[] result = buildErrorResult(TagResult$StatusCode.IOEXCEPTION, "IO Exception -" + e.getMessage());
            callback.tagDecoded(result);
        }
    }
}
