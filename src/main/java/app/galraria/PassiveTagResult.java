/*
 * A tag result preset with the vendor name "Passive" and VendorType.Passive; every other field
 * keeps its TagResult default.
 */
package app.galraria;

import com.galvotix.access.sdk.TagResult;
import com.galvotix.access.sdk.VendorType;

public class PassiveTagResult extends TagResult {
    public PassiveTagResult() {
        vendor = "Passive";
        vendorType = VendorType.Passive;
    }
}
