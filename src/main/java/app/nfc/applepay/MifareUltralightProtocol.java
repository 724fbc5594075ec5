/*
 * Reads a run of user memory from a MIFARE Ultralight tag and returns the bytes before the first
 * zero as the result payload. process connects with a 500 ms timeout, reads from pages 6, 10 and
 * 14, collects the replies in one buffer, trims it and closes the tag in finally; any exception
 * yields a failed result carrying the exception message.
 */
package app.nfc.applepay;

import nfc.crypto.HexUtil;

import android.nfc.Tag;
import android.nfc.tech.MifareUltralight;
import android.util.Log;

import com.galvotix.nfcsdk.PassiveTag$TagResult;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;

public class MifareUltralightProtocol implements PassiveTagProtocol {
    
    public final static String techName = MifareUltralight.class.getCanonicalName();

    @Override
    public PassiveTag$TagResult[] process(Tag tag) {
        MifareUltralight ultralight = MifareUltralight.get(tag);
        Log.d("MifareUltraProtocol", ultralight.toString());

        ByteBuffer encrypted = ByteBuffer.allocate(256);

        try {
            ultralight.connect();
            ultralight.setTimeout(500);
            // Each readPages call returns four pages (16 bytes), so the three reads fill bytes 0
            // to 47 of the 256-byte buffer and leave the rest zero.
            for (int page = 6; page < 16; page += 4) {
            
                byte[] pages = ultralight.readPages(page);
                encrypted.put(pages);
                Log.e("MifareUltraProtocol", "("+String.valueOf(page)+") "+pages.length+" bytes:"+HexUtil.toHex(pages));
            }
            Log.e("MifareUltraProtocol", HexUtil.toHex(encrypted.array()));
            int length=0;
            // Counts bytes up to the first zero: AB CD 00 gives length 2; with no zero in the 48
            // bytes read, the untouched remainder stops the count at 48, and a leading zero gives
            // an empty payload.
            for (byte b : encrypted.array()){
                if (b!=0) length++;
                else break;
            }
            ByteBuffer clear = ByteBuffer.allocate(length);
            System.arraycopy(encrypted.array(), 0, clear.array(), 0, length);

            PassiveTag$TagResult result = new PassiveTag$TagResult(true);
            result.vendor = "MifareUltralight";
            result.rawResult = clear.array();

            return wrapResult(result);
        
        } catch(Exception ex) {
            ex.printStackTrace();
            Log.e("MifareUltraProtocol", ex.getMessage(), ex);
            return wrapResult(new PassiveTag$TagResult(false, "CONNECTION_FAILED:"+ ex.getMessage()));
        
        } finally {
            Log.e("MifareUltraProtocol", "Closing NFC tag.");
            try {
                ultralight.close();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    public final PassiveTag$TagResult[] wrapResult(PassiveTag$TagResult result) {
        PassiveTag$TagResult[] results = new PassiveTag$TagResult[1];
        results[0] = result;
        return results;
    }

    public boolean supports(Tag tag) {
        if (Arrays.asList(tag.getTechList()).contains(techName))
            return true;

        return false;
    }

}
