/*
 * Public-field holder for one list row's text, edit and switch values.
 */
package com.landario.ruvie;

public class ListItemEntry {
	public String text;
	public String detailText;
	public Boolean imageViewShow;
	public String editText;
	public Boolean switchButtonState;
}
