/*
 * Compat result for a passive tag, exposing its raw bytes.
 */
package com.galvotix.nfcsdk;

import androidx.annotation.Keep;

@Keep
@Deprecated
public class TagReaderCompat$PassiveTagResult extends TagReaderCompat$TagResult {
    public byte[] passiveTagData;

    public TagReaderCompat$PassiveTagResult(final PassiveTag$TagResult tagResult) {
        super(tagResult);

        // Shares the source array rather than copying it.
        passiveTagData = tagResult.rawResult;
    }
}
