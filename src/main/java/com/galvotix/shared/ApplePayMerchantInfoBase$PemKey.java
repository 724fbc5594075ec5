package com.galvotix.shared;

/**
 *
 * Holds the bytes of a PEM key.
 *
 */
public class ApplePayMerchantInfoBase$PemKey {

	public byte[] keyBytes = null;
	
	public ApplePayMerchantInfoBase$PemKey(byte[] keyBytesIn){
		
		// Stores the given array, not a copy.
		keyBytes = keyBytesIn;
	
	}
	
	public byte[] getKeyBytes(){
		return	keyBytes;
	}

}
