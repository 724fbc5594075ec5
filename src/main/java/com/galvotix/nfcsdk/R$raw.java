/*
 * Integer identifiers for three raw resources, assigned once in a static initializer.
 */
package com.galvotix.nfcsdk;

public abstract class R$raw {
	public static final int nfcerror;
	public static final int nfcend;
	public static final int nfcstart;

	static {
		nfcerror = 0x7f0e0001;
		nfcend = 0x7f0e0000;
		nfcstart = 0x7f0e0002;
	}
}
