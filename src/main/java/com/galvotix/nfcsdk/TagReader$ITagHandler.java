/*
 * Receives each discovered tag before normal processing; returning true stops that processing.
 */
package com.galvotix.nfcsdk;

import android.nfc.Tag;

import androidx.annotation.Keep;

@Keep
public interface TagReader$ITagHandler {
    boolean OnTagDiscovered(Tag tag);
}
