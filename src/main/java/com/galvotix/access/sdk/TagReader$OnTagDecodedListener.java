/*
 * Receives each batch of converted tag results that TagReader delivers.
 */
package com.galvotix.access.sdk;

import androidx.annotation.Keep;

@Keep
public interface TagReader$OnTagDecodedListener {
    void OnTagDecoded(TagResult[] tagResults);
}
