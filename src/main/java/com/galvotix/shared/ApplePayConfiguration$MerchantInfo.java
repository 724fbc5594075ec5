package com.galvotix.shared;

import android.util.Log;

import androidx.annotation.Keep;

import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 
 * Apple merchant id info.
 * Stores the merchant id together with its SHA-256 hash.
 *
 */

public class ApplePayConfiguration$MerchantInfo extends ApplePayMerchantInfoBase {
	
	public String merchantID = null;
	public byte[] sha256MerchantId = null;
	public byte[] vasFilter = null;
	public boolean urlOnly = false;
	
	public String 	merchantUrl = "";
	
	/**
	 * The id must not be null. The hash uses the id's bytes in the platform default charset. If
	 * SHA-256 is unavailable the hash stays null.
	 */
	public ApplePayConfiguration$MerchantInfo(String merchantIDIn){
		
		merchantID
		=	merchantIDIn;
		
		try {
			
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			digest.update( merchantIDIn.getBytes() );
			sha256MerchantId = digest.digest();
			
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
	}

	/**
	 *
	 * 
	 * Gets the merchant identifier.
	 * 
	 * @return The merchant identifier.
	 * 
	 * 	
	 */
	@Keep
	public String getMerchantID(){
		return merchantID;
	}
	
	/**
	 * 
	 * Gets the merchant URL.
	 * 
	 * @return The merchant URL.
	 * 
	 * 
	 * 
	 */
	@Keep
	public String getMerchantUrl(){
		return merchantUrl;
	}


	/**
	 *
	 * Gets the hash of merchant id.
	 *
	 * @return The sha 256 hash of the merchant Id.
	 */
	@Keep
	public byte[] getSha256MerchantId() {

	    return sha256MerchantId;
	}

	/**
	 * 
	 * Gets VAS Filter.
	 * 
	 * @return The VAS filter.
	 * 
	 * 
	 */
	@Keep
	public byte[] getVASFilter() { return vasFilter; }


	/**
	 *
	 * Returns the URL-only mode flag.
	 *
	 */
	@Keep
	public boolean isURLOnly(){

		return urlOnly;
	}

	/**
	 *
	 * Matches the stored merchant id
	 *
	 * @param merchantId A merchant id to match
	 *
	 * @return Merchant id matches the one being referenced by this object
     *
     *
	 */
	@Keep
	public boolean matchMerchantID(String merchantId) {
		// Exact, case-sensitive comparison against the stored id.
		return merchantID.equals(merchantId);
	}

	/**
	 * 
	 * Sets the URL-only mode and the merchant URL. A null or empty URL clears it;
	 * the URL must be shorter than 64 characters and well formed.
	 * 
	 * @param newMerchantURL
	 *            Merchant's specific URL.
	 *
	 *
	 */
	@Keep
	public boolean setMerchantURL(String newMerchantURL, boolean urlOnlyMode) {
		
		
		// The mode is written before the URL is checked, so it changes even when the URL is
		// rejected.
		urlOnly = urlOnlyMode;
		Log.d("ApplePayC.MerchantInfo",	"Set URL mode: " +	urlOnly);

		// Null or empty clears the URL and counts as success.
		if ((newMerchantURL == null)||(newMerchantURL.isEmpty() == true)) {
			merchantUrl = "";
			Log.d("ApplePayC.MerchantInfo",	"Clear URL" );
			return true;
		}
		
		// At most 63 characters are accepted; longer URLs return false and keep the previous URL.
		if (newMerchantURL.length() < 64){

		
			try{
				
				// Built only to check that the URL is well formed; the object itself is not kept.
				@SuppressWarnings("unused")
				URL	myURL =	new URL(newMerchantURL);
				
				merchantUrl	=	newMerchantURL;
				
				Log.d("ApplePayC.MerchantInfo",	"Set URL: " +	merchantUrl );
				
			}catch(MalformedURLException	e){
				
				Log.d("ApplePayC.MerchantInfo","Failed to initialize Apple merchantInfo Url's" );
				
				return false;
			}
			
		}
		else
			return false;
		
		return true;
	}


	/**
	 *
	 * Set the VAS filter.
	 * @param filter filter
	 */
	@Keep
	public boolean setVASFilter(byte[]	filter) {
		// Set the VAS filter
		
		if (filter == null){
			vasFilter = null;
			Log.d("ApplePayC.MerchantInfo",	"Set VAS filter " + (vasFilter == null ? "on" : "off"));
			return true;
		}
		else{
			// Exactly 5 bytes are accepted. Anything else returns false and keeps the previous
			// filter.
			if(filter.length != 5)// Should always be 5 bytes
			{
				Log.d("ApplePayC.MerchantInfo",	"Set VAS filter: Length not 5 ");
				return false;
			}
			// The caller's array is stored, not copied.
			vasFilter = filter;
			Log.d("ApplePayC.MerchantInfo",	"Set VAS filter " + (vasFilter == null ? "on" : "off"));
			return true;
		}
			
	}


}
