/*
 * Receives the whole array of results decoded from one tag.
 */
package com.galvotix.nfcsdk;

import androidx.annotation.Keep;

@Keep
public interface TagReader$OnTagDecodedListener {
    void OnTagDecoded(TagResult [] result);
}
