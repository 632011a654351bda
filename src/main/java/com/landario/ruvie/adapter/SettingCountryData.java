package com.landario.ruvie.adapter;

/**
 * One country of the CAP server list: its name, code and server address.
 */
public class SettingCountryData {
	private String name;
	private String code;
	private String ipUrl;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getIpUrl() {
		return ipUrl;
	}

	public void setIpUrl(String ipUrl) {
		this.ipUrl = ipUrl;
	}
}
