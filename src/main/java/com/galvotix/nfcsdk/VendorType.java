/*
 * Kind of source that produced a tag result; TagResult defaults to Unknown.
 */
package com.galvotix.nfcsdk;

import androidx.annotation.Keep;

@Keep
public enum VendorType {
    Unknown,
    Google,
    Apple,
    Passive
}
