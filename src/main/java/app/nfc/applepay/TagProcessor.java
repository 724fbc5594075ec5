/*
 * Routes a discovered NFC tag to a handler and returns that handler's results or a one-slot array
 * holding an error. A tag whose tech list names MIFARE Classic or Ultralight is treated as passive
 * even if it also offers IsoDep. Otherwise an IsoDep tag is wrapped in a PhoneTag, connected
 * (which selects an application and reads a vendor), matched to a phone protocol and closed
 * afterwards. Protocol objects live in static fields, and the two payment protocols stay null, so
 * they are never chosen, until getGooglePaySettings or getApplePaySettings has been called once.
 */
package app.nfc.applepay;

import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.util.Log;

import com.galvotix.nfcsdk.GooglePayNfcSdk$Settings;
import com.galvotix.nfcsdk.TagResult;
import com.galvotix.shared.ApplePayConfiguration$Settings;

import java.util.Arrays;
import java.util.List;

public abstract class TagProcessor {

    static public MifareClassicProtocol mifareClassicProtocol = new MifareClassicProtocol();
    static public MifareUltralightProtocol mifareUltralightProtocol = new MifareUltralightProtocol();
    static public ApplePayProtocol applePayProtocol = null;
    static public GooglePayProtocol googlePayProtocol = null;

    /** Process an NFC tag */
    static public TagResult[] processTag(Tag tag) {
        // Starts with one empty slot; every path that does not take a protocol's array writes its
        // own result into slot 0.
        TagResult[] results = new TagResult[1];
        try {
            // Passive tags can be processed immediately
            if (isPassiveTag(tag)) {
                Log.d("TagProcessor", "Passive Tag");
                // Classic is tried before Ultralight, the same order isPassiveTag uses.
                PassiveTagProtocol passiveProtocol = findPassiveProtocol(tag);
                if (passiveProtocol != null) {
                    Log.d("TagProcessor", "Found protocol for " + tag.getClass().getCanonicalName());
                    results = passiveProtocol.process(tag);
                }
                else {
                    Log.d("TagProcessor", "No protocol found for : " + tag.getClass().getCanonicalName());
                    TagResult result = new TagResult();
                    result.Error = "No protocol found for : " + tag.getClass().getCanonicalName();
                    results[0] = result;
                }
                return results;
            }

            // Phone tags are connected first and then handled by the protocol for their vendor
            if (isPhoneTag(tag)) {
                Log.d("TagProcessor", "Phone Tag");
                PhoneTag phone = PhoneTag.open(tag);
                // connect performs the select and vendor read and closes the tag itself on
                // failure; this result is marked IgnoreResponse, unlike the no-protocol result
                // below.
                if (!phone.connect()) {
                    TagResult result = new TagResult();
                    result.IgnoreResponse = true;
                    result.Error = "Connection Failed : " + tag.getClass().getCanonicalName();
                    results[0] = result;
                    return results;
                }

                // At this point we have connected to a valid contactless tag
                // Determine which protocol to use
                try {
                    PhoneTagProtocol phoneProtocol = findPhoneProtocol(phone);
                    if (phoneProtocol != null) {
                        Log.d("TagProcessor", "Found protocol for "+phone.vendor);
                        results = phoneProtocol.process(phone);
                        Log.d("TagProcessor", results.length + " results");
                        for (TagResult result : results) {
                            Log.d("TagProcessor", result.toString());
                        }
                    }
                    else {
                        Log.d("TagProcessor", "No protocol found for vendor: "+phone.vendor);
                        TagResult result = new TagResult();
                        result.Error = "No protocol found for vendor: "+phone.vendor;
                        results[0] = result;
                    }
                }
                finally {
                    // Closes the IsoDep link even when a protocol throws; that exception then
                    // reaches the outer catch.
                    phone.close();
                }
                return results;
            }

            // Neither a passive nor a phone tag
            TagResult result = new TagResult();
            result.Error = "Unknown Error";
            results[0] = result;
        }
        catch (Exception ex) {
            // Any exception, including one a protocol lets escape, becomes an error result
            // carrying only the exception message, which may be null.
            TagResult result = new TagResult();
            result.Error = ex.getMessage();
            results[0] = result;
            ex.printStackTrace();
        }

        return results;
    }

    /** Helper method for finding the passive tag protocol that supports a tag */
    public static PassiveTagProtocol findPassiveProtocol(Tag tag) {
        if (mifareClassicProtocol.supports(tag))
            return mifareClassicProtocol;
        if (mifareUltralightProtocol.supports(tag))
            return mifareUltralightProtocol;
        return null;
    }

    /** Helper method for find suitable phone tag protocol handlers */
    public static PhoneTagProtocol findPhoneProtocol(PhoneTag phoneDevice) {
        // Google is asked before Apple, so a vendor both would accept goes to GooglePayProtocol.
        if ((googlePayProtocol != null) && googlePayProtocol.supports(phoneDevice))
            return googlePayProtocol;
        if ((applePayProtocol != null) && applePayProtocol.isApplePay(phoneDevice))
            return applePayProtocol;
        return null;
    }

    public static boolean isPassiveTag(Tag tag) {
        if (mifareClassicProtocol.supports(tag))
            return true;
        if (mifareUltralightProtocol.supports(tag))
            return true;
        return false;
    }

    /**
     * Same IsoDep tech-list test as PhoneTag.isIsoDepTag; it is only reached after isPassiveTag
     * has failed.
     */
    public static boolean isPhoneTag(Tag tag) {
        List<String> techList = Arrays.asList(tag.getTechList());
        if (techList.contains(IsoDep.class.getCanonicalName()))
            return true;

        return false;
    }

    public static ApplePayConfiguration$Settings getApplePaySettings() {
        // Creating the protocol here is also what makes it eligible in findPhoneProtocol.
        if (applePayProtocol==null) applePayProtocol = new ApplePayProtocol();
        return applePayProtocol.getSettings();
    }

    public static GooglePayNfcSdk$Settings getGooglePaySettings() {
        // getSettings returns the protocol's own Settings object, so changes made through it are
        // what process validates and uses.
        if (googlePayProtocol==null) googlePayProtocol = new GooglePayProtocol();
        return googlePayProtocol.getSettings();
    }
}
