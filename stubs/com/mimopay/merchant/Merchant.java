// Stand-in for the Mimopay SDK's merchant key lookup: a payment service, not rebuilt here.
// The argument is an encoded key; nothing is decoded: it is handed back as the opaque key.
package com.mimopay.merchant;

public class Merchant {

	public static String get(boolean staging, String encodedKey) {
		return encodedKey;
	}
}
