/*
 * An empty class used only as the type of a status-code field.
 */
package com.galvotix.nfcsdk;

public class GooglePayNfcSdk {

}
