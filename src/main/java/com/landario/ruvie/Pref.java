/*
 * Wraps a CmxSharedPreferences store in typed getters and setters and holds the key names other
 * classes use. Lists are kept as single strings: device names joined by "$" and menu ids joined by
 * "&", each split again on read. The device id and the modum client id are created on first read
 * from a random UUID and saved, so later reads return the same value. Several methods build a
 * fresh CmxSharedPreferences from the stored context instead of using the field, so a Pref needs
 * its Context for its whole life.
 */
package com.landario.ruvie;

import android.content.Context;

import com.landario.custom.CmxSharedPreferences;

import java.util.ArrayList;
import java.util.Locale;
import java.util.UUID;

public class Pref
{
		/**
		 * The string value, not the constant name, is the stored key, so changing a value makes
		 * data saved under the old string unreadable.
		 */
		public static final String KEY_HEADER = "KEY_HEADER";
		public static final String NAME = "name";
		public static final String USER_ID = "user";
		public static final String PASSWORD = "password";
		public static final String SITE_CODE = "code";
		
		public static final String PORTAL = "portal";
		public static final String HOME_SERVER = "home";
		public static final String LOCAL_SERVER = "ls";
		public static final String DEVICE_SERVER = "device";
		public static final String COVER = "cover";
		public static final String ICON = "icon";
		public static final String LOGO = "logo";
		public static final String TEXT = "text";
		public static final String FACEBOOK = "facebook";
		public static final String SECURITY = "security";
		public static final String WALLPAD_MAC = "mac";
		public static final String SIGN_IN = "signin";
		
		public static final String MANIFEST = "manifest";
		public static final String IMPORT = "import";
		
		public static final String STOP_ACTION = "landario.common.intent.action.STOP";
		
		public static final int REQUEST_CODE_SIGN_IN = 0;
		public static final int REQUEST_CODE_MENU = 1;
		
		public static final String SSL = "ssl";
		public static final String SIGN_OUT = "signout";
		
		public static final String SERVICE = "supports";
		public static final String DONG = "dong";
		public static final String HO = "ho";
		public static final String MENU_ID = "id";
		public static final String FREE_PASS = "freepass";
		public static final String EN = "en";
		
		public static final String MENU = "menu";
		public static final String AMR = "ams";
		public static final String CAP = "cap";
		
	public static final String SETTINGS = "settings";
	
	public static final String LOCALE = "locale";
	
	public static final String TITLE = "title";
	
	public static final String PIN = "pin";
	
	public static final String URL = "url";
	
	public static final String CCTV = "cctv";
	
	public static final String EYEBALL = "eyeball";
	

	/**
	 * SettingCountryActvity writes these three keys through a plain SharedPreferences named after
	 * the package, not through this class.
	 */
	public static final String CAP_SERVER = "server";
	public static final String CAP_SERVER_URL = "capserverUrl";
	public static final String CAP_SERVER_COUTRY_CODE = "capserverCode";
	public static final String CAP_SERVER_IS_CHANGED = "capserverIsChanged";
	
	private Context context;
	private CmxSharedPreferences preferences;
	
	public Pref(Context context)
	{
		this.context = context;
		this.preferences = new CmxSharedPreferences(context);
	}
	
	/**
	 * The device id is read first, generating one if absent, and written back after the wipe, so
	 * it survives the reset and a device that had none leaves with a new one.
	 */
	public void clear()
	{
		String deviceID = getDeviceId();
		preferences.clear();
		setDeviceId(deviceID);
	}
	
	public void clearAll()
	{
		preferences.clear();
	}
	
	public String getDeviceId()
	{
		CmxSharedPreferences prefs = new CmxSharedPreferences(context);
		String id = prefs.getString("deviceid", "");
		if (id.length() > 0)
			return id;
		
		// Takes "D" plus the UUID's 32 hex digits and keeps the first 12 characters upper-cased,
		// e.g. "D1a2b3c4d5e6…" becomes "D1A2B3C4D5E6"; saving it makes the length check above
		// return it next time.
		id = ("D"+UUID.randomUUID().toString().replace("-", "")).substring(0, 12).toUpperCase(Locale.US);
		setDeviceId(id);
		
		return id;
	}
	
	/**
	 * Per-device values use the device string plus a suffix, e.g. "tv" is stored as "tvcount" and
	 * "tvname"; a missing count reads as 0.
	 */
	public int getDeviceCount(String device)
	{
		return preferences.getInt(device+"count", 0);
	}
	
	public boolean setDeviceCount(String device, int count)
	{
		return preferences.putInt(device+"count", count);
	}
	
	/**
	 * "a$b" gives {"a","b"}, "a" gives {"a"}, and an empty value gives an empty array;
	 * String.split drops trailing empty pieces, so "a$" yields just {"a"}.
	 */
	public String[] getDeviceName(String device)
	{
		String value = preferences.getString(device+"name", "");
		if (value != null)
		{
			if (value.contains("$"))
				return value.split("\\$");
			else if (value.length()>0)
				return new String[] { value };
		}
		return new String[0];
	}
	
	/**
	 * Writes the raw string to the key getDeviceName splits, so a name containing "$" comes back
	 * as several names.
	 */
	public boolean setName(String device, String name)
	{
		return preferences.putString(device+"name", name);
	}
	
	/**
	 * [a, b, c] is stored as "a$b$c"; an empty list stores "", which reads back as an empty array.
	 */
	public boolean setDeviceName(String device, ArrayList<String> names)
	{
		StringBuilder joined = new StringBuilder();
		for (int i=0; i<names.size(); i++)
		{
			if (i!=0)
				joined.append("$");
			joined.append(names.get(i));
		}
		return preferences.putString(device+"name", joined.toString());
	}
	
	public boolean putString(String key, String value)
	{
		return preferences.putString(key, value);
	}

	public String getString(String key)
	{
		return preferences.getString(key, "");
	}
	public String getManifest()
	{
		CmxSharedPreferences pref = new  CmxSharedPreferences(context);
		return pref.getString(MANIFEST);
	}
	public void setManifest(String manifest)
	{
		CmxSharedPreferences pref = new  CmxSharedPreferences(context);
		pref.putString(MANIFEST, manifest);
	}
	public String getLanguage()
	{
		return context.getResources().getConfiguration().locale.getLanguage();
	}

	public String getSignInResult()
	{
		return preferences.getStringSecured(SIGN_IN, "");
	}
	
	public boolean setSignInResult(String value)
	{
		return preferences.putStringSecured(SIGN_IN, value);
	}
	
	public String getOsType()
	{
		return "1";
	}
	
	/**
	 * Left-pads dong and ho with zeros to at least four characters, e.g. ("12", "305", "dv",
	 * "ab:cd") gives "dv-0012-0305-AB:CD". Longer values stay whole, a null dong or ho prints as
	 * "null", and mac must be non-null because it is upper-cased.
	 */
	public String getTopicId(String dong, String ho, String device, String mac)
	{
		if (dong != null)
		{
			while (dong.length()<4)
				dong="0"+dong;
		}
		if (ho != null)
		{
			while (ho.length()<4)
				ho="0"+ho;
		}
		return String.format("%1$s-%2$s-%3$s-%4$s", device, dong, ho, mac.toUpperCase(Locale.US));
	}

	/**
	 * "1&2&3" gives [1, 2, 3], text without "&" gives one item, and an empty value gives an empty
	 * list.
	 */
	public ArrayList<String> getMenuItems()
	{
		ArrayList<String> values = new ArrayList<String>();
		String itemValues = preferences.getString(MENU, "");
		if (itemValues.contains("&"))
		{
			for (String id : itemValues.split("&"))
				values.add(id);
		}
		else if (itemValues.length()>0)
			values.add(itemValues);
		
		return values;
	}
	/**
	 * The separator is added only once the builder holds text, so leading empty ids add nothing
	 * and are lost on the round trip.
	 */
	public boolean setMenuItems(ArrayList<String> values)
	{
		StringBuilder value = new StringBuilder();
		for (String id : values)
		{
			if (value.length()>0)
				value.append("&");
			value.append(id);
		}
		return preferences.putString(MENU, value.toString());
	}
	
	public int getNumber()
	{
		return new CmxSharedPreferences(context).getInt("number", -1);
	}
	
	public boolean setNumber(int number)
	{
		return new CmxSharedPreferences(context).putInt("number", number);
	}
	
	/**
	 * The CAP, popup and wake flags all read as true until set to false.
	 */
	public boolean isCapEnabled()
	{
		return preferences.getBoolean("cap_enabled", true);
	}
	
	public boolean setCapEnabled(boolean value)
	{
		return preferences.putBoolean("cap_enabled", value);
	}
	
	public String getModumId()
	{
		String modumId = getString("modum_client_id");
		if (modumId.length() > 0)
			return modumId;
		
		String random = UUID.randomUUID().toString();
		String[] split = random.split("-");
		// Uses the first two UUID groups (8 and 4 hex digits), giving "CMXMDM" plus 12 upper-case
		// hex characters, 18 in all.
		modumId = ("CMXMDM" + split[0].toUpperCase(Locale.US) + split[1].toUpperCase(Locale.US));
		putString("modum_client_id", modumId);
		return modumId;
	}
	public boolean setDeviceId(String deviceId)
	{
		CmxSharedPreferences prefs = new CmxSharedPreferences(context);
		return prefs.putString("deviceid", deviceId);
	}
	public Boolean setPopupEnabled(Boolean popupEnabled)
	{
		CmxSharedPreferences prefs = new CmxSharedPreferences(context);
		return prefs.putBoolean("popupEnabled", popupEnabled);
	}
	
	public Boolean setWakeEnabled(Boolean enabled)
	{
		CmxSharedPreferences prefs = new CmxSharedPreferences(context);
		return prefs.putBoolean("wakeupEnabled", enabled);
	}
	
	public boolean isPopupEnabled()
	{
		CmxSharedPreferences prefs = new CmxSharedPreferences(context);
		return prefs.getBoolean("popupEnabled", true);
	}
	
	public boolean isWakeEnabled()
	{
		CmxSharedPreferences prefs = new CmxSharedPreferences(context);
		return prefs.getBoolean("wakeupEnabled", true);
	}
}
