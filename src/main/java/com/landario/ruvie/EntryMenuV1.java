/*
 * Menu entry pairing a string key with icon and text resource ids.
 */
package com.landario.ruvie;

public class EntryMenuV1 {
	public String key;
	public int iconRes;
	public int textRes;
	
	public EntryMenuV1(String key, int iconRes, int textRes) {
		this.key = key;
		this.iconRes = iconRes;
		this.textRes = textRes;
	}
}
