/*
 * One menu entry holding its id, icon, title and the url it opens.
 */
package com.landario.ruvie;

import android.graphics.drawable.Drawable;

public class EntryMenuV3 {
	public String id;
	public Drawable icon;
	public String title;
	public String url;
	
	public EntryMenuV3(String id, Drawable icon, String title, String url) {
		this.id = id;
		this.icon = icon;
		this.title = title;
		this.url = url;
	}
}
