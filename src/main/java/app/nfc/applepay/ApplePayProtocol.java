/*
 * Turns a phone's OSE select response and the VAS replies that follow into an array of TagResult
 * objects. process parses tag.response and stops with one failure result if the status is not
 * SUCCESS, the version is below 256, or a loyalty flag is off. Otherwise it sends one GetVasData
 * command per configured merchant through tag.transceive and builds one result per reply, stopping
 * early on a lost tag or an I/O error. The held Settings supply the merchant list and decide how
 * user-intervention replies count.
 */
package app.nfc.applepay;

import nfc.apdu.GetVasDataCommand;
import nfc.crypto.HexUtil;
import app.pay.response.OseResponse;
import app.pay.response.VasDataResponse;

import android.nfc.TagLostException;
import android.util.Log;

import com.galvotix.nfcsdk.ApplePayNfcsdk$StatusCode;
import com.galvotix.nfcsdk.ApplePayNfcsdk$TagResult;
import com.galvotix.shared.ApplePayConfiguration$Settings;
import com.galvotix.shared.ApplePayConfiguration$MerchantInfo;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Checks the OSE select response, then asks each configured merchant for VAS data. Each outcome
 * becomes a ApplePayNfcsdk$TagResult.
 */
public class ApplePayProtocol implements PhoneTagProtocol {

    /**
     * Public and replaceable; process reads the merchants and the user-intervention flags from it
     * on each call.
     */
    public ApplePayConfiguration$Settings settings = null;

    public ApplePayProtocol() {
        this(null);
    }

    public ApplePayProtocol(ApplePayConfiguration$Settings settings) {
        // A null argument, including the one passed by the no-argument constructor, becomes a
        // default Settings so process can use it without a null check.
        this.settings = settings == null ? new ApplePayConfiguration$Settings() : settings;
    }

    /**
     * Masking keeps the low 16 bits, so a status held as the short (short) 0x9000 is stored as
     * 36864 rather than -28672.
     */
    public ApplePayNfcsdk$TagResult createResult(boolean isSuccess, ApplePayConfiguration$MerchantInfo merchantInfo, int statusWord) {

        ApplePayNfcsdk$TagResult result = new ApplePayNfcsdk$TagResult(isSuccess);
        result.statusWord = statusWord & 0xFFFF;
        result.merchantInfo = merchantInfo;
        return result;

    }

    /**
     * Same as createResult plus an error text; process passes a null merchantInfo for failures
     * found before any merchant is asked and for the empty-list placeholder.
     */
    public ApplePayNfcsdk$TagResult createErrorResult(boolean isSuccess, String error, ApplePayConfiguration$MerchantInfo merchantInfo, int statusWord) {

        ApplePayNfcsdk$TagResult result = new ApplePayNfcsdk$TagResult(isSuccess);
        result.Error = error;
        result.statusWord = statusWord & 0xFFFF;
        result.merchantInfo = merchantInfo;
        return result;

    }

    public ApplePayConfiguration$Settings getSettings() {
        return settings;
    }

    public final boolean containsIgnoreStatus(ArrayList<ApplePayNfcsdk$TagResult> results) {
        for (ApplePayNfcsdk$TagResult result : results) {
            // Casting back to short matches the 16-bit word.
            if ((short) result.statusWord == ApplePayNfcsdk$StatusCode.VASDATANOTACTIVATED) {
                return true;
            }
        }

        return false;
    }

    /**
     * Checks run in a fixed order (OSE status, version, loyalty flags), each returning a
     * one-element array on failure, so only the first failing check is reported.
     */
    @Override
    public ApplePayNfcsdk$TagResult[] process(PhoneTag tag) {
        ArrayList<ApplePayNfcsdk$TagResult> results = new ArrayList<>();

        OseResponse oseResponse = new OseResponse();
        oseResponse.parse(tag.response);
        Log.d("ApplePayProtocol", oseResponse.toString());

        if (oseResponse.status != ApplePayNfcsdk$StatusCode.SUCCESS) {
            Log.e("ApplePayProtocol", "Error received: " + HexUtil.toHex(oseResponse.status));

            ApplePayNfcsdk$TagResult result = createErrorResult(false, "Error received: " + HexUtil.toHex(oseResponse.status), null, oseResponse.status);
            results.add(result);
            return toResultArray(results);
        }

        if (oseResponse.version < 256) {
            Log.e("ApplePayProtocol", "Invalid mobile version");
            ApplePayNfcsdk$TagResult result = createErrorResult(false, "INVALID_MOBILE_VERSION", null, ApplePayNfcsdk$StatusCode.UNSUPPORTEDAPPVERSION);

            results.add(result);
            return toResultArray(results);
        }

        // Both flags must be set; a phone with only one of them gets the LOYALTYNOTSUPPORTED
        // result.
        if (oseResponse.loyalty && oseResponse.loyaltyExtra) {
            ArrayList<ApplePayConfiguration$MerchantInfo> merchants = settings.getMerchants();

            // A null merchant list skips the loop and falls through to the empty-results case
            // below, which yields a single ignore result.
            if (merchants != null) {
                for (int i = 0; i < merchants.size(); i++) {
                    ApplePayConfiguration$MerchantInfo merchant = merchants.get(i);
                    try {
                        // more is true for every merchant except the final one.
                        boolean more = i < merchants.size() - 1;
                        Log.d("ApplePayProtocol", "Trying merchant: " + merchant.getMerchantID());

                        // A lost tag or I/O failure here skips the parsing below; the matching
                        // catch records the error for this merchant and ends processing.
                        byte[] response = tag.transceive(new GetVasDataCommand(merchant, more).toBytes());

                        VasDataResponse vasResponse = new VasDataResponse();
                        vasResponse.parse(response);
                        Log.d("ApplePayProtocol", vasResponse.toString());

                        ApplePayNfcsdk$TagResult result = this.createResult(true, merchant, vasResponse.status);
                        // rawData holds the merchant ID text as bytes in the platform default
                        // charset, not anything read from the phone.
                        result.rawData = merchant.getMerchantID().getBytes();

                        if (merchant.getKeyBytesList() != null) {
                            // dataRecords holds the same byte arrays as the merchant's key list,
                            // in list order; the arrays are referenced, not copied.
                            result.dataRecords = new byte[merchant.getKeyBytesList().size()][];
                            int resultIndex = 0;
                            for (byte[] data : merchant.getKeyBytesList()) {
                                result.dataRecords[resultIndex++] = data;
                            }
                        } else {
                            result.dataRecords = new byte[0][0];
                        }

                        // IsSuccess was set true at creation; the default branch clears it always,
                        // user intervention only when settings treat that status as an error.
                        switch (vasResponse.status) {
                            case ApplePayNfcsdk$StatusCode.SUCCESS:
                                result.mobileToken = vasResponse.mobileToken;
                                result.rawResult = vasResponse.vasData;

                                Log.d("ApplePayProtocol", result.toString());
                                break;
                            case ApplePayNfcsdk$StatusCode.USERINTERVENTIONERQUIRED:
                                result.IgnoreResponse = settings.isIgnoreUserInterventionRequired();
                                result.IsSuccess = !settings.isUserInterventionRequiredIsError();

                                break;
                            default:
                                result.IsSuccess = false;
                                // The status as four uppercase hex digits, for example 27267
                                // (0x6A83) gives "6A83".
                                result.Error = String.format("%04X", result.statusWord & 0xFFFF);

                                break;
                        }

                        results.add(result);

                    } catch (TagLostException e) {
                        Log.e("ApplePayProtocol", "Error reading VAS data for " + merchant.getMerchantID() + ": " + e);
                        // Results gathered for earlier merchants are kept; the lost-tag result is
                        // appended and the remaining merchants are not tried.
                        ApplePayNfcsdk$TagResult result = createErrorResult(false, "TAG_LOST", merchant, ApplePayNfcsdk$StatusCode.TAGLOST);

                        results.add(result);
                        return toResultArray(results);

                    } catch (IOException e) {
                        Log.e("ApplePayProtocol", "Error reading VAS data for " + merchant.getMerchantID() + ": " + e);
                        // Same early return with the IOEXCEPTION status; TagLostException is
                        // caught first because it is an IOException subclass.
                        ApplePayNfcsdk$TagResult result = createErrorResult(false, "TAG_READ_ERROR", merchant, ApplePayNfcsdk$StatusCode.IOEXCEPTION);

                        results.add(result);
                        return toResultArray(results);
                    }
                }
            }
        } else {
            Log.e("ApplePayProtocol", "Mobile not configured for loyalty");
            ApplePayNfcsdk$TagResult result = createErrorResult(false, "INVALID_MOBILE_CAPABILITIES", null, ApplePayNfcsdk$StatusCode.LOYALTYNOTSUPPORTED);
            results.add(result);
            return toResultArray(results);
        }

        Log.d("ApplePayProtocol", "Finished, " + results.size() + " responses");

        // Empty here means the merchant list was null or empty, since every loop iteration either
        // adds a result or returns.
        if (results.isEmpty()) {
            ApplePayNfcsdk$TagResult ignoreResult = createErrorResult(false, "Ignore", null, ApplePayNfcsdk$StatusCode.VASDATANOTACTIVATED);
            ignoreResult.IgnoreResponse = true;

            results.add(ignoreResult);
        } else if (containsIgnoreStatus(results)) {
            // Ignore all results if any of them carries the ignore status
            for (ApplePayNfcsdk$TagResult result : results) {
                // One VASDATANOTACTIVATED reply flags every result for ignoring, including
                // successful ones from other merchants.
                result.IgnoreResponse = true;
            }
        }

        return toResultArray(results);
    }

    public boolean isApplePay(PhoneTag tag) {
        if (tag.vendor.equals("ApplePay")) {
            return true;
        } else {
            return false;
        }
    }

    public final ApplePayNfcsdk$TagResult[] toResultArray(ArrayList<ApplePayNfcsdk$TagResult> results) {
        return results.toArray(new ApplePayNfcsdk$TagResult[results.size()]);
    }

}
