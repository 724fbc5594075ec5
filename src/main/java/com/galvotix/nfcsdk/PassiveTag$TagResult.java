/*
 * Result for a tag handled as passive, with the vendor name "Passive". The two-argument
 * constructor also stores error text in the inherited Error field.
 */
package com.galvotix.nfcsdk;

import androidx.annotation.Keep;

/**
 * tag result data specific to Passive Vendor Type.
 */
@Keep
public class PassiveTag$TagResult extends TagResult {

    public PassiveTag$TagResult(boolean success) {
        super(success,"Passive");
        vendorType = VendorType.Passive;
    }

    public PassiveTag$TagResult(boolean success, String error) {
        this(success);
        Error = error;
    }
    @Override
    public TagReaderCompat$TagResult getCompat() {
        return new TagReaderCompat$PassiveTagResult(this);
    }
}
