/*
 * Wraps the "APG" preference file with typed save and get methods. Strings and booleans are stored
 * under the given key as plain values, while ints have both key and value passed through
 * StringCrypto and are stored as strings. Each save commits at once, and each getter returns the
 * caller's default when the stored value matches that default.
 */
package com.raltaren.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class ApplicationPreferences {

	private int mPreferenceMode = Context.MODE_MULTI_PROCESS;
	/** Constant SharedPreference. */
	public static final String mPreferenceName = "APG";
	private SharedPreferences prefs;
	private Editor _prefsEditor;

	/**
	 * Instantiates a new application preferences.
	 * 
	 * @param context
	 *            the context
	 */
	public ApplicationPreferences(Context context) {

		// The mPreferenceMode field is not used to open the file.
		prefs = context.getSharedPreferences(mPreferenceName,
				Context.MODE_PRIVATE);
		// One editor is created here and reused by every save; each save commits immediately, so
		// no write waits for a later call.
		_prefsEditor = prefs.edit();
	}

	/**
	 * Save preference String.
	 * 
	 * @param key
	 *            the key
	 * @param value
	 *            the StringKey value
	 */

	public void savePreference(String key, String value) {
		// Each branch keeps the key and value as given, so every key is stored unchanged under its
		// own name.
		String tempKey = key;
		String keyConverted = null;
		String valueConverted = null;
		if (key.equals("userIdForAuthentication")
				|| key.equals("Dialog_Status") || key.equals("FromDate")
				|| key.equals("ToDate") || key.equals("userEmail")
				|| key.equals("password") || key.equals("deviceImei")) {
			keyConverted = key;
			valueConverted = value;
		} else if (key.equals("applicationMode")) {
			keyConverted = key;
			valueConverted = value;
		} else {
			keyConverted = key;
			valueConverted = value;
		}

		// The value is stored as plain text; getPreference reads it back with the same key.
		if (tempKey != null)
			_prefsEditor.putString(tempKey, value).commit();
	}

	/**
	 * Save preference_int for Integer.
	 * 
	 * @param key
	 *            the key
	 * @param value
	 *            the Int value
	 */

	public void savePreference_int(String key, int value) {

		// The key is transformed with the false flag; getPreference_int must transform it the same
		// way to find the entry.
		String keyConverted = StringCrypto.setEncryptedString(key, false);
		String valueConverted = StringCrypto.setEncryptedInteger(value);
		if (keyConverted != null)
			_prefsEditor.putString(keyConverted, valueConverted).commit();
	}

	public void savePreference_Boolean(String key, boolean value) {
		// Stored as a real boolean, not a string, so reading this key with getPreference would not
		// return it.
		if (key != null)
			_prefsEditor.putBoolean(key, value).commit();
	}

	public boolean getPreference_Boolean(String key, boolean defaultvalue) {

		boolean val = false;
		val = prefs.getBoolean(key, defaultvalue);

		// Both branches return the stored value: stored true with default false returns the second
		// read, which is true again.
		if (val == defaultvalue) {
			return defaultvalue;
		} else {

			return prefs.getBoolean(key, defaultvalue);

		}
	}

	public String getPreference(String key, String defaultvalue) {
		String temp = null;
		String tempKey = key;
		if (key.equals("userIdForAuthentication")
				|| key.equals("Dialog_Status") || key.equals("FromDate")
				|| key.equals("ToDate") || key.equals("userEmail")
				|| key.equals("password") || key.equals("deviceImei")) {
			tempKey = key;
		} else if (key.equals("applicationMode")) {
			tempKey = key;
		} else {
			tempKey = key;
		}

		// With a non-null default, a stored value equal to it ignoring case returns the default
		// itself: stored "ABC", default "abc" gives "abc". Keys outside the listed set are
		// trimmed: stored " 42 " gives "42".
		if (defaultvalue != null)
			if (prefs.getString(key, defaultvalue).equalsIgnoreCase(
					defaultvalue))
				return defaultvalue;
			else if (tempKey.equals("userIdForAuthentication")
					|| tempKey.equals("Dialog_Status")
					|| tempKey.equals("FromDate") || tempKey.equals("ToDate")
					|| tempKey.equals("userEmail")
					|| tempKey.equals("password")
					|| tempKey.equals("deviceImei")) {
				temp = prefs.getString(key, defaultvalue);
			} else if (tempKey.equals("applicationMode")) {
				temp = prefs.getString(key, defaultvalue);
			} else
				temp = prefs.getString(key, defaultvalue).trim();
		else if (prefs.getString(key, defaultvalue) == defaultvalue)
			return defaultvalue;
		else if (tempKey.equals("userIdForAuthentication")
				|| tempKey.equals("Dialog_Status")
				|| tempKey.equals("FromDate") || tempKey.equals("ToDate")
				|| tempKey.equals("userEmail") || tempKey.equals("password")
				|| tempKey.equals("deviceImei")) {
			temp = prefs.getString(key, defaultvalue);
		} else if (tempKey.equals("applicationMode")) {
			temp = prefs.getString(key, defaultvalue);
		} else
			temp = prefs.getString(key, defaultvalue);
		return temp;
	}

	/**
	 * Returns the integer preference stored under the encrypted key.
	 * 
	 * @param key
	 *            the key
	 * @param defaultvalue
	 *            the default value
	 * @return the integer preference_int
	 */

	public int getPreference_int(String key, int defaultvalue) {

		String temp = null;
		// The plain key is replaced by its transformed form, matching how savePreference_int wrote
		// it.
		key = StringCrypto.setEncryptedString(key, false);
		
		// A missing key yields the default's decimal text: default 0 reads "0", which equals "0",
		// so 0 is returned without decoding.
		if (prefs.getString(key, "" + defaultvalue).equalsIgnoreCase(
				"" + defaultvalue))
			return defaultvalue;
		else {
			temp = StringCrypto.getDecryptedString(
					prefs.getString(key, "" + defaultvalue), false);
			// Decodes the stored text and parses it; a decoded value that is not a whole number
			// throws NumberFormatException.
			return Integer.parseInt(temp);
		}
	}

}
