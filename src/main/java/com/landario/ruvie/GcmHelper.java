package com.landario.ruvie;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.landario.common.Log;

import java.io.IOException;

public class GcmHelper {

	private static final String PROPERTY_REG_ID = "registration_id";

	private Context context;

	public GcmHelper(Context context) {
		super();
		this.context = context;
	}

	/**
	 * 등록할 SENDER_ID 가 없으면 등록 불가능
	 * 
	 * @param SENDER_ID
	 *            - GCM SENDER_ID
	 * @return - 등록 후 받은 Registration ID
	 */
	public String registration(String... SENDER_ID) {
		// Returns "" when Play Services is unavailable or registration throws, and the stored ID
		// is left unchanged then.
		String msg = "";

		// Check device for Play Services APK. If check succeeds,
		// proceed with GCM registration.
		String errMsg = checkPlayServices();
		if (errMsg == null) {
			GoogleCloudMessaging gcm = GoogleCloudMessaging
					.getInstance(context);
			try {
				// register() is a blocking network call, so this must not run on the main thread.
				msg = gcm.register(SENDER_ID);
				// Only reached when register() returns without throwing.
				storeRegistrationId(msg);
			} catch (IOException e) {
				Log.d(e.getMessage());
			}
		} else {
			Log.d("No valid Google Play Services APK found.");
		}

		return msg;
	}

	private String checkPlayServices() {
		
		// Check device for Google Play services.
		String ret = null;
		int resultCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(context);
		// Null means Play Services is usable, otherwise a message describing why it is not.
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				ret = GooglePlayServicesUtil.getErrorString(resultCode);
			} else {
				ret = "This device is not supported.";
			}
		}
		return ret;
	}

	public String getRegistrationId() {
		
		final SharedPreferences prefs = getGCMPreferences();
		String registrationId = prefs.getString(PROPERTY_REG_ID, "");
		// An empty value means no ID has been stored yet.
		if (registrationId.isEmpty()) {
			Log.i("tag", "Registration not found.");
			return "";
		}
		return registrationId;
	}

	/**
	 * Stores the registration ID in the application's
	 * {@code SharedPreferences}.
	 * 
	 * @param regId
	 *            registration ID
	 */
	private void storeRegistrationId(String regId) {
		
		final SharedPreferences prefs = getGCMPreferences();
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PROPERTY_REG_ID, regId);
		// commit() writes synchronously, and its success result is not checked.
		editor.commit();
	}

	/**
	 * @return Application's {@code SharedPreferences}.
	 */
	private SharedPreferences getGCMPreferences() {
		// The registration ID is persisted in shared preferences.
		return context.getSharedPreferences(GcmHelper.class.getSimpleName(),
				Context.MODE_PRIVATE);
	}
}
