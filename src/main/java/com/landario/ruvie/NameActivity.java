/*
 * Lets the user edit the list of names passed in under the "name" extra and hands the list back as
 * the activity result. onCreate builds one numbered, editable row per name inside a scroll view.
 * Choosing Save collects each row's text in order, sets the result and finishes. Without the extra
 * no rows are built, and Save returns an empty list.
 */
package com.landario.ruvie;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.landario.app.CMAppCompatActivity;

import java.util.ArrayList;

public class NameActivity extends CMAppCompatActivity {

	private Context			context;
	private LinearLayout	layout;
	private String[]		items	= null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		context = getSupportActionBar().getThemedContext();

		setTitle(R.string.edit_name);

		Bundle bundle = getIntent().getExtras();

		if (bundle != null) {
			items = bundle.getStringArray("name");
		}

		layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setDividerDrawable(getResources().getDrawable(R.drawable.divider));
		layout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);

		ScrollView scrollView = new ScrollView(context);
		scrollView.addView(layout);

		setContentView(scrollView);

		if (items == null) return;

		for (int i = 0; i < items.length; ++i) {
			layout.addView(createRow(i));
		}
	}

	private View createRow(final int position) {

		String text = items[position];

		ListItem view = new ListItem(context);

		// The label shows the 1-based position, and the edit field holds the current name.
		view.setText(Integer.toString(position + 1));

		view.setEditText(text);

		return view;
	}

	private void returnResult() {

		ArrayList<String> ret = new ArrayList<String>();

		// Reads the children in order, so the returned list keeps the positions it was given;
		// createRow is the only code that adds views here, so every child is a ListItem.
		for (int i = 0; i < layout.getChildCount(); ++i) {
			ListItem child = (ListItem) layout.getChildAt(i);
			String text = child.getEditText();
			ret.add(text);
		}

		setResult(RESULT_OK, new Intent().putExtra("name", ret));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Item id 0 is the Save action that onOptionsItemSelected handles.
		menu.add(0, 0, 0, R.string.save).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean ret = false;

		switch (item.getItemId()) {

		case 0:
			// The result is set before finish so that the calling activity receives it.
			returnResult();
			finish();
			ret = true;
			break;

		default:
			ret = super.onOptionsItemSelected(item);
			break;
		}

		return ret;
	}
}
