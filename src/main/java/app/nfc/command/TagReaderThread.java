/*
 * Runs one card read on its own thread: run sends the SelectVasCommand through nfcService, then
 * hands a 33-byte successful reply to processApplePay and any other successful reply to
 * handleGooglePay. processApplePay queries the card once per configured merchant and delivers all
 * per-merchant results in one array. handleGooglePay does an optional smart-tap select, a
 * negotiate exchange retried once on a warning and a data request chained with GET RESPONSE, then
 * delivers one result. Outcomes, failures included, reach callback.tagDecoded, through
 * reportGoogleFailure in run and reportGoogleError in handleGooglePay. request.applicationTypes
 * may be changed in place.
 */
package app.nfc.command;

import app.nfc.GooglePayResult;
import app.nfc.NfcCallback;
import app.nfc.Tag2;
import app.nfc.TagEntry;
import app.nfc.TagType;
import app.nfc.ndef.EcKeyHolder;
import app.nfc.ndef.HexUtils;
import nfc.apdu.GetVasDataCommand;
import nfc.apdu.SelectVasCommand;
import nfc.crypto.HexUtil;
import app.pay.response.OseResponse;
import app.pay.response.VasDataResponse;
import app.pay.response.VendorResponse;

import android.util.Log;

import com.galvotix.gt1sdk.INfcServiceInterface;
import com.galvotix.nfcsdk.ApplePayNfcsdk$StatusCode;
import com.galvotix.nfcsdk.ApplePayNfcsdk$TagResult;
import com.galvotix.nfcsdk.GooglePayNfcSdk$StatusCode;
import com.galvotix.nfcsdk.TagResult$StatusCode;
import com.galvotix.shared.ApplePayConfiguration$Settings;
import com.galvotix.shared.ApplePayConfiguration$MerchantInfo;

import java.io.ByteArrayOutputStream;
import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.util.ArrayList;

public class TagReaderThread extends Thread
{

    public final String logTag = TagReaderThread.class.getSimpleName();
    public NfcCallback callback;

    /**
     * Source of the merchant list and user-intervention flags for processApplePay; if it is null,
     * getMerchants throws and run reports an I/O failure.
     */
    public ApplePayConfiguration$Settings settings = null;
    /**
     * handleGooglePay reads keyIndex, collectorId (its first 4 bytes, so it needs at least 4),
     * privateKeyHex and applicationTypes from it.
     */
    public SearchCriteria request = null;
    public INfcServiceInterface nfcService;

    public byte[] activationData = null;

    public TagReaderThread(INfcServiceInterface nfcService, NfcCallback callback,
            ApplePayConfiguration$Settings settings, SearchCriteria req, final byte[] activationData)
    {
        this.nfcService = nfcService;
        this.callback = callback;
        this.settings = settings;
        this.request = req;
        this.activationData = activationData;
    }

    /**
     * seq is masked to its unsigned value, so (short) 0xA000, which is -24576, is stored as 0xA000
     * (40960).
     */
    public final TagEntry newApplePayResult(boolean present, String serial, ApplePayConfiguration$MerchantInfo merchant, short seq){
        TagEntry result = new TagEntry();
        result.sequence = seq & 0xFFFF;
        result.present = present;
        result.label = "ApplePay";
        result.tagType = TagType.Apple;
        result.serial = serial;
        return result;
    }

    /**
     * Masks sw to 16 bits, e.g. a sign-extended -28672 becomes 0x9000, so statusWord stays in
     * 0..0xFFFF for containsRetryStatus and error formatting.
     */
    public ApplePayNfcsdk$TagResult newTagResult(boolean success, ApplePayConfiguration$MerchantInfo merchantInfo, int sw){
        ApplePayNfcsdk$TagResult result = new ApplePayNfcsdk$TagResult(success);
        result.statusWord = 0xFFFF & sw;
        result.merchantInfo = merchantInfo;
        return result;
    }

    /**
     * Same as newTagResult but also sets Error; used for the TAG_LOST, IOEXCEPTION and Ignore
     * entries.
     */
    public ApplePayNfcsdk$TagResult newErrorTagResult(boolean success, String error, ApplePayConfiguration$MerchantInfo merchantInfo, int sw){
        ApplePayNfcsdk$TagResult result = new ApplePayNfcsdk$TagResult(success);
        result.Error = error;
        result.statusWord = 0xFFFF & sw;
        result.merchantInfo = merchantInfo;
        return result;
    }

    /**
     * Queries every configured merchant in list order, collecting one result per merchant whether
     * the exchange succeeds or throws, then post-processes the list and makes a single tagDecoded
     * call with it.
     */
    public final void processApplePay(){

        ArrayList<ApplePayNfcsdk$TagResult> aggrResults = new ArrayList<ApplePayNfcsdk$TagResult>();

        ArrayList<ApplePayConfiguration$MerchantInfo> merchants = settings.getMerchants();

        if (merchants != null) {

            for (int i = 0; i < merchants.size(); i++) {
                ApplePayConfiguration$MerchantInfo merchant = merchants.get(i);
                int max = merchants.size() - 1;
                try {

                    // more is true for all but the last merchant; e.g. with three merchants the
                    // flags sent are true, true, false.
                    boolean more = i < max;

                    Log.d(logTag, "Trying merchant: " + merchant.getMerchantID());

                    GetVasDataCommand vasCommand = new GetVasDataCommand(merchant, more);

                    // A TransceiveException from this exchange is recorded as TAG_LOST for this
                    // merchant, and the loop then continues with the next merchant.
                    byte[] vasResult = nfcService.NfcTagTransceive(vasCommand.toBytes());
                    VasDataResponse vasResponse = new VasDataResponse();
                    vasResponse.parse(vasResult);

                    Log.d(logTag, vasResponse.toString());

                    ApplePayNfcsdk$TagResult tagResult = newTagResult(true, merchant, vasResponse.status);
                    // rawData carries the merchant ID's bytes in the platform default charset, not
                    // the card reply.
                    tagResult.rawData = merchant.getMerchantID().getBytes();

                    // dataRecords lists the merchant's key byte arrays in list order, or is an
                    // empty array when the list is null, so it is set on every path reaching the
                    // switch.
                    if (merchant.getKeyBytesList() != null){

                        tagResult.dataRecords = new byte[merchant.getKeyBytesList().size()][];
                        int k = 0;
                        for (byte[] data: merchant.getKeyBytesList())
                        {
                            tagResult.dataRecords[k++] = data;
                        }
                    } else {
                        tagResult.dataRecords = new byte[0][0];
                    }

                    // Only SUCCESS copies the reply's mobileToken and vasData; user intervention
                    // follows the two settings flags; any other status fails with the status as
                    // four hex digits, e.g. 0x6A82 gives Error "6A82".
                    switch (vasResponse.status){
                        case ApplePayNfcsdk$StatusCode.SUCCESS:
                            tagResult.mobileToken = vasResponse.mobileToken; //data to use to pass to validation (not the data from the apdu response)
                            tagResult.rawResult = vasResponse.vasData;
                            Log.d(logTag, tagResult.toString());
                            break;
                        case ApplePayNfcsdk$StatusCode.USERINTERVENTIONERQUIRED: {
                            tagResult.IgnoreResponse = settings.isIgnoreUserInterventionRequired();
                            if (settings.isUserInterventionRequiredIsError())
                                tagResult.IsSuccess = false;
                            else
                                tagResult.IsSuccess = true;
                            break;
                        }
                        default: {
                            tagResult.IsSuccess = false;
                            tagResult.Error = String.format("%04X", tagResult.statusWord & 0xFFFF);
                            break;
                        }
                    }

                    aggrResults.add(tagResult);

                }
                catch(TransceiveException ex) {
                    ex.printStackTrace();
                    Log.d(logTag, "TAG LOST - " + ex.errorMessage);
                    aggrResults.add(newErrorTagResult(false, "TAG_LOST", merchant, TagResult$StatusCode.TAGLOST));
                } catch (Exception ex)
                {
                    ex.printStackTrace();
                    Log.d(logTag, "Apple-Exception - " + ex.getMessage());
                    aggrResults.add(newErrorTagResult(false, "IOEXCEPTION", merchant, TagResult$StatusCode.IOEXCEPTION));
                }
            }
        }

        Log.d(logTag, "Finished, " + aggrResults.size() + " responses");
        // No merchants, or a null list, yields one ignorable placeholder with no merchant and
        // status 0, so the callback never receives an empty array from here.
        if (aggrResults.isEmpty()){
            ApplePayNfcsdk$TagResult ignore = newErrorTagResult(false, "Ignore", null, 0);
            ignore.IgnoreResponse = true;
            aggrResults.add(ignore);
        } else if (containsRetryStatus(aggrResults)){
            for (ApplePayNfcsdk$TagResult r : aggrResults)
                r.IgnoreResponse = true;
        }

        ApplePayNfcsdk$TagResult[] finalResponse = toResultArray(aggrResults);
        this.callback.tagDecoded(finalResponse);
    }

    public final boolean containsRetryStatus(ArrayList<ApplePayNfcsdk$TagResult> results){
        for (ApplePayNfcsdk$TagResult r : results){
            // Narrowing turns a masked status such as 0x9000 (36864) back into its signed 16-bit
            // form (-28672) before the comparison.
            short sw = (short) r.statusWord; //ensure that we have a short here....
            if (sw == ApplePayNfcsdk$StatusCode.VASDATANOTACTIVATED){
                return true;
            }
        }
        return false;
    }

    /**
     * Reports a failure inside handleGooglePay as a one-element GooglePayResult with present
     * false, the masked status in sequence and the message in serial.
     */
    public final void reportGoogleError(short sw, String message)
    {
        GooglePayResult[] result = new GooglePayResult[1];
        result[0] = new GooglePayResult();
        result[0].sequence = sw & 0xFFFF;
        result[0].label = "AndroidPay";
        result[0].tagType = TagType.Google;
        result[0].present = false;
        result[0].serial = message;
        callback.tagDecoded(result);
    }

    /**
     * Used by run for failures around the select exchange; unlike reportGoogleError it reports a
     * Tag2 marked locked, with the masked status in sequence and the message in serial.
     */
    public final void reportGoogleFailure(short sw, String message) {
        Tag2[] t = new Tag2[1];
        t[0] = new Tag2();
        t[0].sequence = sw & 0xFFFF;
        t[0].present = false;
        t[0].locked = true;
        t[0].serial = message;
        callback.tagDecoded(t);
    }

    /**
     * Receives the select reply that run already judged successful and works through the exchanges
     * in a fixed order; each stage catches its own exceptions, reports them through
     * reportGoogleError and returns, so later exchanges are never sent after an exception.
     */
    public final void handleGooglePay(byte[] selectOseResponse)
    {
        Log.d(logTag, "Run Google < " + HexUtils.bytesToHex(selectOseResponse));

        GpayOseResponse gpayResponse = new GpayOseResponse();
        gpayResponse.parse(selectOseResponse);

        Log.d(logTag, gpayResponse.toString());

        ByteBuffer deviceNonce = null;
        ByteBuffer deviceEphemeralKey = null;

        byte[] terminalNonce = null;

        short sw;

        try {

            if (!gpayResponse.isSuccess()) {
                Log.e(logTag, "Invalid return code " + gpayResponse.status);
                reportGoogleError(gpayResponse.status, "Invalid return code " + gpayResponse.status);
                return;
            }

            // masterNonce seeds deviceNonce; secondaryNonce is kept as the fallback device
            // ephemeral key used when the negotiate reply carries no data.
            if (gpayResponse.masterNonce != null)
            {
                deviceNonce = ByteBuffer.allocate(gpayResponse.masterNonce.length);
                deviceNonce.put(gpayResponse.masterNonce);
            }
            if (gpayResponse.secondaryNonce != null)
            {
                deviceEphemeralKey = ByteBuffer.allocate(gpayResponse.secondaryNonce.length);
                deviceEphemeralKey.put(gpayResponse.secondaryNonce);
            }

            // check that the card supports smart tap
            boolean smartTap = false;

            ArrayList<GpayOseResponse.ApplicationTemplate> applications = gpayResponse.applications;
            if (applications != null)
            {
                for (GpayOseResponse.ApplicationTemplate applicationTemplate : applications)
                {
                    GpayOseResponse.ApplicationInfo applicationInfo = applicationTemplate.info;
                    // Support is marked by bit 0 of any application's priority, e.g. priority 0x03
                    // counts and 0x02 does not; only without it is the separate select sent.
                    if ((applicationInfo != null) && ((applicationInfo.priority & 0x01) > 0))
                    {
                        smartTap = true;
                    }
                }
            }

            if (!smartTap)
            {
                // send the ins_select_smart_tap command
                SelectSmartTapCommand selectSmartTapCommand = new SelectSmartTapCommand();

                byte[] selectSmartTapResult = nfcService.NfcTagTransceive(selectSmartTapCommand.toBytes());
                SelectSmartTapResponse selectSmartTapResponse = new SelectSmartTapResponse();
                selectSmartTapResponse.parse(selectSmartTapResult);
                // This status word is only logged; whatever its value, the flow continues to
                // negotiate.
                sw = selectSmartTapResponse.statusWord;

                Log.v(logTag, "SelectSmartTap status = " + String.format("%04X", sw));

                // A 32-byte smartTapData, present when the reply had at least 47 bytes, replaces
                // any nonce taken from masterNonce.
                if ((selectSmartTapResponse.smartTapData != null) && (selectSmartTapResponse.smartTapData.length == 32))
                {
                    deviceNonce = ByteBuffer.allocate(selectSmartTapResponse.smartTapData.length);
                    deviceNonce.put(selectSmartTapResponse.smartTapData);
                }
            }
        } catch (TransceiveException ex) {
            Log.e(logTag, "SelectSmartTap Failure (TAG LOST)= ");
            ex.printStackTrace();
            reportGoogleError(TagResult$StatusCode.TAGLOST, "TAG_LOST -" + ex.errorMessage);
            return;
        }
        catch (Exception ex)
        {
            Log.e(logTag, ex.getMessage(), ex);
            reportGoogleError(TagResult$StatusCode.IOEXCEPTION, ex.getMessage());
            return;
        }

        // imNonce (8 random bytes) is sent with both negotiate and the data request; terminalNonce
        // (32 random bytes) goes into negotiate and the final result.
        SecureRandom rng = new SecureRandom();

        byte[] imNonce = new byte[8];
        rng.nextBytes(imNonce);

        // keyIndex as 4 big-endian bytes, e.g. 1 becomes 00 00 00 01.
        ByteBuffer im_meta = ByteBuffer.allocate(4);
        im_meta.putInt(this.request.keyIndex);

        // holder supplies the compressed public key sent in negotiate and reported in the result,
        // and the private key whose encoded form is reported as privateKeyData.
        EcKeyHolder holder = new EcKeyHolder();
        terminalNonce = new byte[32];
        rng.nextBytes(terminalNonce);

        byte[] deviceEphKey;
        byte[] signature;
        byte protocol;

        // send the negotiate command
        try
        {
            byte sessionFlags = 1;

            boolean retryGPayNegotiateCommand = false;
            StatusResponse statusResponse = null;
            TransactionCommand negotiateCommand = null;
            do
            {
                Log.v(logTag, "1. " + HexUtils.bytesToHex(imNonce));
                Log.v(logTag, "2. " + HexUtils.bytesToHex(this.request.collectorId));
                // deviceNonce must be set by now; if neither masterNonce nor smartTapData supplied
                // it, deviceNonce.array() throws and the IOEXCEPTION branch reports it.
                Log.v(logTag, "3. " + HexUtils.bytesToHex(deviceNonce.array()));
                Log.v(logTag, "4. " + HexUtils.bytesToHex(holder.getCompressedPublicKey()));
                Log.v(logTag, "5. " + HexUtils.bytesToHex(im_meta.array()));
                Log.v(logTag, "6. " + this.request.privateKeyHex);
                Log.v(logTag, "7. " + HexUtils.bytesToHex(terminalNonce));

                // A new command is built on each pass from the same arguments, so the cryptogram
                // read after the loop comes from the last command sent.
                negotiateCommand = new TransactionCommand(imNonce, sessionFlags, this.request.collectorId, deviceNonce.array(), holder.getCompressedPublicKey(), im_meta.array(), this.request.privateKeyHex, terminalNonce);

                Log.d(logTag, "GPayNegotiateCommand > " + HexUtils.bytesToHex(negotiateCommand.toBytes()));
                byte[] negotiateResult = nfcService.NfcTagTransceive(negotiateCommand.toBytes());
                Log.d(logTag,"GPayNegotiateCommand < " + HexUtils.bytesToHex(negotiateResult));

                statusResponse = new StatusResponse();
                statusResponse.parse(negotiateResult);
                sw = statusResponse.statusWord;
                Log.d(logTag, "GPayNegotiateCommand status = " + String.format("%04X", sw));

                // Trace: a first warning sets the flag and loops; on the second pass the flag is
                // already true, so it is cleared and the loop ends whatever that reply says,
                // giving at most two sends.
                if (!retryGPayNegotiateCommand) // only process once, handle retry
                {
                    retryGPayNegotiateCommand = statusResponse.isWarning();
                } else {
                    retryGPayNegotiateCommand = false;
                }

                if (retryGPayNegotiateCommand) {
                    Log.w(logTag, "92XX retryGPayNegotiateCommand (once)");
                }
            } while ((statusResponse == null) || retryGPayNegotiateCommand);

            // Any status other than success ends here, including a warning on the resent command.
            if (!statusResponse.isSuccess())
            {
                Log.e(logTag, "negotiate response not valid");
                reportGoogleError(statusResponse.statusWord, "negotiate response not valid");
                return;
            }

            // Reply data is preferred as the device ephemeral key; without it the select reply's
            // secondaryNonce is used, and if that was absent too, the null buffer throws into the
            // IOEXCEPTION branch.
            if (statusResponse.data != null)
            {
                deviceEphKey = new byte[statusResponse.data.length];
                System.arraycopy(statusResponse.data, 0, deviceEphKey, 0, statusResponse.data.length);
            }
            else
            {
                deviceEphKey = new byte[deviceEphemeralKey.array().length];
                System.arraycopy(deviceEphemeralKey.array(), 0, deviceEphKey, 0, deviceEphemeralKey.array().length);
            }

            // signature is a copy of the cryptogram of the last negotiate command built.
            signature = new byte[negotiateCommand.getCryptogram().length];
            System.arraycopy(negotiateCommand.getCryptogram(), 0, signature, 0, negotiateCommand.getCryptogram().length);
            protocol = 3;
        }
        catch (TransceiveException ex) {
            ex.printStackTrace();
            reportGoogleError(TagResult$StatusCode.TAGLOST, "TAG_LOST -" + ex.errorMessage);
            return;
        }
        catch (Exception ex)
        {
            Log.e(logTag, ex.getMessage(), ex);
            reportGoogleError(TagResult$StatusCode.IOEXCEPTION, ex.getMessage());
            return;
        }

        byte[] payload;
        try
        {
            // send the get smart tap data command

            if (request.applicationTypes.size() == 0)
            {
                // This changes the caller's request object, so the All entry stays in
                // applicationTypes after this call.
                request.applicationTypes.add(SearchCriteria.ApplicationType.All);
            }


            TransactionRequestCommand getSmartTapDataCommand = new TransactionRequestCommand(imNonce, protocol, request.collectorId, request.applicationTypes);

            byte[] getSmartTapDataResult = nfcService.NfcTagTransceive(getSmartTapDataCommand.toBytes());


            ByteBuffer getSmartTapDataResponseBytes = ByteBuffer.wrap(getSmartTapDataResult);
            ByteArrayOutputStream smartTapDataBuffer = new ByteArrayOutputStream();
            // A bare status word is the whole answer: 2 bytes.
            int remaining = 2;

            // remaining caps the whole assembled response, header and trailing status included;
            // for replies longer than the status alone it comes from the first reply's header.
            if (getSmartTapDataResult.length > 2)
            {
                byte firstByte = getSmartTapDataResponseBytes.get();
                byte secondByte = getSmartTapDataResponseBytes.get();
                // Bit 0x10 of the first byte selects the length form: extended uses the third
                // byte, e.g. 0x20 gives 8 + 32 = 40; otherwise bytes 3 to 6 form a big-endian int,
                // e.g. 100 gives 111.
                boolean extended = (firstByte & 0x10) > 0;

                // A non-extended reply shorter than 6 bytes throws on getInt; a length near
                // Integer.MAX_VALUE wraps negative after adding 11 and makes appendBounded throw.
                remaining = extended ? (8 + (getSmartTapDataResponseBytes.get() & 0xff)) : (getSmartTapDataResponseBytes.getInt() + 11);

                // The first reply's data, including the header bytes just read, is appended
                // without its own 2 status bytes.
                appendBounded(smartTapDataBuffer, getSmartTapDataResult, getSmartTapDataResult.length - 2, remaining);
                getSmartTapDataResponseBytes = ByteBuffer.wrap(getSmartTapDataResult, getSmartTapDataResult.length - 2, 2);

            }

            sw = getSmartTapDataResponseBytes.getShort();

            // Any status with high byte 0x93, e.g. 0x9302, stops here.
            if ((sw & 0xFF00) == 0x9300)
            {
                // customer action is required
                Log.e(logTag, "Customer action required - not implemented");
                reportGoogleError(sw, "Customer action required - not implemented");
                return;
            }

            GetResponseCommand getResponseCommand;

            // While the card answers 0x9100 (more data available), GET RESPONSE fetches the next
            // chunk. appendBounded stops the total from growing past remaining, and a chunk
            // shorter than 2 bytes throws.
            while (sw == GooglePayNfcSdk$StatusCode.MORE_DATA_AVAILABLE)
            {
                getResponseCommand = new GetResponseCommand();
                getSmartTapDataResult = nfcService.NfcTagTransceive(getResponseCommand.toBytes());
                appendBounded(smartTapDataBuffer, getSmartTapDataResult, getSmartTapDataResult.length - 2, remaining);
                getSmartTapDataResponseBytes = ByteBuffer.wrap(getSmartTapDataResult, getSmartTapDataResult.length - 2, 2);
                sw = getSmartTapDataResponseBytes.getShort();

            }

            // The last status word is re-appended, e.g. 0x9000 as 0x90 0x00, so the buffer reads
            // as one response of data followed by status; these 2 bytes must also fit within
            // remaining.
            appendBounded(smartTapDataBuffer, new byte[] {(byte) (sw >> 8), (byte) sw}, 2, remaining);

            // bytes are the full response

            ApduResponse getSmartTapDataResponse = new ApduResponse();
            getSmartTapDataResponse.parse(smartTapDataBuffer.toByteArray());

            if (!getSmartTapDataResponse.isSuccess())
            {
                Log.e(logTag, "Error parsing getSmartTapDataResponse response");
                reportGoogleError(getSmartTapDataResponse.statusWord, "Error parsing getSmartTapDataResponse response");
                return;
            }

            payload = new byte[getSmartTapDataResponse.data.length];
            System.arraycopy(getSmartTapDataResponse.data, 0, payload, 0, getSmartTapDataResponse.data.length);

            // sw now comes from the assembled response and becomes the result's sequence.
            sw = getSmartTapDataResponse.statusWord;
        }
        catch (TransceiveException ex) {
            ex.printStackTrace();
            reportGoogleError(TagResult$StatusCode.TAGLOST, "TAG_LOST -" + ex.errorMessage);
            return;
        }
        catch (Exception ex)
        {
            Log.e(logTag, ex.getMessage(), ex);
            reportGoogleError(TagResult$StatusCode.IOEXCEPTION, ex.getMessage());
            return;
        }

        // The collector ID is the first 4 bytes of request.collectorId. A shorter one throws
        // outside these try blocks and is reported by run() as 0xA002.
        byte[] collectorId = new byte[4];
        System.arraycopy(this.request.collectorId, 0, collectorId, 0, 4);
        // The terminal private key reaches the callback in its encoded form.
        byte[] termPrivKey = holder.getPrivateKey().getEncoded();

        Log.d(logTag,    "Status" + sw);
        Log.d(logTag,    "device ephemeral key: " + HexUtils.bytesToHex(deviceEphKey,false));
        Log.d(logTag,    "terminal public key: " + HexUtils.bytesToHex(holder.getCompressedPublicKey(),false));
        Log.d(logTag,    "device nonce: " + HexUtils.bytesToHex(deviceNonce.array(),false));
        Log.d(logTag,    "terminal nonce: " + HexUtils.bytesToHex(terminalNonce,false));
        Log.d(logTag,    "collectorid: " + HexUtils.bytesToHex(collectorId,false));
        Log.d(logTag,    "signature: " + HexUtils.bytesToHex(signature,false));
        Log.d(logTag,    "payload: " + HexUtils.bytesToHex(payload,false));

        // Success result with present true; sequence holds the final status word masked to 16
        // bits, and the other fields carry the keys, nonces, collector bytes, signature and
        // payload gathered above.
        GooglePayResult[] result = new GooglePayResult[1];
        result[0] = new GooglePayResult();
        result[0].sequence = sw & 0xFFFF;
        result[0].label = "AndroidPay";
        result[0].tagType = TagType.Google;
        result[0].present = true;
        result[0].negotiateEphemeralKey = deviceEphKey;
        result[0].privateKeyData = termPrivKey;
        result[0].negotiatePublicKey = holder.getCompressedPublicKey();
        result[0].deviceNonce = deviceNonce.array();
        result[0].terminalNonce = terminalNonce;
        result[0].collectorBytes = collectorId;
        result[0].signature = signature;
        result[0].data = payload;
        callback.tagDecoded(result);
    }

    /**
     * Throws BufferOverflowException instead of writing when length or capacity is negative or the
     * write would lift the buffer's size past capacity; e.g. capacity 40 with 30 bytes held
     * accepts 10 bytes but not 11. Comparing against capacity - buffer.size() cannot overflow,
     * since both are non-negative there.
     */
    private static void appendBounded(ByteArrayOutputStream buffer, byte[] data, int length, int capacity)
    {
        if (length < 0 || capacity < 0 || length > capacity - buffer.size())
        {
            throw new BufferOverflowException();
        }
        buffer.write(data, 0, length);
    }

    /**
     * Copies the list into an array of exactly its size for tagDecoded.
     */
    public final ApplePayNfcsdk$TagResult[] toResultArray(ArrayList<ApplePayNfcsdk$TagResult> aggrResults){
        return aggrResults.toArray(new ApplePayNfcsdk$TagResult[aggrResults.size()]);
    }

    /**
     * Sends the select command and classifies the reply; exchanges inside processApplePay and
     * handleGooglePay catch their own exceptions, so the catches here cover the select itself, the
     * checks below and anything thrown outside those methods' try blocks.
     */
    @Override
    public void run() {

        SelectVasCommand command = new SelectVasCommand();
        byte[] commandBytes = command.toBytes();
        byte[] responseBytes = null;
        try {

            Log.d(logTag, "OSESELECT > " + HexUtils.bytesToHex(commandBytes));
            // invoke the library to perform a transceive operation
            responseBytes = nfcService.NfcTagTransceive(commandBytes);
            // Replies of 4 bytes or fewer are rejected before parsing; a null reply throws here
            // and is reported by the generic catch.
            if (responseBytes.length <= 4) {
                reportGoogleFailure(TagResult$StatusCode.IOEXCEPTION, "Invalid response from OSESelect: " + HexUtils.bytesToHex(responseBytes));
                return;
            }

            VendorResponse vendorResponse = new VendorResponse();
            vendorResponse.parse(responseBytes);

            if (!vendorResponse.isSuccess())
            {
                reportGoogleFailure(TagResult$StatusCode.IOEXCEPTION, "Invalid response from OSESelect: " + HexUtils.bytesToHex(responseBytes));
                return;
            }
            // The last two activation bytes only choose the log prefix. Activation data shorter
            // than 2 bytes throws and is reported as 0xA002.
            if ((activationData[activationData.length - 2] == 0x40) && (activationData[activationData.length - 1] == 0))
            {
                Log.d(this.logTag, "G1 OSESELECT < " + HexUtils.bytesToHex(responseBytes));
            }
            else
            {
                Log.d(this.logTag, "A1 OSESELECT < " + HexUtils.bytesToHex(responseBytes));
            }


            // Exactly 33 bytes selects the processApplePay path; any other length, e.g. 32 or 34,
            // is parsed as a GpayOseResponse instead.
            if (responseBytes.length == 33)
            {
                OseResponse ose = new OseResponse();
                ose.parse(responseBytes);
                // A non-success ose.status is reported with that status as sequence and its hex in
                // serial.
                if (ose.status != ApplePayNfcsdk$StatusCode.SUCCESS)
                {
                    TagEntry[] result = new TagEntry[1];
                    result[0] = newApplePayResult(false, "Error received: " + HexUtil.toHex(ose.status), null, ose.status);
                    callback.tagDecoded(result);
                    return;
                }

                // Versions below 0x0100, e.g. 0x00FF, are rejected.
                if (ose.version < 0x0100)
                {
                    Log.e(this.logTag, "Invalid mobile version");
                    TagEntry[] result = new TagEntry[1];
                    result[0] = newApplePayResult(false, "INVALID_MOBILE_VERSION",  null, ApplePayNfcsdk$StatusCode.UNSUPPORTEDAPPVERSION);
                    callback.tagDecoded(result);
                    return;
                }

                // Both loyalty flags must be set; either one false rejects the card before any
                // merchant is queried.
                if (!ose.loyalty || !ose.loyaltyExtra)
                {
                    // error conditions
                    Log.e(this.logTag, "Mobile not configured for loyalty");
                    TagEntry[] result = new TagEntry[1];
                    result[0] = newApplePayResult(false,"INVALID_MOBILE_CAPABILITIES",  null, TagResult$StatusCode.LOYALTYNOTSUPPORTED);
                    callback.tagDecoded(result);
                    return;
                }

                processApplePay();
            }
            else
            {
                // process as Google Pay card.
                GpayOseResponse gpayOseResponse = new GpayOseResponse();
                gpayOseResponse.parse(responseBytes);
                if (gpayOseResponse.isSuccess())
                    handleGooglePay(responseBytes);
                else {
                    Log.e(logTag, "Invalid response from OSESelect: " + HexUtils.bytesToHex(responseBytes));
                    reportGoogleFailure(TagResult$StatusCode.IOEXCEPTION, "Invalid response from OSESelect: " + HexUtils.bytesToHex(responseBytes));
                }
            }
        } catch (TransceiveException ex) {
            reportGoogleFailure(TagResult$StatusCode.TAGLOST, "TAG_LOST");
        } catch (Exception ex){
            ex.printStackTrace();
            reportGoogleFailure(TagResult$StatusCode.IOEXCEPTION, "Invalid response 2 from OSESelect: " + ex.getMessage());
        }
    }

}
