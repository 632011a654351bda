/*
 * Header row that inflates list_item_header into itself and has one label. The label starts
 * INVISIBLE, which keeps its space, and either setText overload fills it and makes it visible.
 */
package com.landario.ruvie;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ListItemHeader extends LinearLayout {

	private TextView label;

	public ListItemHeader(Context context) {
		super(context);
		initViews(context);
	}

	public ListItemHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	private void initViews(Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With this view as the inflate root, the layout's children join this row and inflate
		// returns this row, so findViewById searches this header.
		LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.list_item_header, this);
		label = (TextView) layout.findViewById(R.id.textView1);
		label.setVisibility(View.INVISIBLE);
	}

	public void setText(String text) {
		label.setText(text);
		label.setVisibility(View.VISIBLE);
	}

	public void setText(int resid) {
		label.setText(resid);
		label.setVisibility(View.VISIBLE);
	}
}
