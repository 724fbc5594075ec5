package com.galvotix.nfcsdk;

import androidx.annotation.Keep;

/**
 * Packed flag list of Service Types to enable for a transaction.
 */
@Deprecated
@Keep
public class ServiceType {
	/**
	 * All service types
	 */
	public boolean All;
	/**
	 * Process all but (PPSE) Payment Service
	 */
	public boolean AllNoPPSE;
	/**
	 * Process all Loyalty Service requests
	 */
	public boolean Loyalty;
	/**
	 * Process all Offer Service requests
	 */
	public boolean Offer;
	/**
	 * Process all Giftcard Service requests
	 */
	public boolean Giftcard;
	/**
	 * Process all Private Label Service requests
	 */
	public boolean PrivateLabel;
	/**
	 * Process all Event Ticket Service requests
	 */
	public boolean EventTicket;
	/**
	 * Process all Airline flight (boarding) Service requests
	 */
	public boolean Flight;
	/**
	 * Process all Wallet (web or application) Service requests
	 */
	public boolean Wallet;

	/**
	 * Deprecated flag form of the service types. All flags start false. Unlike
	 * GooglePayNfcSdk$ServiceType, it carries no byte ids.
	 */
	public ServiceType() {
	}
}
