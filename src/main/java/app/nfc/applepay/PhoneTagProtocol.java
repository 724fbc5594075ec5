/*
 * Handler contract for phone tags that TagProcessor has already connected and identified.
 */
package app.nfc.applepay;

import com.galvotix.nfcsdk.TagResult;

public interface PhoneTagProtocol {

	TagResult[] process(PhoneTag tag);
	
}
