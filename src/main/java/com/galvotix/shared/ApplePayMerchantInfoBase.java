package com.galvotix.shared;

import android.util.Log;

import androidx.annotation.Keep;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class ApplePayMerchantInfoBase {

	public ArrayList<ApplePayMerchantInfoBase$PemKey> pemKeys = new ArrayList<>();
	
	/**
	 * Returns null rather than an empty list when no keys are stored.
	 */
	public ArrayList<byte[]> getKeyBytesList(){

        if(pemKeys != null && pemKeys.size() > 0) {
            ArrayList<byte[]> keyList = new ArrayList<>(pemKeys.size());

            for (ApplePayMerchantInfoBase$PemKey pemKey : pemKeys) {
                keyList.add(pemKey.getKeyBytes());
            }
            return keyList;
        }
        else
            return null;



	}
	
	/**
	 * 
	 * Add a private key (in PEM format) to the key list.
	 * 
	 * @param keyString
	 *            The key in PEM format, stored as US-ASCII bytes.
	 *            
	 * @return {@code True} if key added successfully; otherwise, {@code false}.
     *
	 */
	@Keep
	public boolean addPemKey(String keyString){
		
		
		byte[] keyBytes = null;
		try {
			// US-ASCII is a charset every Java platform must support, so the false return is not
			// expected in practice.
			keyBytes = keyString.getBytes("US-ASCII");
			// Recreates the list in case the public field was set to null.
			if(pemKeys == null)
                pemKeys = new ArrayList<>();

			pemKeys.add(new ApplePayMerchantInfoBase$PemKey(keyBytes));
			Log.d("ApplePay.MerchantInfo",	"addPemKey:key added. key count ="+pemKeys.size());

			return true;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return false;
		
	}

	/**
	 *  Clear all stored PEM keys.
	 *
	 */
	@Keep
	public void clearKeyList(){
		pemKeys.clear();
	}
}
