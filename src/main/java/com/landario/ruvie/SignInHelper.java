/*
 * Client for the sign-in server: it posts form fields through CmxHttpURLConnection to check push
 * registration, fetch a manifest, sign in by pin and probe a local device. It also turns the
 * stored sign-in string, an &-joined list of key=value pairs, back into an EntrySignInResult.
 * Building that result has a side effect: its constructor copies the site code into
 * Constant.siteCode, which the settings and sign-in screens later read.
 */
package com.landario.ruvie;

import android.content.Context;
import android.net.Uri;
import android.util.Pair;

import com.landario.common.Constant;
import com.landario.common.Log;
import com.landario.common.Utils;
import com.landario.custom.CmxHttpURLConnection;
import com.landario.push.FcmService;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SignInHelper {
	/**
	 * Inner non-static class, so instances are made through a SignInHelper instance, as
	 * parseSigninResult does.
	 */
	public class EntrySignInResult {
		public String pin;
		public String ds;
		public String hs;
		public String ls;
		public String code;
		public String mac;
		public String user;
		public String dong;
		public String ho;
		public String password;
		public String service;
		public String ssl;
		
		public EntrySignInResult(String pin, String ds, String hs,
				String ls, String code, String mac, String user, String password,
				String dong, String ho, String service, String ssl) {
			this.pin = pin;
			this.ds = ds;
			this.hs = hs;
			this.ls = ls;
			this.code = code;
			this.mac = mac;
			this.user = user;
			this.password = password;
			this.dong = dong;
			this.ho = ho;
			this.service = service;
			this.ssl = ssl;
			
			// Every construction overwrites the global site code, with an empty string when the
			// parsed input has no code.
			Constant.siteCode = code;
		}
	}
	
	// * Checks the push_id with the server
	
	public int checkPushId(Context context, EntrySignInResult data) throws IOException {
		HashMap<String, String> postDataParams = new HashMap<>();
		postDataParams.put("push_id", FcmService.getPushToken(context));
		postDataParams.put("device_id", new Pref(context).getDeviceId());
		postDataParams.put("os_type", "1");
		postDataParams.put("m_id", data.user);
		postDataParams.put("site_code",data.code);
		postDataParams.put("m_dong", data.dong);
		postDataParams.put("m_ho", data.ho);
		postDataParams.put("lang", context.getResources().getConfiguration().locale.getLanguage());
		postDataParams.put("mac", data.mac);

		final String URL = "http://sw1.service.example/app/push/check_pushid.php";
		Log.i("url=" + URL);
		
		CmxHttpURLConnection urlConnection = new CmxHttpURLConnection();
		return urlConnection.checkPush(URL, postDataParams);
	}
	
	// * Fetches the manifest for a code
	
	public String getManifest(String code) {
		HashMap<String, String> postDataParams = new HashMap<>();
		postDataParams.put("code", code);

		String url = "http://sw1.service.example/app/login/manifest.php";
		Log.i("url=" + url);
		
		try {
			CmxHttpURLConnection urlConnection = new CmxHttpURLConnection();
			// Returns null on IOException, so callers must handle a null manifest.
			return urlConnection.performPostCall(url, postDataParams);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return null;
	}

	// * Signs in by pin
	
	public String getSigninResult(String pin, String ho, String password) throws IOException {
		// Left-pads the unit number to four characters: "12" becomes "0012", while "12345" is sent
		// unchanged.
		while (ho.length() < 4) {
			ho = "0" + ho;
		}

		HashMap<String, String> postDataParams = new HashMap<>();
		postDataParams.put("pin", pin);
		postDataParams.put("password", password);
		postDataParams.put("ho", ho);

		final String URL = "http://sw1.service.example/app/login/pin.php";

		CmxHttpURLConnection urlConnection = new CmxHttpURLConnection();
		return urlConnection.performPostCall(URL, postDataParams);
	}
	
	public EntrySignInResult parseSigninResult(String param) {
		// Rejects null and one-character input, which matches the sign-in screens storing a reply
		// only when it is longer than one character.
		if (param == null || param.length() <= 1) {
			return null;
		}

		final boolean hasDelim = param.contains("&amp;") || param.contains("&");
		if (!hasDelim) {
			return null;
		}

		Map<String, String> map = new HashMap<>();
		String delim = "&";
		// If "&amp;" appears anywhere, the whole string is split on it, and plain "&" separators
		// then stay inside values. Example: "user=a&code=b" splits on "&" into two pairs.
		if (param.contains("&amp;")) {
			delim = "&amp;";
		}
		
		// Neither delimiter has regex metacharacters, so split matches it literally. Entries that
		// splitPair rejects are skipped, and a later duplicate key replaces an earlier one, so
		// server fields override the pin, password or ho written before them.
		String[] arr = param.split(delim);
		for (String item : arr) {
			Pair<String, String> pair = Utils.splitPair(item);
			if (pair != null) {
				map.put(pair.first, pair.second);
			}
		}
		
		String pin, device, home, ls, code, mac, user, password, dong, ho, service, ssl;
		// Only pin, user, password and ho are URL-decoded, matching what the sign-in screens
		// encode. Missing keys become "", except ssl, which defaults to "N"; the keys device, home
		// and supports fill ds, hs and service.
		pin = map.get("pin") != null ? Uri.decode(map.get("pin")) : "";
		device = map.get("device") != null ? map.get("device") : "";
		home = map.get("home") != null ? map.get("home") : "";
		ls = map.get("ls") != null ? map.get("ls") : "";
		code = map.get("code") != null ? map.get("code") : "";
		mac = map.get("mac") != null ? map.get("mac") : "";
		user = map.get("user") != null ? Uri.decode(map.get("user")) : "";
		password = map.get("password") != null ? Uri.decode(map.get("password")) : "";
		dong = map.get("dong") != null ? map.get("dong") : "";
		ho = map.get("ho") != null ? Uri.decode(map.get("ho")) : "";
		service = map.get("supports") != null ? map.get("supports") : "";
		ssl = map.get("ssl") != null ? map.get("ssl") : "N";
		
		return new EntrySignInResult(pin, device, home, ls, code, mac, user, password, dong, ho, service, ssl);
	}

	public boolean wslCheckEnc(String ip) {
		boolean ret = false;
		HashMap<String, String> postDataParams = new HashMap<>();
		String url = String.format("http://%s/wsl/checkenc", ip);
		Log.d("url=" + url);
		try {
			String value = new CmxHttpURLConnection().performPostCall(url, postDataParams);
			JSONObject root = new JSONObject(value);
			if (root.has("result")) {
				final String result = root.getString("result");
				Log.d("result=" + result);
				// Only a "200" result returns true; "404", any other value, a missing result key
				// or any caught exception leaves false.
				if (result.equals("200")) {
					ret = true;
				} else if (result.equals("404")) {
					ret = false;
				}
			}
		} catch (JSONException | IOException | NullPointerException e) {
			Log.e(e);
		}
		return ret;
	}
}
