/*
 * Base64 over the platform default charset, without line breaks; the flag arguments are ignored.
 */
package com.raltaren.model;

import android.util.Base64;

/**
 * The reversible encoding of the keys and int values that ApplicationPreferences stores.
 */
public class StringCrypto {

	public static String setEncryptedString(String text, boolean flag) {
		return Base64.encodeToString(text.getBytes(), Base64.NO_WRAP);
	}

	public static String setEncryptedInteger(int value) {
		// Encodes the decimal text, so 42 becomes the Base64 of "42".
		return setEncryptedString(Integer.toString(value), false);
	}

	public static String getDecryptedString(String text, boolean flag) {
		return new String(Base64.decode(text, Base64.NO_WRAP));
	}

}
