/*
 * Identifies a result's source kind; TagResult starts as Unknown until conversion sets it.
 */
package com.galvotix.access.sdk;

import androidx.annotation.Keep;

@Keep
public enum VendorType {

    Unknown,
    Google,
    Apple,
    Passive
}
