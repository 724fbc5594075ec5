package app.nfc.applepay;

import nfc.crypto.HexUtil;

import android.nfc.Tag;
import android.nfc.TagLostException;
import android.nfc.tech.IsoDep;
import android.os.RemoteException;
import android.util.Log;

import app.pay.response.VendorResponse;
import nfc.apdu.SelectVasCommand;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

/**
 * Wraps the IsoDep connection to a phone. connect must succeed before a PhoneTagProtocol runs,
 * because it stores the SelectOSE reply in response and sets vendor.
 */
public class PhoneTag {
    public IsoDep isoDep = null;

    public byte[] response = null;
    public String vendor = null;

    /**
     * IsoDep.get returns null when the tag lacks IsoDep, which is reported as a RemoteException.
     */
    public PhoneTag(Tag tag) throws RemoteException {
        isoDep = IsoDep.get(tag);
        if (isoDep == null) {
            throw new RemoteException("Error creating IsoDep");
        }
    }

    /** Create a PhoneTag for an IsoDep tag, or null if that is not possible */
    public static PhoneTag open(Tag tag) {
        if (!isIsoDepTag(tag))
            return null;

        try {
            return new PhoneTag(tag);
        }
        catch (RemoteException ex) {
            return null;
        }
    }

    /** Helper method for testing if a tag supports IsoDep */
    public static boolean isIsoDepTag(Tag tag) {
        List<String> techList = Arrays.asList(tag.getTechList());
        if (techList.contains(IsoDep.class.getCanonicalName()))
            return true;

        return false;
    }

    /** Close the connection to the tag */
    public void close() {
        // Close errors are ignored, so this can be called on every failure path, including after a
        // failed connect.
        if (isoDep == null) return;
        try {
            Log.d("PhoneTag", "Closing NFC tag.");
            isoDep.close();
        }
        catch (IOException e) { /* ignore */ }
    }

    /** Send a command to the tag and wait for a response */
    public byte[] transceive(byte[] cmd) throws IOException {
        // A lost tag surfaces as TagLostException, an IOException, to the caller.
        Log.d("PhoneTag", "send " + cmd.length + ":" + HexUtil.toHex(cmd));
        byte[] result = isoDep.transceive(cmd);
        Log.d("PhoneTag", "recv " + result.length + ":" + HexUtil.toHex(result));

        return result;
    }


    /** Try to connect this tag and identify the vendor */
    public boolean connect() {
        try {
            isoDep.connect();
            // Each transceive may wait at most 500 ms.
            isoDep.setTimeout(500); // set timeout for read timeouts
            Log.d("PhoneTag", "Opening NFC tag.");
            Log.d("PhoneTag", "Connected: " + isoDep.isConnected());
            Log.d("PhoneTag", "Max transceive: " + isoDep.getMaxTransceiveLength());
            Log.d("PhoneTag", "Timeout: " + isoDep.getTimeout());

            // Select OSE
            if (!selectOse()) {
                close();
                return false;
            }

            // Try to read the vendor
            vendor = readVendor();
            if (vendor == null) {
                close();
                return false;
            }

            Log.d("PhoneTag", "Vendor: "+vendor);
        }
        catch (IOException ex) {
            Log.e("PhoneTag", "Failed to connect to device");
            close();
            return false;
        }

        return true;
    }

    /** Read the vendor from the response obtained while selecting OSE */
    public final String readVendor() {
        // Check if the command has a response
        if (!hasResponse())
            return null;

        // Parse response
        String result = null;
        // Any parse exception leaves result null, which connect treats as failure.
        try {
            VendorResponse vendorResponse = new VendorResponse();
            vendorResponse.parse(response);
            
            if (!vendorResponse.isSuccess())
                Log.e("PhoneTag", "Invalid Response from Ose: " + HexUtil.toHex(response));
            else
                result = vendorResponse.vendor;
        }
        catch (Exception e) {
        }

        return result;
    }

    public final boolean hasResponse() {
        return (response!=null && response.length>0);
    }


    /** Select OSE on the phone */
    public final boolean selectOse() {
        try {
            // SelectOSE command
            SelectVasCommand selectOSECommand = new SelectVasCommand();
            Log.d("PhoneTag", "SelectOSE =>");
            // The reply is stored even when it is an error status. true only means the exchange
            // completed.
            response = transceive(selectOSECommand.toBytes());
            return true;
        }
        catch (TagLostException ex) {
            Log.i("PhoneTag", "Tag lost.");
        }
        catch (Exception ex) {
            Log.e("PhoneTag", ex.getMessage(), ex);
        }

        return false;
    }
}
