/*
 * Runs a multi-step APDU exchange with a connected phone whose select reply PhoneTag.connect has
 * already stored in PhoneTag.response, and packs the keys, nonces and payload from it into one
 * result. process first parses that stored reply for a device nonce, an ephemeral key and an
 * application directory, and sends one more select only if no directory entry has bit 0 of its
 * priority set. It then creates a session id, a fresh EC key pair and a terminal nonce, and sends
 * a negotiate command, resent once on a warning status. Next it sends a smart data request and
 * gathers the chained reply frames with GET RESPONSE until the status stops asking for more. Most
 * failures come back as a single-element array holding an error result rather than being thrown.
 */
package app.nfc.applepay;

import nfc.apdu.GetResponseCommand;
import nfc.apdu.NegotiateCommand;
import nfc.apdu.SelectAidCommand;
import nfc.apdu.SmartDataCommand;
import nfc.crypto.EcKeyPair;
import nfc.crypto.HexUtil;
import app.nfc.command.ApduResponse;
import app.nfc.command.GpayOseResponse;
import app.nfc.command.SelectSmartTapResponse;
import app.nfc.command.StatusResponse;

import android.nfc.TagLostException;
import android.util.Log;

import com.galvotix.nfcsdk.GooglePayNfcSdk$ServiceType;
import com.galvotix.nfcsdk.GooglePayNfcSdk$Settings;
import com.galvotix.nfcsdk.GooglePayNfcSdk$StatusCode;
import com.galvotix.nfcsdk.GooglePayNfcSdk$TagResult;

import java.io.ByteArrayOutputStream;
import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.security.SecureRandom;

public class GooglePayProtocol implements PhoneTagProtocol {

	/**
	 * Non-null after construction, since both constructors go through the one that substitutes
	 * default Settings; process adds a default service type to it when none is set.
	 */
	public GooglePayNfcSdk$Settings settings=null;
	
	public GooglePayProtocol(){
		this(null);
	}
	public GooglePayProtocol(GooglePayNfcSdk$Settings settings){
		if (settings==null)
			settings = new GooglePayNfcSdk$Settings();
		this.settings = settings;
	}
	public GooglePayNfcSdk$Settings getSettings(){
		return settings;
	}

	/** Helper method for returning a non-success result code including a description of the problem */
	public final GooglePayNfcSdk$TagResult createErrorResult(boolean isSuccess, String description, int status) {
		GooglePayNfcSdk$TagResult resultCode = new GooglePayNfcSdk$TagResult(isSuccess);
		resultCode.Error = description;
		// Keeps only the low 16 bits, so a status read as a signed short, such as 0x9302 which
		// Java holds as -27902, is stored as 37634 (0x9302).
		resultCode.statusWord = 0xFFFF & status;
		return resultCode;
	}

	public final GooglePayNfcSdk$TagResult createResult(boolean isSuccess, int status) {
		GooglePayNfcSdk$TagResult resultCode = new GooglePayNfcSdk$TagResult(isSuccess);
		resultCode.statusWord = 0xFFFF & status;
		return resultCode;
	}
	/**
	 * Every return in process goes through this, so this protocol always hands back an array of
	 * exactly one element.
	 */
	public final GooglePayNfcSdk$TagResult[] wrapResult(GooglePayNfcSdk$TagResult result){
		GooglePayNfcSdk$TagResult[] results = new GooglePayNfcSdk$TagResult[1];
		results[0]=result;
		return results;
	}

	/** Append the data of a response frame (without its status word) within the announced frame length */
	private static void appendFrame(ByteArrayOutputStream out, byte[] frame, int frameLength) {
		// Drops the trailing two status bytes. A frame under two bytes gives a negative count, and
		// a frame that would push the total past frameLength is rejected; for example, with
		// frameLength 20 and 15 bytes already held, a 9-byte frame would add 7 and throws.
		int count = frame.length - 2;
		if (count < 0 || count > frameLength - out.size())
			throw new BufferOverflowException();
		out.write(frame, 0, count);
	}

	/**
	 * Case-sensitive match on the vendor that PhoneTag.connect read; TagProcessor asks this before
	 * ApplePayProtocol.
	 */
	public boolean supports(PhoneTag phoneDevice) {
		if (phoneDevice.vendor.equals("AndroidPay"))
			return true;
		return false;
	}

	@Override
	public GooglePayNfcSdk$TagResult[] process(PhoneTag tag) {
		// Checked before any APDU is sent, so invalid settings never reach the tag; status 0 here
		// carries no status word.
		if (!settings.isValid())
			return wrapResult(createErrorResult(false, "Invalid Settings File", 0x0000 ));

		ByteBuffer deviceNonce = null;
		ByteBuffer ephemeralKey = null;

		// Exchange the negotiate and get smart data apdu messages with the tag
		try {
			// Parse MasterNonce and EphemeralKey from SelectOSE response
			GpayOseResponse gPayDeviceStatus = new GpayOseResponse();
			// tag.response is the reply to the select sent in PhoneTag.selectOse, so process must
			// only run after a successful PhoneTag.connect.
			gPayDeviceStatus.parse(tag.response);
			if (!gPayDeviceStatus.isSuccess())
				return wrapResult(createErrorResult(false, "RESPONSE_PARSE_ERROR", 0x0000));

	    	// Either value may be absent: the direct select below can still fill deviceNonce, and
	    	// ephemeralKey is only used if the negotiate reply carries no data.
	    	if (gPayDeviceStatus.masterNonce != null) {
	    		deviceNonce = ByteBuffer.allocate(gPayDeviceStatus.masterNonce.length);
	    		deviceNonce.put(gPayDeviceStatus.masterNonce);
				Log.d("GooglePayProtocol", "Master Nonce=>" + HexUtil.toHex(deviceNonce.array()));
	    	}
	    	else {
				Log.d("GooglePayProtocol", "Master Nonce not included in response");
	    	}
	    	
	    	if (gPayDeviceStatus.secondaryNonce != null) {
	    		ephemeralKey = ByteBuffer.allocate(gPayDeviceStatus.secondaryNonce.length);
	    		ephemeralKey.put(gPayDeviceStatus.secondaryNonce);
				Log.d("GooglePayProtocol", "Ephemeral Key=>" + HexUtil.toHex(ephemeralKey.array()));
			}

			// Check whether a directory entry has the smart tap bit set; if not, Smart Tap is selected directly
			boolean entryFound = false; 
			// Only bit 0 of priority is tested, so priority 3 counts and 2 does not; a null list
			// or entries without info leave entryFound false and force the extra select.
			if (gPayDeviceStatus.applications!=null)
			for (GpayOseResponse.ApplicationTemplate entry : gPayDeviceStatus.applications) {
				if (entry.info!=null){
				    if ((entry.info.priority & 1) > 0) 
				    	entryFound = true;				
			    }
			}
			
			if(!entryFound){
                // Select Smart Tap directly
                try
                {
					Log.d("GooglePayProtocol", "SelectSmartTap=>");
					byte[] selectSmartTapResponse = tag.transceive((new SelectAidCommand()).toBytes());

                    SelectSmartTapResponse smartTapResponse = new SelectSmartTapResponse();
					smartTapResponse.parse(selectSmartTapResponse);
					Log.d("GooglePayProtocol", "SelectSmartTap status = " + String.format("%04X", smartTapResponse.statusWord));
                    // Only a 32-byte payload replaces the device nonce; any other length keeps
                    // whatever the first response gave, which may be null.
                    if (smartTapResponse.smartTapData!=null && smartTapResponse.smartTapData.length==32){
                        deviceNonce = ByteBuffer.allocate(smartTapResponse.smartTapData.length);
                        deviceNonce.put(smartTapResponse.smartTapData);
                    }
                }
                catch (TagLostException ex)
                {
					Log.i("GooglePayProtocol", "TAG LOST");
					return wrapResult(createErrorResult(false, "TAG_LOST", 0x0000));
                }
                catch (Exception ex)
                {
					Log.e("GooglePayProtocol", ex.getMessage(), ex);
					return wrapResult(createErrorResult(false, "RESPONSE_PARSE_ERROR", 0x0000));
                }
            }
		} catch (Exception ex) {
			Log.e("GooglePayProtocol", ex.getMessage(), ex);
			return wrapResult(createErrorResult(false, "RESPONSE_PARSE_ERROR", 0x0000));
		}
			
            // Generate 64bit secure nonce
            SecureRandom random = new SecureRandom();
            // The same 8-byte session id is sent in both the negotiate and the smart data
            // commands.
            byte[] sessionId = new byte[8];
            random.nextBytes(sessionId);

			// Generate 4 byte binary key index
            ByteBuffer keyIndex = ByteBuffer.allocate(4);
            // ByteBuffer writes big-endian, so key index 1 becomes the bytes 00 00 00 01.
            keyIndex.putInt(settings.getKeyIndex());

			// Generate the terminal key pair
			EcKeyPair keys = new EcKeyPair();

			// Generate a 32byte terminal nonce
			byte[] terminalNonce = new byte[32];
			random.nextBytes(terminalNonce);

		byte[] negotiateEphemeralKey;
		byte[] signature;
		try {
			StatusResponse gpayResponse = null;
			NegotiateCommand gpayNegCmd = null;
			int sentinel = 0;

		// At most two negotiate commands are sent. On the first pass gpayResponse is null, so the
		// || short-circuits and sentinel stays 0; a warning then makes the ternary compare 0 == 0,
		// sentinel becomes 1, and continue jumps to the while test, which loops. On the second
		// pass sentinel++ == 1 is true, so the command is rebuilt and resent. A second warning now
		// finds sentinel at 2, sentinel becomes 0, and the loop ends with that warning reply.
		do {
			if ((gpayResponse==null) || (sentinel++==1)) {												 

				// Built from the same session id, nonces, key pair and settings on each send;
				// deviceNonce.array() throws if no nonce was found, which the catch below reports
				// as RESPONSE_PARSE_ERROR.
				gpayNegCmd = new NegotiateCommand(sessionId,
						(byte) 0x01,
						settings.getCollectorId(),
						deviceNonce.array(),
						keys.getCompressedPublicKey(),
						keyIndex.array(),
						settings.getPrivateKeyHex(),
						terminalNonce);

				Log.d("GooglePayProtocol", "GPayNegotiateCommand > " + HexUtil.toHex(gpayNegCmd.toBytes()));
				byte[] negotiateResponse = tag.transceive(gpayNegCmd.toBytes());
				Log.d("GooglePayProtocol", "GPayNegotiateCommand < " + HexUtil.toHex(negotiateResponse));
				gpayResponse = new StatusResponse();
				gpayResponse.parse(negotiateResponse);
				Log.d("GooglePayProtocol", "GPayNegotiateCommand status = " + String.format("%04X", gpayResponse.statusWord));
				// isWarning is evaluated first; when it is false, sentinel is not incremented and
				// becomes 0.
				sentinel = gpayResponse.isWarning() && (0 == sentinel++) ? 1 : 0; // Only retry once on 92XX
				if (sentinel != 0) {
					Log.d("GooglePayProtocol", "92XX retryGPayNegotiateCommand (once)");
					continue;
				}
			}
		} while (gpayResponse == null || 1 == sentinel);

		// Tests only the last reply received, so after a retry the first warning reply plays no
		// further part.
		if (!gpayResponse.isSuccess()) {
			Log.e("GooglePayProtocol", "negotiate response not valid");
			return wrapResult(createErrorResult(false, "RESPONSE_PARSE_ERROR", 0x0000));
		}

		// Without key data in the negotiate response the ephemeral key from the OSE response is used
		if (gpayResponse.data != null)
		{
			negotiateEphemeralKey = new byte[gpayResponse.data.length];
			System.arraycopy(gpayResponse.data, 0, negotiateEphemeralKey, 0, gpayResponse.data.length);
		}
		else
		{
			// ephemeralKey is null when the select reply had no secondary nonce; the resulting
			// exception is caught below as RESPONSE_PARSE_ERROR.
			negotiateEphemeralKey = new byte[ephemeralKey.array().length];
			System.arraycopy(ephemeralKey.array(), 0, negotiateEphemeralKey, 0, ephemeralKey.array().length);
		}

		// Preserve GPay negotiation transaction signature
		signature = new byte[gpayNegCmd.getSignature().length];
		System.arraycopy(gpayNegCmd.getSignature(),
				0,
				signature,
				0,
				gpayNegCmd.getSignature().length);

		Log.d("GooglePayProtocol", "negotiateEphemeralKey =>" + HexUtil.toHex(negotiateEphemeralKey));
		} catch (TagLostException ex) {
			Log.i("GooglePayProtocol", "TAG LOST");
			return wrapResult(createErrorResult(false, "TAG_LOST", 0x0000));
		} catch (Exception ex) {
			Log.e("GooglePayProtocol", ex.getMessage(), ex);
			return wrapResult(createErrorResult(false, "RESPONSE_PARSE_ERROR", 0x0000));
		}

		byte[] payload;
		short serviceStatus;
		try {
    	    	// Check if the service types to query have been specified in the settings if not default to all
				if (settings.getServiceTypes().size() == 0)
					settings.addServiceType(GooglePayNfcSdk$ServiceType.All);
		    	    	
		    	// Reads the settings after the default service type may have been added, and that
		    	// addition stays in the shared settings for later taps.
		    	SmartDataCommand gPaySmartDataCommand = new SmartDataCommand(
                        sessionId, (byte)0x03, settings.getCollectorId(), settings.getServiceTypes());

                Log.d("GooglePayProtocol", "GPaySmartDataCommand=>");
                byte[] smartDataResponse1 = tag.transceive(gPaySmartDataCommand.toBytes());

                ByteArrayOutputStream responseBuffer = null;
                int frameLength = 0;
                ByteBuffer buffer = ByteBuffer.wrap(smartDataResponse1);

                // With two bytes or fewer the header and length are not read, responseBuffer stays
                // null, and buffer still sits at offset 0, so getShort reads the first two bytes
                // as the status word; fewer than two bytes throws.
                if (smartDataResponse1.length > 2) {
                    byte header = buffer.get();
                    // The second byte is skipped; only the header's 0x10 bit decides how the
                    // length is encoded.
                    buffer.get();

                    int tlvLength = 0;

                    // Size the total response buffer from the length given in the first frame
                    if ((header & 0x10) > 0) {
                        // Short form with one unsigned length byte: 0x40 gives tlvLength 64 and
                        // frameLength 72, and the mask stops 0xC8 from becoming -56.
                        tlvLength = 0x000000FF & buffer.get();
                        Log.d("GooglePayProtocol", "Length = " + Integer.toString(tlvLength));
                        frameLength = tlvLength + 8;
                    }
                    else {
                        // Long form with a signed big-endian int: the bytes 00 00 03 E8 give 1000
                        // and frameLength 1011; the check below rejects negatives and values whose
                        // +11 would overflow.
                        tlvLength = buffer.getInt();
                        Log.d("GooglePayProtocol", "Length = " + Integer.toString(tlvLength));
                        if (tlvLength < 0 || tlvLength > Integer.MAX_VALUE - 11)
                            throw new IllegalArgumentException("Invalid length " + tlvLength);
                        frameLength = tlvLength + 11;
                    }
                    responseBuffer = new ByteArrayOutputStream();

                    Log.d("GooglePayProtocol", "Using = " + Integer.toString(smartDataResponse1.length - 2));
                    // The first frame keeps its header and length bytes; only its trailing status
                    // word is dropped.
                    appendFrame(responseBuffer, smartDataResponse1, frameLength);

                    // Re-wrapping on the last two bytes makes the next getShort read the status
                    // word, whatever was consumed above.
                    buffer = ByteBuffer.wrap(smartDataResponse1, smartDataResponse1.length - 2, 2);
                }
                short status = buffer.getShort();
                Log.d("GooglePayProtocol", "GPaySmartDataCommand status = " + String.format("%04X", status));

                // status is a signed short. The mask still works because sign extension only sets
                // bits above 0xFF00.
                if ((status & 0xFF00) == 0x9300)
                {
                    // SW93XX: customer action required on the device
                    Log.i("GooglePayProtocol", "Customer action required");
                    // The signed status is masked to 16 bits inside createErrorResult, so the
                    // result holds the positive status word.
                    GooglePayNfcSdk$TagResult errorResult = createErrorResult(false, "ACTION_REQUIRED", status);

					// Default to ignoring the response
					errorResult.IgnoreResponse = true;

					// 9302: handling of user intervention comes from the settings
					if (status == GooglePayNfcSdk$StatusCode.USERINTERVENTIONERQUIRED) {
						errorResult.IgnoreResponse = settings.isIgnoreUserInterventionRequired();
						errorResult.IsSuccess = !settings.isUserInterventionRequiredIsError();
					}
                    return wrapResult(errorResult);
                }

                // Each GET RESPONSE reply is appended without its status, and its own status word
                // decides whether to ask again; frameLength caps the total, so a device that keeps
                // answering more-data ends in BufferOverflowException instead of an ever-growing
                // buffer.
                while (status == GooglePayNfcSdk$StatusCode.MORE_DATA_AVAILABLE) {
                    GetResponseCommand gPayAdditionalSmartDataCommand = new GetResponseCommand();

                    Log.d("GooglePayProtocol", "GPayAdditionalSmartDataCommand=>");
                    byte[] smartDataResponse2 = tag.transceive(gPayAdditionalSmartDataCommand.toBytes());

                    Log.d("GooglePayProtocol", "Using = " + Integer.toString(smartDataResponse2.length - 2));
                    appendFrame(responseBuffer, smartDataResponse2, frameLength);

                    buffer = ByteBuffer.wrap(smartDataResponse2, smartDataResponse2.length - 2, 2);
                    status = buffer.getShort();
                    Log.d("GooglePayProtocol", "GPayAdditionalSmartDataCommand status = " + String.format("%04X", status));
                }

                // append the final status word before parsing the response
                if (responseBuffer.size() > frameLength - 2)
                    throw new BufferOverflowException();
                // Shifting the signed short sign-extends, but the 0xFF mask keeps just one byte,
                // so 0x9000 writes 0x90 then 0x00.
                responseBuffer.write((status >> 8) & 0xFF);
                responseBuffer.write(status & 0xFF);

	    	    	
                byte[] totalResponseBuffer = responseBuffer.toByteArray();
				Log.d("GooglePayProtocol", "totalResponseBuffer response=>" + HexUtil.toHex(totalResponseBuffer));

				ApduResponse gpayServiceResponse = new ApduResponse();
				// The rebuilt buffer has the shape of a single reply, data followed by the final
				// status word, which is the form passed to ApduResponse.parse.
				gpayServiceResponse.parse(totalResponseBuffer);
				if (!gpayServiceResponse.isSuccess())
					{Log.e("GooglePayProtocol", "Error parsing getSmartTapDataResponse response");
					return wrapResult(createErrorResult(false, "RESPONSE_PARSE_ERROR", 0x0000));}

				Log.d("GooglePayProtocol", "encryptedPayload =>" + HexUtil.toHex(gpayServiceResponse.data));
				byte[] encryptedPayload = gpayServiceResponse.data;

			payload = new byte[encryptedPayload.length];
			System.arraycopy(encryptedPayload, 0, payload, 0, encryptedPayload.length);
			// The final status word as ApduResponse read it becomes the result's statusWord.
			serviceStatus = gpayServiceResponse.statusWord;

			} catch (TagLostException ex) {
				Log.i("GooglePayProtocol", "TAG LOST");
				// Return TagLostException
				return wrapResult(createErrorResult(false, "TAG_LOST", 0x0000));
			} catch (Exception ex) {
				Log.e("GooglePayProtocol", ex.getMessage(), ex);
				return wrapResult(createErrorResult(false, "RESPONSE_PARSE_ERROR", 0x0000));
			}

				// Collect the data for the result
				byte[] collectorid = new byte[4];
				// These steps sit outside every try block, so an exception here, such as a
				// collector id shorter than 4 bytes, reaches the caller instead of becoming an
				// error result.
				System.arraycopy(settings.getCollectorId(), 0, collectorid, 0, 4);

				// The terminal private key is returned with the device ephemeral key, both nonces
				// and the signature, so the caller holds the key material together with the
				// payload after the tag is gone.
				byte[] privatekey = keys.getPrivateKey().getEncoded();

			Log.d("GooglePayProtocol", "Status" + serviceStatus);
			Log.d("GooglePayProtocol", "device ephemeral key: " + HexUtil.toHex(negotiateEphemeralKey, false));
			Log.d("GooglePayProtocol", "terminal public key: " + HexUtil.toHex(keys.getCompressedPublicKey(), false));
			Log.d("GooglePayProtocol", "device nonce: " + HexUtil.toHex(deviceNonce.array(), false));
			Log.d("GooglePayProtocol", "terminal nonce: " + HexUtil.toHex(terminalNonce, false));
			Log.d("GooglePayProtocol", "collectorid: " + HexUtil.toHex(collectorid, false));
			Log.d("GooglePayProtocol", "signature: " + HexUtil.toHex(signature, false));
			Log.d("GooglePayProtocol", "payload: " + HexUtil.toHex(payload, false));

				// createResult masks the status to 16 bits, so a final 0x9000 reads as 36864
				// rather than a negative number.
				GooglePayNfcSdk$TagResult result = createResult(true, serviceStatus); // Response result
				result.negotiateEphemeralKey = negotiateEphemeralKey;
				result.privateKeyData = privatekey;
				result.negotiatePublicKey = keys.getCompressedPublicKey();
				result.deviceNonce = deviceNonce.array();
				result.terminalNonce = terminalNonce;
				result.collectorBytes = collectorid;
				result.signature = signature;
				result.rawResult = payload; // Encrypted payload result
				return wrapResult(result);
	}

}
