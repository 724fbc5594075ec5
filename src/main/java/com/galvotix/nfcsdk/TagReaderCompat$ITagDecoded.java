/*
 * Callback that receives all decoded compat tag results as one array.
 */
package com.galvotix.nfcsdk;

import androidx.annotation.Keep;

@Keep
@Deprecated
public interface TagReaderCompat$ITagDecoded {
    void OnTagDecoded(TagReaderCompat$TagResult[] e);
}
