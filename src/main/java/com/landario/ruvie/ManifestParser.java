/*
 * Turns a JSON manifest string into what a menu screen needs: a logo string, a cap server address,
 * SIP, STUN/TURN, audio, video and XMPP settings in an EyeballConfig, and a list of MenuItem2
 * rows. The constructor parses the string once into config and keeps the device values (server,
 * dong, unit, ip, deviceIp, mac, pin) that later fill URL templates. Each getter reads its own
 * part of config independently, so they can be called in any order. When parsing failed, config
 * stays null and every getter except getCover returns null. JSON errors are logged and become
 * null, empty or fixed values rather than being thrown.
 */
package com.landario.ruvie;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.landario.common.Log;

import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ManifestParser {
	
	private Context context;
	
	private String localServer;
	private String dong;
	private String unit;
	private String ip;
	private String deviceIp;
	private String mac;
	private String pin;
	private String spare;
	
	/**
	 * Stays null if the text is not a valid JSON object; every getter that reads the manifest
	 * tests it first.
	 */
	private JSONObject config = null;
	
	public ManifestParser(Context context, String config, String localServer, String dong, String unit,
			String ip, String deviceIp, String mac, String pin) {
		this.context = context;
		this.localServer = localServer;
		this.dong = dong;
		this.unit = unit;
		this.ip = ip;
		this.deviceIp = deviceIp;
		this.mac = mac;
		this.pin = pin;
		
		// The manifest may arrive with quotes escaped as "&quot;", which must be turned back into
		// '"' before JSON parsing.
		config = config.replaceAll("&quot;", "\"");
		try {
			// A parse failure is only logged, so a malformed manifest does not abort construction
			// and callers see it later as null results.
			this.config = new JSONObject(config);
		} catch (JSONException e) {
			Log.e(e);
		}
		
	}

	/**
	 * Returns the top-level "logo" string, or null when config is absent or the key is missing.
	 */
	public String getLogo() {
		if (config == null) {
			return null;
		}
		
		String logo = null;
		try {
			logo = config.getString("logo");
		} catch (JSONException e) {
			Log.e(e);
		}
		
		return logo;
	}
	
	/**
	 * Comes from a bundled drawable resource, not from the manifest, so it does not depend on
	 * config at all.
	 */
	public Drawable getCover() {
		return context.getResources().getDrawable(R.drawable.img_cover);
	}
	
	/**
	 * Reads cap.server; a missing cap object or server key leaves cap null, and the method returns
	 * null.
	 */
	public String getCap() {
		if (config == null) {
			return null;
		}
		
		String cap = null;
		try {
			JSONObject c = config.getJSONObject("cap");
			cap = c.getString("server");
		} catch (JSONException e) {
			Log.e(e);
		}
        if (null != cap) {
	        cap = cap.trim();
	        // After trimming, the keyword "localserver" stands for the local server given to the
	        // constructor, so " localserver " becomes that value.
	        if ("localserver".equals(cap)) {
	            cap = localServer;
	        }
	        // A value that trims to nothing, such as "   ", is reported as null rather than as an
	        // empty string.
	        if (cap.length() > 0) {
	            return cap;
	        }
        }
        
		return null;
	}
	
	/**
	 * Returns null when config or the "eyeball" object is absent, or when sipDomain ends up empty.
	 */
	public EyeballConfig getEyeball() {
		if (config == null) {
			return null;
		}
		
		JSONObject eyeball = null;
		// Empty-string defaults mean any key the manifest leaves out reaches EyeballConfig as an
		// empty string.
		String sipDomain = "";
		String sipProxy = "";
		String stunUdp = "";
		String stunUdpPort = "";
		String stunTcp = "";
		String stunTcpPort = "";
		String turnUdp = "";
		String turnUdpPort = "";
		String turnTcp = "";
		String turnTcpPort = "";
		String audioCodec = "";
		String enableAEC = "";
		String enableAGC = "";
		String enableDenoise = "";
		String enableVideo = "";
		String videoResolution = "";
		String xmppDomain = "";
		String xmppServer = "";
		String xmppPort = "";
		String xmppTransportMode = "";
		try {
			eyeball = config.getJSONObject("eyeball");
		} catch (JSONException e) {
			return null;
		}
		// All reads share one try block: if one getString throws, the keys after it keep their
		// empty defaults while those before it keep the values already read.
		try {
			if(eyeball.has("sipDomain"))
			{
				sipDomain = eyeball.getString("sipDomain");
			}
			if(eyeball.has("sipProxy"))
			{
				sipProxy = eyeball.getString("sipProxy");
			}
			// proxy port and transport mode are read, but fixed values are used below
			if(eyeball.has("sipProxyPort"))
			{
				eyeball.getString("sipProxyPort");
			}
			if(eyeball.has("sipTransportMode"))
			{
				eyeball.getString("sipTransportMode");
			}
			if(eyeball.has("stunUdp"))
			{
				stunUdp = eyeball.getString("stunUdp");
			}
			if(eyeball.has("stunUdpPort"))
			{
				stunUdpPort = eyeball.getString("stunUdpPort");
			}
			if(eyeball.has("stunTcp"))
			{
				stunTcp = eyeball.getString("stunTcp");
			}
			if(eyeball.has("stunTcpPort"))
			{
				stunTcpPort = eyeball.getString("stunTcpPort");
			}
			if(eyeball.has("turnUdp"))
			{
				turnUdp = eyeball.getString("turnUdp");
			}
			if(eyeball.has("turnUdpPort"))
			{
				turnUdpPort = eyeball.getString("turnUdpPort");
			}
			if(eyeball.has("turnTcp"))
			{
				turnTcp = eyeball.getString("turnTcp");
			}
			if(eyeball.has("turnTcpPort"))
			{
				turnTcpPort = eyeball.getString("turnTcpPort");
			}
			if(eyeball.has("audioCodec"))
			{
				audioCodec = eyeball.getString("audioCodec");
			}
			if(eyeball.has("enableAEC"))
			{
				enableAEC = eyeball.getString("enableAEC");
			}
			if(eyeball.has("enableAGC"))
			{
				enableAGC = eyeball.getString("enableAGC");
			}
			if(eyeball.has("enableDenoise"))
			{
				enableDenoise = eyeball.getString("enableDenoise");
			}
			if(eyeball.has("enableVideo"))
			{
				enableVideo = eyeball.getString("enableVideo");
			}
			if(eyeball.has("videoResolution"))
			{
				videoResolution = eyeball.getString("videoResolution");
			}
			if(eyeball.has("xmppDomain"))
			{
				xmppDomain = eyeball.getString("xmppDomain");
			}
			if(eyeball.has("xmppServer"))
			{
				xmppServer = eyeball.getString("xmppServer");
			}
			if(eyeball.has("xmppPort"))
			{
				xmppPort = eyeball.getString("xmppPort");
			}
			if(eyeball.has("xmppTransportmode"))
			{
				xmppTransportMode = eyeball.getString("xmppTransportmode");
			}
			
		} catch (JSONException e) {
			Log.e(e);
		}
		if (null != sipDomain) {
			if (sipDomain.length() > 0) {
				// The fixed values passed are port "5060" and transport "UDP", filling sipPort and
				// transportProtocol.
				return new EyeballConfig(sipDomain, sipProxy, "5060", "UDP", stunUdp
						, stunUdpPort, stunTcp, stunTcpPort, turnUdp, turnUdpPort, turnTcp, turnTcpPort, audioCodec
						, enableAEC, enableAGC, enableDenoise, enableVideo, videoResolution, xmppDomain, xmppServer
					    , xmppPort, xmppTransportMode);
			}
		}
		return null;
	}
	
	/**
	 * Returns null only when config is null; a missing or malformed "menu" array gives an empty
	 * list instead.
	 */
	public ArrayList<MenuItem2> getMenu() {
		if (config == null) {
			return null;
		}
		
		ArrayList<MenuItem2> menu = new ArrayList<MenuItem2>();
		
		JSONArray items = null;
		try {
			items = config.getJSONArray("menu");
		} catch (JSONException e) {
			Log.e(e);
		}
		if (items != null) {
			for (int i=0;i<items.length();i++) {
				JSONObject item = null;
				try {
					item = items.getJSONObject(i);
				} catch (JSONException e) {
					Log.e(e);
				}
				// Entries that are not JSON objects are logged and skipped, so the list can be
				// shorter than the array but keeps its order.
				if (item != null) {
					String id = parseId(item);
					String url = buildUrl(item, localServer, dong, unit, ip, deviceIp, mac, pin, spare);
					String icon = parseIcon(item);
					String title = parseTitle(item); 
					MenuItem2 mi = new MenuItem2(id, icon, title, url);
					
					menu.add(mi);
				}
			}
		}
		
		return menu;
	}

	/**
	 * A missing id becomes an empty string, whereas parseIcon returns null for a missing icon.
	 */
	private String parseId(JSONObject item) {
		String id = "";
		try {
			id = item.getString("id");
		} catch (JSONException e) {
			Log.e(e);
		}
		
		return id;
	}
	
	/**
	 * Reads the item's "url" and fills each "%@" that follows a known prefix; a missing url
	 * becomes an empty string.
	 */
	private String buildUrl(JSONObject item, String localServer, String dong, String unit
			, String ip, String deviceIp, String mac, String pin, String spare) {
		String url = "";
		try {
			url = item.getString("url");
		} catch (JSONException e) {
			Log.e(e);
		}
		// Each step replaces every occurrence of its token. A token ending in another one
		// ("wpip=%@" ends in "ip=%@") is filled by whichever step runs first, so reordering the
		// steps changes the output; the ip step leaves "deip=%@" to the deviceIp step.
		if (!url.contains("%@")) {
			return url;
		}
		if (url.contains("http://%@")) { // change from string template to real url
			String url_format = "http://%@";
			int index = url_format.indexOf('%');
			url_format = url_format.substring(0, index);
			url = url.replace("http://%@", url_format + localServer);
		}
		if (url.contains("https://%@")) { // change from string template to real url
			String url_format = "https://%@";
			int index = url_format.indexOf('%');
			url_format = url_format.substring(0, index);
			url = url.replace("https://%@", url_format + localServer);
		}
		if (url.contains("dong=%@")) { // insert dong
			String url_format = "dong=%@";
			int indexDong = url_format.indexOf('%');
			url_format = url_format.substring(0, indexDong);
			url = url.replace("dong=%@", url_format + dong);
		}
		if (url.contains("ho=%@")) { // insert unit
			String url_format = "ho=%@";
			int indexHo = url_format.indexOf('%');
			url_format = url_format.substring(0, indexHo);
			url = url.replace("ho=%@", url_format + unit);
		}
		if (url.contains("lang=%@")) { // set language
			// Uses the device locale's language code, such as "en", as it stands when getMenu
			// runs.
			String lang = context.getResources().getConfiguration().locale.getLanguage();
			String url_format = "lang=%@";
			int indexLang = url_format.indexOf('%');
			url_format = url_format.substring(0, indexLang);
			url = url.replace("lang=%@", url_format + lang);
		}
		if (url.contains("ip=%@")) { // insert ip
			String url_format = "ip=%@";
			int indexIp = url_format.indexOf('%');
			url_format = url_format.substring(0, indexIp);
			// The lookbehind (?<!de) leaves "deip=%@" untouched, and quoteReplacement stops a "$"
			// or "\" in ip from being read as a group reference. Example: "a?ip=%@&deip=%@"
			// becomes "a?ip=" + ip + "&deip=%@".
			url = url.replaceAll("(?<!de)ip=%@", Matcher.quoteReplacement(url_format + ip));
		}
		if (url.contains("mac=%@")) { // insert macaddress
			String url_format = "mac=%@";
			int indexMac = url_format.indexOf('%');
			url_format = url_format.substring(0, indexMac);
			try {
				// Locale.ENGLISH keeps the uppercasing independent of the device language, so
				// "ab:cd" becomes "AB:CD" on every locale.
				url = url.replace("mac=%@", url_format + mac.toUpperCase(Locale.ENGLISH));
			} catch (Exception e) {
				
			}
		}
		if (url.contains("wpip=%@")) { // insert ip
			String url_format = "wpip=%@";
			int indexIp = url_format.indexOf('%');
			url_format = url_format.substring(0, indexIp);
			url = url.replace("wpip=%@", url_format + ip);
		}
		if (url.contains("deip=%@")) { // insert deviceIp
			String url_format = "deip=%@";
			int indexIp = url_format.indexOf('%');
			url_format = url_format.substring(0, indexIp);
			url = url.replace("deip=%@", url_format + deviceIp);
		}
		// As in the other concatenation steps, a null pin is inserted as the text "null".
		if (url.contains("pin=%@")) { // insert pin
			String url_format = "pin=%@";
			int indexPin = url_format.indexOf('%');
			url_format = url_format.substring(0, indexPin);
			url = url.replace("pin=%@", url_format + pin);
		}

		return url;
	}
	
	private String parseIcon(JSONObject item) {
		String icon = null;
		try {
			icon = item.getString("icon");
		} catch (JSONException e) {
			Log.e(e);
		}
		
		return icon;
	}
	
	/**
	 * Picks the title whose locale equals the device language, falls back to the "en" entry, and
	 * gives an empty string when neither exists or "title" is missing.
	 */
	private String parseTitle(JSONObject item) {
		String title_en = "";
		String title = "";
		JSONArray items = null;
		try {
			items = item.getJSONArray("title");
		} catch (JSONException e) {
			Log.e(e);
		}
		
		if (items != null) {
			String lang = context.getResources().getConfiguration().locale.getLanguage();
			
			for (int i=0;i<items.length();i++) {
				JSONObject titleitem = null;
				try {
					titleitem = items.getJSONObject(i);
				} catch (JSONException e) {
					Log.e(e);
				}
				if (titleitem != null) {
					try {
						String locale = titleitem.getString("locale");
						String text = titleitem.getString("text");
						// Later entries with the same locale overwrite earlier ones. Example: with
						// language "fr" and entries en "Menu" and fr "Carte", the result is
						// "Carte"; with "de" it is "Menu".
						if (lang.equals(locale)) {
							title = text;
						} else if ("en".equals(locale)) {
							title_en = text; 
						}
					} catch (JSONException e) {
						Log.e(e);
					}
				}
			}
		}
		
		// A matching title that is itself empty also falls back to the English text.
		return (!"".equals(title))?title:title_en;
	}
	
	class MenuItem2 {
		public String id;
		public String icon;
		public String title;
		public String url;
		
		public MenuItem2(String id, String icon, String title, String url) {
			this.id = id;
			this.icon = icon;
			this.title = title;
			this.url = url;
		}
	}
	
	/**
	 * Holds getEyeball's result with every value kept as the manifest string, so ports and flags
	 * are not parsed into numbers or booleans here.
	 */
	class EyeballConfig {
		public String sipDomain;
		public String sipProxy;
		public String sipPort;
		public String transportProtocol;
		public String stunUdp;
		public String stunUdpPort;
		public String stunTcp;
		public String stunTcpPort;
		public String turnUdp;
		public String turnUdpPort;
		public String turnTcp;
		public String turnTcpPort;
		public String audioCodec;
		public String enableAec;
		public String enableAgc;
		public String enableDenoise;
		public String enableVideo;
		public String videoResolution;
		String xmppDomain;
		String xmppServer;
		String xmppPort;
		String xmppTransportMode;
		
		public EyeballConfig(String sipDomain, String sipProxy, String sipPort, String transportProtocol
				, String stunUdp, String stunUdpPort, String stunTcp, String stunTcpPort, String turnUdp
				, String turnUdpPort, String turnTcp, String turnTcpPort, String audioCodec, String enableAec
				, String enableAgc, String enableDenoise, String enableVideo, String videoResolution
				, String xmppDomain, String xmppServer, String xmppPort, String xmppTransportMode) {
			this.sipDomain = sipDomain;
			this.sipProxy = sipProxy;
			this.sipPort = sipPort;
			this.transportProtocol = transportProtocol;
			this.stunUdp = stunUdp;
			this.stunUdpPort = stunUdpPort;
			this.stunTcp = stunTcp;
			this.stunTcpPort = stunTcpPort;
			this.turnUdp = turnUdp;
			this.turnUdpPort = turnUdpPort;
			this.turnTcp = turnTcp;
			this.turnTcpPort = turnTcpPort;
			this.audioCodec = audioCodec;
			this.enableAec = enableAec;
			this.enableAgc = enableAgc;
			this.enableDenoise = enableDenoise;
			this.enableVideo = enableVideo;
			this.videoResolution = videoResolution;
			this.xmppDomain = xmppDomain;
			this.xmppServer = xmppServer;
			this.xmppPort = xmppPort;
			this.xmppTransportMode = xmppTransportMode;
		}
	}
}
