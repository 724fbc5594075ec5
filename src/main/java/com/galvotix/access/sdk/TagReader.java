/*
 * Bridges two NFC sources to one app listener: an internal reader and an external service that
 * setReaderState drives when the access controller reports the device as cradled. Results arrive
 * through either tagDecoded overload or OnTagDecoded. Ignored responses are dropped, tag-lost ones
 * too when ignoreTagLost is set. The rest are converted into this package's TagResult subclasses,
 * with vendor fields copied and successful ones decoded, then handed to the listener. An Activity
 * listener is called on the UI thread. resumeActivity registers with the external service and sets
 * nfcServiceInterface, and pauseActivity unregisters. usbConnected updates the cradle flag and
 * switches VAS on the internal reader.
 */
package com.galvotix.access.sdk;

import app.nfc.GooglePayResult;
import app.nfc.NfcCallback;
import app.nfc.Tag2;
import app.nfc.TagInfo;
import app.galraria.PassiveTagResult;
import app.galraria.TagDecodeNotifier;
import app.galraria.GalraRia;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.Keep;

import java.util.Arrays;

import com.galvotix.gt1sdk.INfcServiceInterface;
import com.galvotix.gt1sdk.NfcService;
import com.galvotix.nfcsdk.ApplePayNfcsdk$StatusCode;
import com.galvotix.nfcsdk.ApplePayNfcsdk$TagResult;
import com.galvotix.nfcsdk.GooglePayNfcSdk$Settings;
import com.galvotix.nfcsdk.GooglePayNfcSdk$TagResult;
import com.galvotix.nfcsdk.TagResult$StatusCode;
import com.galvotix.shared.ApplePayConfiguration$Settings;

@Keep
public class TagReader extends GalraRia implements NfcCallback, com.galvotix.nfcsdk.TagReader$OnTagDecodedListener {
    /**
     * Runtime simple class name; RemoveCardThread logs under it too.
     */
    public final String TAG = this.getClass().getSimpleName();

    /**
     * Reader driven by setReaderState when not cradled; sendSettings also reads its settings.
     */
    public com.galvotix.nfcsdk.TagReader internalTagReader = null;
    /**
     * Service client for the cradled path; Register in resumeActivity yields nfcServiceInterface.
     */
    public NfcService externalTagReader = null;
    public AccessController accessController = null;
    /**
     * Set by setTagDecodeListener; while null, results are logged and dropped.
     */
    public TagReader$OnTagDecodedListener implementation = null;
    public ApplePay applePay = null;
    public GooglePay googlePay = null;
    /**
     * Null until resumeActivity registers with the external service.
     */
    public INfcServiceInterface nfcServiceInterface;
    public LedController ledController = null;
    /**
     * Created during field initialization, before the constructor assigns accessController;
     * ReaderState reads the controller only later, in setCradled.
     */
    public TagReader$ReaderState _readerState = new TagReader$ReaderState(this);
    /**
     * When true, responses whose low 16 status bits equal TAGLOST are marked ignored, or locked
     * for Tag2, and are not reported.
     */
    public boolean ignoreTagLost = false;

    /**
     * Codes accepted by setReaderState; only ENABLED, DISABLED, RESET and SUSPENDED have cases,
     * and any other value returns false.
     */
    public final int READERSTATE_UNKNOWN = 0;
    public final int READERSTATE_DISABLED = 2;
    public final int READERSTATE_ENABLED = 4;
    public final int READERSTATE_POWERED_OFF = 1;
    public final int READERSTATE_SUSPENDED = 3;
    public final int READERSTATE_RESET = 999;


    /**
     * Builds both readers from the controller's activity and wires the ApplePay and GooglePay
     * helpers to the internal reader; nothing is registered with the external service until
     * resumeActivity.
     */
    @Keep
    public TagReader(AccessController accessController) {

        this.accessController = accessController;
        this.internalTagReader = new com.galvotix.nfcsdk.TagReader(accessController.activity);
        this.externalTagReader = new NfcService(accessController.activity);

        applePay = new ApplePay(this.internalTagReader);
        googlePay = new GooglePay(this.internalTagReader);
        ledController = new LedController(this.accessController, this);
    }

    /**
     * Starts a RemoveCardThread and returns at once, so removal runs alongside conversion and
     * listener notification.
     */
    private void externalRemoveCard(int delay, boolean twice) {

        TagReader$RemoveCardThread r = new TagReader$RemoveCardThread(this, delay, twice);

        r.start();
    }

    /**
     * Same, with the fixed 2000 ms delay used by the Tag2 path.
     */
    private void externalRemoveCard(boolean twice) {

        TagReader$RemoveCardThread r = new TagReader$RemoveCardThread(this, 2000, twice);

        r.start();
    }


    private void notifyTagDecoded(TagResult[] results) {

        Log.d(TAG, "notifyTagDecoded");

        // Without a listener the converted results are discarded here.
        if (this.implementation == null) {
            Log.e(TAG, "notifyTagDecoded: whoToNotify is null");
            return;
        }

        // Activity listeners get the call posted to the UI thread through a TagDecodeNotifier
        // holding this reader and the results; any other listener runs on the caller's thread.
        boolean isActivity = false;

        try {
            isActivity = Activity.class.isInstance(this.implementation);
        } catch (Exception ex) {
        }

        if (isActivity)
            ((Activity) this.implementation).runOnUiThread(new TagDecodeNotifier(this, results));
        else
            this.implementation.OnTagDecoded(results);
    }

    /**
     * Pushes the merchant list, then the collector id, private key hex and key index, to the
     * external service. Any exception inside the try, including one from an unset interface, is
     * caught and printed.
     */
    private void sendSettings() {

        ApplePayConfiguration$Settings applePaySettings = this.applePay.getInternalOnlySettings();
        GooglePayNfcSdk$Settings googlePaySettings = this.internalTagReader.getGooglePaySettings();

        try {

            this.nfcServiceInterface.Apple_SetMerchants(applePaySettings.getMerchants());
            this.nfcServiceInterface.Google_Set(googlePaySettings.getCollectorId(), googlePaySettings.getPrivateKeyHex(), googlePaySettings.getKeyIndex());
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Works in two passes. The first marks tag-lost results ignored when ignoreTagLost is set and
     * counts the rest. The second converts each unignored result by vendorType, decodes successful
     * ones and notifies the listener.
     */
    @Override
    public void OnTagDecoded(com.galvotix.nfcsdk.TagResult[] tagResults) {
        int tagcount = 0;

        // eliminate irrelevant responses

        if (tagResults != null && tagResults.length > 0) {

            for (com.galvotix.nfcsdk.TagResult r : tagResults) {

                // The short cast compares only the low 16 bits.
                boolean isTagLost = ((short)r.statusWord == TagResult$StatusCode.TAGLOST);

                // Marking the source object means the second pass skips it as well.
                if (isTagLost && this.ignoreTagLost) {

                    r.IgnoreResponse = true;
                }

                if (r.IgnoreResponse)
                    Log.d(TAG, "Ignore response: " +
                            "statusWord=" +
                            String.format("0x%04X", r.statusWord & 0x0000FFFF) +
                            "Error=[" + r.Error + "]");
                else
                    tagcount++;
            }
        }

        // Covers null, empty and fully ignored input; e.g. two results that are both ignored leave
        // tagcount 0 and nothing is reported.
        if (tagcount == 0) {

            Log.i(TAG, "no results to report");
            return;
        }

        // tagcount only sizes the array; unknown vendors are skipped later, so count can end below
        // it.
        if (tagResults != null && tagcount > 0) {

            // transferring to external api...

            TagResult[] externalTagResult = new TagResult[tagcount];
            TagResult result;
            int count = 0;

            for (com.galvotix.nfcsdk.TagResult r : tagResults) {

                // Ignored results were not counted above and are not converted.
                if (r.IgnoreResponse)
                    continue;

                // Each vendor gets its own subclass so the second switch can downcast; vendors
                // without a case take default and fill no slot.
                switch (r.vendorType) {

                    case Apple:
                        ApplePay$TagResult a = new ApplePay$TagResult();
                        a.vendorType = VendorType.Apple;

                        result = a;
                        break;


                    case Google:
                        GooglePay$TagResult g = new GooglePay$TagResult();
                        g.vendorType = VendorType.Google;

                        result = g;
                        break;

                    case Passive:
                        PassiveTagResult p = new PassiveTagResult();
                        p.vendorType = VendorType.Passive;

                        result = p;
                        break;

                    default:
                        continue;
                }

                // Common fields are copied for every converted type; the array fields are assigned
                // by reference.
                result.IsSuccess = r.IsSuccess;
                result.IgnoreResponse = r.IgnoreResponse;
                result.statusWord = r.statusWord;
                result.Error = r.Error;
                result.rawResult = r.rawResult;
                result.vendor = r.vendor;

                // Passive results carry only the common fields, so they need no case here.
                switch (result.vendorType) {

                    // The casts expect an Apple source result to be an ApplePayNfcsdk$TagResult;
                    // decodeApple runs only on success, so failed results keep the empty default
                    // decryptedResult.
                    case Apple:
                        ((ApplePay$TagResult) result).keyBytes = ((ApplePayNfcsdk$TagResult) r).dataRecords;
                        ((ApplePay$TagResult) result).merchantBytes = ((ApplePayNfcsdk$TagResult) r).rawData;

                        if (r.IsSuccess) {
                            ((ApplePay$TagResult) result).decryptedResult = decodeApple(((ApplePay$TagResult) result));
                        }

                        break;

                    // All key and nonce fields are copied before decodeGoogle is given the filled
                    // result; setResultExtra stores null or empty output as an empty array.
                    case Google:
                        ((GooglePay$TagResult) result).negotiateEphemeralKey = ((GooglePayNfcSdk$TagResult) r).negotiateEphemeralKey;
                        ((GooglePay$TagResult) result).privateKeyData = ((GooglePayNfcSdk$TagResult) r).privateKeyData;
                        ((GooglePay$TagResult) result).negotiatePublicKey = ((GooglePayNfcSdk$TagResult) r).negotiatePublicKey;
                        ((GooglePay$TagResult) result).deviceNonce = ((GooglePayNfcSdk$TagResult) r).deviceNonce;
                        ((GooglePay$TagResult) result).terminalNonce = ((GooglePayNfcSdk$TagResult) r).terminalNonce;
                        ((GooglePay$TagResult) result).collectorBytes = ((GooglePayNfcSdk$TagResult) r).collectorBytes;
                        ((GooglePay$TagResult) result).signature = ((GooglePayNfcSdk$TagResult) r).signature;

                        if (r.IsSuccess)
                            ((GooglePay$TagResult) result).setResultExtra(decodeGoogle((GooglePay$TagResult) result));

                        break;
                }

                externalTagResult[count++] = result;
            }

            // Skipped types leave no result; the listener gets only the converted ones.
            if (count > 0)
                this.notifyTagDecoded(Arrays.copyOf(externalTagResult, count));
        }
    }

    /**
     * Reads from the GooglePay helper, not from the internal reader that sendSettings uses.
     */
    @Keep
    public GooglePayNfcSdk$Settings getGooglePaySettings() {
        return googlePay.getSettings();
    }

    /**
     * Reads the helper's getSettings, whereas sendSettings sends getInternalOnlySettings.
     */
    @Keep
    public ApplePayConfiguration$Settings getApplePaySettings() {
        return applePay.getSettings();
    }

    public LedController getLedController() {
        return ledController;
    }

    /**
     * Null before resumeActivity.
     */
    public INfcServiceInterface getNfcServiceInterface() {
        return this.nfcServiceInterface;
    }

    public TagReader$ReaderState getReaderState() {
        return _readerState;
    }

    /**
     * Forwards battery percent, rssi and error status from the external service to the controller
     * unchanged.
     */
    @Override
    public void gt1Heartbeat(int battery_percent, int rssi, int errorStatus) {
        Log.d(TAG, "Received Heartbeat");
        accessController.heartbeat(battery_percent, rssi, errorStatus);
    }

    /**
     * Reads the local cradle flag; setReaderState consults the access controller's flag instead.
     */
    public boolean isCradled() {
        return _readerState.isCradled();
    }

    @Keep
    public boolean isIgnoreTagLost() {
        return ignoreTagLost;
    }

    /**
     * Stops the decoder and the internal reader first, then unregisters from the external service;
     * nfcServiceInterface keeps its last value until the next Register replaces it.
     */
    @Keep
    public void pauseActivity() {

        this.deInitDecoder();
        this.internalTagReader.pauseActivity();

        try {
            this.externalTagReader.Unregister();
            if (this.nfcServiceInterface != null) {
                this.nfcServiceInterface.Unregister();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Affects only the internal reader.
     */
    @Keep
    public void powerNfc(boolean on) {

        this.internalTagReader.powerNfc(on);
    }

    /**
     * An exception from Register skips initDecoder and the helper wiring and is only printed; a
     * null interface still runs initDecoder but leaves both helpers unwired.
     */
    @Keep
    public void resumeActivity() {

        this.internalTagReader.resumeActivity();

        try {

            this.nfcServiceInterface = this.externalTagReader.Register(this);
            this.initDecoder(accessController.activity);
            if (this.nfcServiceInterface != null) {
                this.applePay.setServiceInterfce(this.nfcServiceInterface);
                this.googlePay.setServiceInterfce(this.nfcServiceInterface);
            }
            else {
                Log.e(TAG, "nfcServiceInterface is null");
            }
        } catch (Exception ex) {

            ex.printStackTrace();
        }
    }

    @Keep
    public void setIgnoreTagLost(boolean ignore) {

        this.ignoreTagLost = ignore;
    }

    /**
     * Updates the channel flags, then drives the reader chosen by the access controller's cradle
     * flag and returns that call's result; any exception yields false.
     */
    @Keep
    public boolean setReaderState(int state) {

        try {

            switch (state) {

                // Cradled: the internal radio is powered off before the external reader is
                // enabled. Not cradled: enableVas gets this object as its listener.
                case READERSTATE_ENABLED:

                    _readerState.getExternal().setEnabled(true);
                    _readerState.getInternal().setEnabled(true);

                    if (this.accessController.isCradled()) {

                        this.internalTagReader.powerNfc(false);
                        return this.externalTagReader.Enable();
                    }
                    else
                        return this.internalTagReader.enableVas(this);

                case READERSTATE_DISABLED:

                    _readerState.getExternal().setEnabled(false);
                    _readerState.getInternal().setEnabled(false);

                    if (this.accessController.isCradled())
                        return this.externalTagReader.Disable();
                    else
                        return this.internalTagReader.disableVas();

                // Also clears the external cradle state; when not cradled it falls back to
                // disableVas, the same as DISABLED.
                case READERSTATE_RESET:

                    _readerState.getExternal().setCradleState(false);
                    _readerState.getExternal().setEnabled(false);
                    _readerState.getInternal().setEnabled(false);

                    if (this.accessController.isCradled())
                        return this.externalTagReader.Reset();
                    else
                        return this.internalTagReader.disableVas();

                // Leaves both channel flags unchanged and always targets the internal reader, even
                // when cradled.
                case READERSTATE_SUSPENDED:

                    return this.internalTagReader.suspendVas();

                // UNKNOWN, POWERED_OFF and unlisted values return false with no change.
                default:

                    return false;
            }
        } catch (Exception ex) {

            ex.printStackTrace();
        }

        return false;
    }

    /**
     * Replaces any previous listener; null stops delivery. Always returns true.
     */
    @Keep
    public boolean setTagDecodeListener(TagReader$OnTagDecodedListener implementation) {
        this.implementation = implementation;

        return true;
    }

    /**
     * Handles Tag2 results: sequence acts as the status word, locked as the ignore flag, present
     * as success, serial as error text and label as vendor. A tag-lost entry sets twice even when
     * it is not ignored.
     */
    @Override
    public void tagDecoded(Tag2[] tags) {
        boolean twice = false;
        int tagcount = 0;

        // eliminate irrelevant responses

        if (tags != null && tags.length > 0) {

            for (Tag2 t : tags) {

                // Only the low 16 bits of sequence are compared.
                boolean isTagLost = ((short)t.sequence == TagResult$StatusCode.TAGLOST);

                if (isTagLost) {
                    if (this.ignoreTagLost)
                        t.locked = true;

                    twice = true;
                }

                if (t.locked)
                    Log.d(TAG, "Ignore response: " +
                            "statusWord=" +
                            String.format("0x%04X", t.sequence & 0x0000FFFF) +
                            "Error=[" + t.serial + "]");
                else
                    tagcount++;
            }
        }

        // Runs before the count check, so removal starts even for null, empty or fully locked
        // input, with twice set if any tag was lost.
        externalRemoveCard(twice);

        if (tagcount == 0) {

            Log.i(TAG, "no results to report");
            return;
        }

        // n can end below tagcount because unsupported tag types take the default branch.
        if (tags != null && tagcount > 0) {

            // transferring to external api...

            TagResult[] externalTagResult = new TagResult[tagcount];
            TagResult result;
            int n = 0;

            // extract data from heterogeneous response objects

            for (Tag2 tag : tags) {

                // Locked tags were not counted above and are not converted.
                if (tag.locked)
                    continue;

                // Google passes and passive tags are converted; other tag types are skipped
                switch (tag.tagType) {

                    case Google:
                        GooglePay$TagResult gi = new GooglePay$TagResult();
                        gi.vendorType = VendorType.Google;

                        result = gi;
                        break;

                    case Passive:
                        TagInfo info = (TagInfo) tag;

                        PassiveTagResult psr = new PassiveTagResult();
                        psr.vendorType = VendorType.Passive;

                        result = psr;

                        break;

                    default:
                        continue;
                }

                result.IsSuccess = tag.present;
                result.IgnoreResponse = tag.locked;
                result.statusWord = tag.sequence;
                result.Error = tag.serial;
                result.vendor = tag.label;
                result.rawResult = tag.data;

                if (result.vendorType == VendorType.Google)
                {
                    // Assumes every Google tag is a GooglePayResult; any other class throws
                    // ClassCastException.
                    GooglePayResult g = (GooglePayResult)tag;
                    GooglePay$TagResult gi = (GooglePay$TagResult)result;

                    gi.negotiateEphemeralKey = g.negotiateEphemeralKey;
                    gi.collectorBytes = g.collectorBytes;
                    gi.deviceNonce = g.deviceNonce;
                    gi.negotiatePublicKey = g.negotiatePublicKey;
                    gi.privateKeyData = g.privateKeyData;
                    gi.signature = g.signature;
                    gi.terminalNonce = g.terminalNonce;

                    // Decoded only when the tag was present; otherwise decryptedResult stays
                    // empty.
                    if (gi.IsSuccess)
                        gi.setResultExtra(decodeGoogle(gi));
                }

                externalTagResult[n++] = result;
            }

            // Skipped types leave no result; the listener gets only the converted ones.
            if (n > 0)
                this.notifyTagDecoded(Arrays.copyOf(externalTagResult, n));
        }
    }

    /**
     * Scans the statuses to choose the removal delay and the twice flag, starts card removal, then
     * passes the same array to OnTagDecoded, which counts and converts it again. Example: one
     * VASDATANOTACTIVATED result plus one tag-lost result gives delay 2000 and twice true.
     */
    @Override
    public void tagDecoded(com.galvotix.nfcsdk.TagResult[] tagResults) {
        boolean twice = false;
        // Default removal delay in milliseconds.
        int delay = 3000;
        int tagcount = 0;

        // eliminate irrelevant responses

        if (tagResults != null && tagResults.length > 0) {

            for (com.galvotix.nfcsdk.TagResult r : tagResults) {

                short statusWord = (short) r.statusWord;

                // Because of the else-if, a tag-lost result never lowers the delay.
                if (statusWord == TagResult$StatusCode.TAGLOST) {
                    if (this.ignoreTagLost)
                        r.IgnoreResponse = true;

                    twice = true;
                }
                else if (statusWord == ApplePayNfcsdk$StatusCode.VASDATANOTACTIVATED) {
                    // status 0x6287 shortens the card removal delay
                    delay = 2000;
                }

                if (r.IgnoreResponse)
                    Log.d(TAG, "Ignore response: " +
                            "statusWord=" +
                            String.format("0x%04X", r.statusWord & 0x0000FFFF) +
                            "Error=[" + r.Error + "]");
                else
                    tagcount++;
            }
        }

        externalRemoveCard(delay, twice);

        // This count only gates the call; ignore flags set above stay on the objects, so
        // OnTagDecoded skips the same entries.
        if (tagcount == 0) {

            Log.i(TAG, "no results to report");
            return;
        }

        OnTagDecoded(tagResults);
    }

    /**
     * Only logs; discovery carries no result to deliver.
     */
    @Override
    public void tagDiscovered(byte[] bytes) {

        Log.i(TAG, "tagDiscovered");
    }

    /**
     * On connect, settings go to the external service before the cradle flags change. On
     * disconnect, VAS on the internal reader is turned off; on connect it is turned on with this
     * object as its listener.
     */
    @Override
    public void usbConnected(boolean usb) {

        if (usb) {

            sendSettings();
        }
        // setCradled also forwards the value to the access controller, which setReaderState reads.
        this._readerState.setCradled(usb);
        this._readerState.getExternal().setCradleState(usb);

        if (!usb) {

            this.internalTagReader.disableVas();
        }
        else {

            this.internalTagReader.enableVas(this);
        }
    }
}
