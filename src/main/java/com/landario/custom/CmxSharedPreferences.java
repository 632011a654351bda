/*
 * Wraps the app's default SharedPreferences with typed getters, each with an optional default, and
 * putters that commit each change at once. The secured pair encrypts a string into hex with a
 * fixed password before storing it and decrypts it when reading it back. That pair builds a new
 * cipher for every call.
 */
package com.landario.custom;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class CmxSharedPreferences {
	private SharedPreferences prefs;

	public CmxSharedPreferences(Context context) {
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public boolean clear() {
		SharedPreferences.Editor e = prefs.edit();
		e.clear();
		// commit writes synchronously and returns whether the write succeeded; every put method
		// here works the same way.
		return e.commit();
	}

	public Boolean getBoolean(String key) {
		return prefs.getBoolean(key, false);
	}

	public Boolean getBoolean(String key, Boolean defaultValue) {
		return prefs.getBoolean(key, defaultValue);
	}

	public int getInt(String key) {
		return prefs.getInt(key, 0);
	}

	public int getInt(String key, int defaultValue) {
		return prefs.getInt(key, defaultValue);
	}

	public String getString(String key) {
		return prefs.getString(key, "");
	}

	public String getString(String key, String defaultValue) {
		return prefs.getString(key, defaultValue);
	}

	public String getStringSecured(String key, String defaultValue) {
		String value = getString(key, defaultValue);
		// When the key is absent, a non-empty default also goes through decrypt, so it must be hex
		// ciphertext or it comes back as "". An empty stored value, which is what a failed encrypt
		// stores, is returned without decrypting.
		if (value.length() > 0) value = new CmxCipher("PREFS_KEY_PLACEHOLDER").decrypt(value);
		return value;
	}

	public boolean putBoolean(String key, Boolean value) {
		SharedPreferences.Editor e = prefs.edit();
		e.putBoolean(key, value);
		return e.commit();
	}

	public boolean putInt(String key, int value) {
		SharedPreferences.Editor e = prefs.edit();
		e.putInt(key, value);
		return e.commit();
	}

	public boolean putString(String key, String value) {
		SharedPreferences.Editor e = prefs.edit();
		e.putString(key, value);
		return e.commit();
	}

	public boolean putStringSecured(String key, String value) {
		return putString(key, new CmxCipher("PREFS_KEY_PLACEHOLDER").encrypt(value));
	}

}
