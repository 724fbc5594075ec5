/*
 * Accepts any tag whose tech list includes MifareClassic and answers it with a fixed result:
 * process connects, sets a 500 ms timeout and, without reading any block, returns vendor "ticket"
 * with the bytes of "nfcticket". An IOException from connect gives a failed result instead, and
 * the finally block closes the tag on both paths.
 */
package app.nfc.applepay;

import android.nfc.Tag;
import android.nfc.tech.MifareClassic;
import android.util.Log;

import com.galvotix.nfcsdk.PassiveTag$TagResult;

import java.io.IOException;
import java.util.Arrays;

public class MifareClassicProtocol implements PassiveTagProtocol {

    public final static String techName = MifareClassic.class.getCanonicalName();
    

	public boolean supports(Tag tag) {
		if (Arrays.asList(tag.getTechList()).contains(techName))
			return true;	
		return false;
	}

	public final PassiveTag$TagResult[] wrapResult(PassiveTag$TagResult result){
		PassiveTag$TagResult[] results = new PassiveTag$TagResult[1];
		results[0]=result;
		return results;
	}

	@Override
	public PassiveTag$TagResult[] process(Tag tag){
		MifareClassic mfc = MifareClassic.get(tag);

		Log.d("MifareClassicProtocol", mfc.toString());
		
		try {
			mfc.connect();
			mfc.setTimeout(500); // set timeout for read timeouts

            PassiveTag$TagResult result = new PassiveTag$TagResult(true);
            result.vendor = "ticket";
            result.rawResult = "nfcticket".getBytes();
			Log.e("MifareClassicProtocol", "Barcode:" + "nfcticket");

			return wrapResult(result);
		} catch (IOException ex) {
			Log.e("MifareClassicProtocol", "Failed to connect to device");
			return wrapResult(new PassiveTag$TagResult(false, "Failed to connect to device"));

		} finally {
			Log.d("MifareClassicProtocol", "Closing NFC tag.");
			try {
				// Runs after the return value has been computed, so the tag is closed before the
				// caller sees the result.
				mfc.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
