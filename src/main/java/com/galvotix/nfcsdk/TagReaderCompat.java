package com.galvotix.nfcsdk;

import app.nfc.applepay.TagProcessor;

import android.app.Activity;
import android.app.Fragment;
import android.util.Log;

import androidx.annotation.Keep;

import com.galvotix.shared.ApplePayConfiguration$MerchantInfo;

import java.util.ArrayList;
import java.util.EnumSet;

/// <summary>
/// Compatibility wrapper around the Apple Pay and Google Pay settings
/// </summary>
public class TagReaderCompat extends TagReaderBaseCompat {

    /**
     * Log tag used by the failure message in googleSetVASCollectorId.
     */
    public final String tag = TagReaderCompat.class.getSimpleName();
    /**
     * Set by setTagDecodedListener to whether the listener is an Activity.
     */
    public boolean isActivity = false;
    /**
     * Set, when the listener is not an Activity, to whether it is an android.app.Fragment.
     */
    public boolean isFragment = false;

    public TagReaderCompat$ITagDecoded listener = null;

    /// <summary>
    ///     Sets the listener that is fired after tag decoding
    /// </summary>
    /// <returns>False if the listener is null</returns>
    public boolean setTagDecodedListener(TagReaderCompat$ITagDecoded listener) {
        if (listener == null) {
            return false;
        }
        try {
            isActivity = Activity.class.isInstance(listener);
        } catch (Exception ignore) {
            isActivity = false;
        }
        if (!isActivity) {
            try {
                isFragment = Fragment.class.isInstance(listener);
            } catch (Exception ignore) {
                isFragment = false;
            }
        }
        this.listener = listener;
        return true;
    }

    /// <summary>
    ///     Removes the tag decoded listener
    /// </summary>
    public void clearListener() {
        listener = null;
    }


    /**
     * Always the first entry of the shared Apple Pay merchant list. Returns null when that list is
     * empty, so the deprecated single-merchant setters return false until a merchant id has been
     * added.
     */
    public final ApplePayConfiguration$MerchantInfo getMerchantInfo() {
        ArrayList<ApplePayConfiguration$MerchantInfo> merchants = TagProcessor.getApplePaySettings().getMerchants();

        if (merchants.isEmpty()) {
            return null;
        }
        else return merchants.get(0);
    }

    /// <summary>
    ///     Adds an Apple Pay merchant id
    /// </summary>
    @Keep
    @Deprecated
    public boolean appleAddMerchantIdString(String id) {
        // addMerchant keeps the existing entry for an id already present, so repeated calls do not
        // create duplicates. This method always returns true.
        TagProcessor.getApplePaySettings().addMerchant(id);
        return true;
    }


    /// <summary>
    ///     Clears all Apple Pay merchant ids
    /// </summary>
    /// <returns>Always returns True</returns>
    @Keep
    @Deprecated
    public boolean appleClearMerchantIds() {
        // Besides emptying the merchant list, this also resets the user intervention options to
        // the defaults set by the Apple settings constructor.
        TagProcessor.getApplePaySettings().clear();
        return true;
    }

    /// <summary>
    /// Sets the merchant URL of the first merchant. Kept for backward compatibility
    /// </summary>
    @Keep
    @Deprecated
    public boolean appleSetMerchantUrl(String url) {
        ApplePayConfiguration$MerchantInfo info = getMerchantInfo();

        if (info == null)
            return false;

        // setMerchantURL also writes the URL-only flag, so the current flag is passed back in to
        // leave the mode unchanged. A rejected URL still returns true here.
        info.setMerchantURL(url, info.isURLOnly());
        return true;
    }

    /// <summary>
    ///     Only checks that a merchant is present; the mode is not changed
    /// </summary>
    @Keep
    @Deprecated
    public boolean appleSetURLOnlyMode(boolean urlOnly) {
        ApplePayConfiguration$MerchantInfo info = getMerchantInfo();

        if (info == null)
            return false;

        return true;
    }

    /// <summary>
    ///     Optional VAS filter of the first merchant. Must be 5 bytes long.
    /// </summary>
    @Keep
    @Deprecated
    public boolean appleSetVASFilter(byte[] filter) {
        // Null clears the filter. Any other length than 5 is rejected and the previous filter is
        // kept.
        ApplePayConfiguration$MerchantInfo info = getMerchantInfo();

        if (info == null)
            return false;
        else
            return info.setVASFilter(filter);
    }


    /// <summary>
    ///     Configures the list of the google pay service requests.
    ///     If null, null is passed on as the service types
    /// </summary>
    @Keep
    @Deprecated
    public boolean googleSetServiceRequests(ServiceType types) {
        GooglePayNfcSdk$Settings settings = TagProcessor.getGooglePaySettings();

        // Null is passed on, and setServiceTypes turns it into an empty set.
        if (types == null)
            settings.setServiceTypes(null);
        else {
            EnumSet<GooglePayNfcSdk$ServiceType> compatServiceTypes = EnumSet.noneOf(GooglePayNfcSdk$ServiceType.class);

            // All takes precedence: when it is set, every other flag in types is ignored.
            if (types.All)
                compatServiceTypes.add(GooglePayNfcSdk$ServiceType.All);
            else {
                if (types.AllNoPPSE)
                    compatServiceTypes.add(GooglePayNfcSdk$ServiceType.AllNoPPSE);
                if (types.EventTicket)
                    compatServiceTypes.add(GooglePayNfcSdk$ServiceType.EventTicket);
                if (types.Flight)
                    compatServiceTypes.add(GooglePayNfcSdk$ServiceType.Flight);
                if (types.Giftcard)
                    compatServiceTypes.add(GooglePayNfcSdk$ServiceType.Giftcard);
                if (types.Loyalty)
                    compatServiceTypes.add(GooglePayNfcSdk$ServiceType.Loyalty);
                if (types.Offer)
                    compatServiceTypes.add(GooglePayNfcSdk$ServiceType.Offer);
                if (types.PrivateLabel)
                    compatServiceTypes.add(GooglePayNfcSdk$ServiceType.PrivateLabel);
                if (types.Wallet)
                    compatServiceTypes.add(GooglePayNfcSdk$ServiceType.Wallet);
            }
            // Always replaces the whole set, so flags not set in types are dropped from the
            // settings.
            settings.setServiceTypes(compatServiceTypes);
        }
        return true;
    }

    /// <summary>
    ///     Sets the Google VAS collector id
    /// </summary>
    /// <param name="collectorId">Collector id</param>
    /// <returns>True if successfully initialized the collector id</returns>
    @Keep
    @Deprecated
    public boolean googleSetVASCollectorId(int collectorId) {
        // The settings object reports failure through its return value, so it is logged and passed
        // on as false.
        if (!TagProcessor.getGooglePaySettings().setVASCollectorId(collectorId)) {
            Log.e(tag, "Failed to initialize Google collectorId");
            return false;
        }
        return true;
    }

    /// <summary>
    ///     Sets the private key for Google VAS mode.
    /// </summary>
    /// <param name="key">Private key</param>
    /// <param name="id">key identifier used.</param>
    /// <returns>True if the key was set. False otherwise</returns>
    @Keep
    @Deprecated
    public boolean googleSetVASPrivateKey(String key, int id) {
        return TagProcessor.getGooglePaySettings().setPrivateKeyHex(key, id);
    }

    /// <summary>
    ///     Sets the private key for Google VAS mode from a PEM string
    /// </summary>
    /// <param name="key">In PEM format</param>
    /// <param name="id">key identifier used.</param>
    /// <returns>True if the key was set. False otherwise</returns>
    @Keep
    @Deprecated
    public boolean googleSetVASPrivateKeyFromPemString(String key, int id) {
        return TagProcessor.getGooglePaySettings().googleSetVASPrivateKeyFromPemString(key, id);
    }

    /// <summary>
    ///     Sets the private key for Google VAS mode from a base64 encoded string
    /// </summary>
    /// <param name="key">In base64 encoded Format</param>
    /// <param name="id">key identifier used.</param>
    /// <returns>True if the key was set. False otherwise</returns>
    @Keep
    @Deprecated
    public boolean googleSetVasPrivateKeyFromBase64EncodedString(String key, int id) {
        return TagProcessor.getGooglePaySettings().setPrivateKeyFromEncoded(key, id);
    }

}
