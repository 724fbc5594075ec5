/*
 * Common entry point through which TagProcessor hands passive tags to a protocol.
 */
package app.nfc.applepay;

import android.nfc.Tag;

import com.galvotix.nfcsdk.PassiveTag$TagResult;

public interface PassiveTagProtocol {

	PassiveTag$TagResult[] process(Tag tag);
	
}
