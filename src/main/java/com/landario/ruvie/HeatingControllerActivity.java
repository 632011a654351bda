/*
 * Shows the heating controllers counted under the "boiler" device key as a list, with a header, a
 * power switch and a temperature row for each controller plus one shared away mode switch, and
 * lets the user change them. onCreate reads the count and names, builds the rows with spinners,
 * then getProc fetches each controller in turn into mItems, whose index i holds controller number
 * i+1, and fills its rows as each entry arrives. A change sends a request through DsRemoteService,
 * polls every two seconds until the controller reports the new value, swaps the fresh entry into
 * mItems and redraws that row. The inherited isRunning flag marks a background task, and refresh
 * and rename are ignored while it is set.
 */
package com.landario.ruvie;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.landario.ds.service.DsRemoteService;
import com.landario.ds.service.EntryHeatingController;

import java.util.ArrayList;

public class HeatingControllerActivity extends DeviceActivity {
	/**
	 * Cached controller states in row order; an entry can be null when a fetch returned nothing,
	 * and its row then shows the fail text.
	 */
	private ArrayList<EntryHeatingController> mItems = new ArrayList<EntryHeatingController>();
	/**
	 * Display names, one per controller, filled by initName from stored names or defaults.
	 */
	private String[] mNames;
	/**
	 * Number of controllers, read from Pref in onCreate; zero leaves only the away row and footer,
	 * and nothing is fetched.
	 */
	private int mCount = 0;

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	protected void getProc() {
		// A new list is started so that the position of each added entry equals its loop index,
		// which the row tags rely on.
		mItems = new ArrayList<EntryHeatingController>();
		new AsyncTask<Void, Integer, Void>() {
			@Override
			protected void onPreExecute() {
			}

			@Override
			protected Void doInBackground(Void... params) {
				Log.d("mCount=" + mCount);
				isRunning = true;
				for (int i=0; i<mCount; i++) {
					// A 200 ms pause between requests, so three controllers take at least 400 ms
					// of pauses.
					if (i>0)
						SystemClock.sleep(200);
					// Every task sets and clears the shared isRunning, so the loops stop only when
					// the screen is destroyed.
					if (isDestroyed())
						break;
					// Controller numbers start at 1, so loop index 0 fetches controller 1; a null
					// result is still added so later positions stay aligned.
					mItems.add(DsRemoteService.getInstence().getHeatingController(i+1));
					publishProgress(i);
				}
				return null;
			}
			
			@Override
			protected void onProgressUpdate(Integer... values) {
				// Runs on the UI thread; the away row is redrawn on every step but always from the
				// first entry.
				int i = values[0];
				setAwayRow(i);
				setPowerRow(i);
				setTempRow(i);
			}

			@Override
			protected void onPostExecute(Void result) {
				isRunning = false;
			}
		}.execute();
	}

	private void initName() {
		mNames = new String[mCount];
		Pref pref = new Pref(context);
		String[] names = pref.getDeviceName("boiler");
		for (int i=0; i<mNames.length; i++) {
			// Default name, the controller label followed by the number, e.g. " 3" for i=2.
			String name = getString(R.string.heatting_controller) + " " + Integer.toString(i+1);
			try {
				// If fewer names are stored than controllers, names[i] throws and is caught, so
				// with two stored names and mCount 3 the third row keeps its default name.
				if (names != null)
					name = names[i];
			} catch (Exception e) {
				e.printStackTrace();
			}
			mNames[i] = name;
		}
	}

	private void initRows() {
		// Rebuilding from scratch puts every row back into its spinner state until a set*Row call
		// fills it.
		layout.removeAllViews();

		new ListItem(context);
		// The away mode row is looked up later by this tag
		ListItem away = new ListItem(context);
		away.setText(R.string.away_mode);
		away.setTag(99);
		away.showProgress(true);
		layout.addView(away);

		for (int i=0; i<mCount; i++) {
			LinearLayout ll = new LinearLayout(context);
			ll.setDividerDrawable(getResources().getDrawable(R.drawable.divider));
			ll.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
			ll.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			ll.setOrientation(LinearLayout.VERTICAL);
			// This integer tag lets setPowerRow and setTempRow find the block; child 0 is the
			// header, child 1 the power row and child 2 the temperature row.
			ll.setTag(i);

			ListItemHeader header = new ListItemHeader(context);
			header.setText(mNames[i]);
			ll.addView(header);

			new ListItem(context);

			ListItem item = new ListItem(context);
			item.setText(R.string.power);
			item.showProgress(true);
			ll.addView(item);

			item = new ListItem(context);
			item.setText(R.string.temperature);
			item.showProgress(true);
			ll.addView(item);

			layout.addView(ll);
		}

		ListItemFooter footer = new ListItemFooter(context);
		layout.addView(footer);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != RESULT_OK)
			return;
		if (data == null)
			return;
		Bundle extras = data.getExtras();
		if (extras == null)
			return;
		ArrayList<String> names = extras.getStringArrayList("name");
		if (names == null)
			return;
		// Only the names change, so the rows are rebuilt from the cached entries without fetching
		// again. Rows of entries not fetched yet keep their progress.
		new Pref(context).setDeviceName("boiler", names);
		initName();
		initRows();
		// setAwayRow reads entry 0, so it is skipped when nothing has been fetched yet.
		if (!mItems.isEmpty())
			setAwayRow(0);
		for(int i=0; i<mItems.size(); i++) {
			setPowerRow(i);
			setTempRow(i);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setTitle(R.string.heatting_controller);

		Pref pref = new Pref(context);
		mCount = pref.getDeviceCount("boiler");
		initName();

		initRows();
		getProc();
	}

	@Override
	@SuppressLint("NewApi")
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.landario_edit_refresh, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_refresh) {
			// Refresh is ignored while any task runs, so a new fetch does not reset mItems while
			// another task is still using it.
			if (isRunning)
				return true;
			initRows();
			getProc();
			return true;
		}
		else if (id == R.id.action_edit) {
			if (isRunning)
				return true;
			Intent intent = new Intent(context, NameActivity.class);
			// The current names go to NameActivity; the edited list comes back as the "name" extra
			// handled in onActivityResult.
			intent.putExtra("name", mNames);
			startActivityForResult(intent, 0);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void setAwaymode(final boolean on) {
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				isRunning = true;
				// Away mode is always sent to and read back from the first controller.
				final int index = 0;
				final int awayMode = on ? EntryHeatingController.AWAY_ON : EntryHeatingController.AWAY_OFF;
				boolean ret = DsRemoteService.getInstence().setHeatingControllerAwayMode(mItems.get(index), awayMode);
				// If the send fails, no polling happens and the row is redrawn from the unchanged
				// entry.
				if (ret) {
					// Poll until the controller reports the requested mode
					for (int i=0; i<5; i++) {
						// Up to five checks two seconds apart, about ten seconds; if the mode
						// never matches, the old entry stays and updateAwayRow shows the old
						// state.
						SystemClock.sleep(2000);
						if (isDestroyed())
							break;
						EntryHeatingController entry = DsRemoteService.getInstence().getHeatingController(index+1);
						if (entry != null && entry.awayMode == awayMode) {
							mItems.remove(index);
							mItems.add(index, entry);
							break;
						}
					}
				}
				return ret;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				isRunning = false;
				updateAwayRow();
			}
		}.execute();
	}
	
	private void setAwayRow(int index) {
		// The row tagged 99 by initRows.
		final ListItem item = (ListItem) layout.findViewWithTag(99);
		item.showProgress(false);
		boolean valid = true;
		// Away mode is taken from the first controller whatever index is passed.
		EntryHeatingController entry = mItems.get(0);
		if (entry == null)
			valid = false;
		if (valid) {
			int awayMode = entry.awayMode;
			Log.i("" + awayMode);
			if ( awayMode == EntryHeatingController.AWAY_ON) {
				item.setSwitch(true);
			}
			else if ( awayMode == EntryHeatingController.AWAY_OFF) {
				item.setSwitch(false);
			}
			else {
				// A value that is neither on nor off is treated like a missing entry: the fail
				// text is shown and no listener is attached.
				valid = false;
			}
		}
		if (valid) {
			item.setOnSwitchCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					item.showProgress(true);
					setAwaymode(isChecked);
				}
			});
		}
		else {
			item.setDetailText(R.string.fail);
		}
	}
	
	private void updateAwayRow() {
		// Unlike setAwayRow, it keeps the existing listener and leaves the row unchanged when the
		// entry is missing or the mode is unknown.
		final ListItem item = (ListItem) layout.findViewWithTag(99);
		item.showProgress(false);
		boolean valid = true;
		EntryHeatingController entry = mItems.get(0);
		if (entry == null)
			valid = false;
		if (valid) {
			int awayMode = entry.awayMode;
			Log.i("" + awayMode);
			if ( awayMode == EntryHeatingController.AWAY_ON) {
				item.updateSwitch(true);
			}
			else if ( awayMode == EntryHeatingController.AWAY_OFF) {
				item.updateSwitch(false);
			}
		}
	}
	
	private void setPower(final int index, final boolean on) {
		Log.d("index=" + index + ", on=" + on);
		LinearLayout ll = (LinearLayout) layout.findViewWithTag(index);
		// Child 1 of the controller block is the power row.
		final ListItem item = (ListItem) ll.getChildAt(1);
		item.showProgress(true);
		new AsyncTask<Integer, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Integer... params) {
				isRunning = true;
				int state = on ? EntryHeatingController.POWER_ON : EntryHeatingController.POWER_OFF;
				Log.d("state=" + state);
				boolean ret = DsRemoteService.getInstence().setHeatingControllerPower(mItems.get(index), state);
				if (ret) {
					// Up to fifteen checks two seconds apart, about thirty seconds; without a
					// match the stale entry is kept and updatePowerRow shows the old reported
					// state.
					for (int i=0; i<15; i++) {
						SystemClock.sleep(2000);
						if (isDestroyed())
							break;
						EntryHeatingController entry = DsRemoteService.getInstence().getHeatingController(index+1);
						if (entry != null && entry.power == state) {
							// Replacing in place keeps list positions aligned with the row tags.
							mItems.remove(index);
							mItems.add(index, entry);
							Log.i("remove/add index=" + index);
							break;
						}
					}
				}
				return ret;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				isRunning = false;
				updatePowerRow(index);
			}
		}.execute();
	}
	
	private void setPowerRow(final int index) {
		LinearLayout ll = (LinearLayout) layout.findViewWithTag(index);
		final ListItem item = (ListItem) ll.getChildAt(1);
		// The spinner is hidden first, so it is cleared even when the entry turns out invalid.
		item.showProgress(false);
		boolean valid = true;
		EntryHeatingController entry = mItems.get(index);
		if (entry == null)
			valid = false;
		if (valid) {
			Log.i("index=" + index + ", power=" + entry.power);
			if (entry.power == EntryHeatingController.POWER_ON) {
				item.setSwitch(true);
			}
			else if (entry.power == EntryHeatingController.POWER_OFF) {
				item.setSwitch(false);
			}
			else {
				valid = false;
			}
		}
		if (valid) {
			item.setOnSwitchCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					item.showProgress(true);
					// Each switch change sends a request at once, and the row keeps its spinner
					// until the polling task ends.
					setPower(index, isChecked);
				}
			});
		}
		else {
			item.setDetailText(R.string.fail);
		}
	}
	
	private void updatePowerRow(int index) {
		LinearLayout ll = (LinearLayout) layout.findViewWithTag(index);
		final ListItem item = (ListItem) ll.getChildAt(1);
		item.showProgress(false);
		boolean valid = true;
		EntryHeatingController entry = mItems.get(index);
		if (entry == null)
			valid = false;
		if (valid) {
			Log.i("index=" + index + ", power=" + entry.power);
			if (entry.power == EntryHeatingController.POWER_ON) {
				item.updateSwitch(true);
			}
			else if (entry.power == EntryHeatingController.POWER_OFF) {
				item.updateSwitch(false);
			}
		}
	}
	
	private void setTemp(final int index, final int newTemp) {
		Log.d("index=" + index + ", newTemp=" + newTemp);
		LinearLayout ll = (LinearLayout) layout.findViewWithTag(index);
		// Child 2 of the controller block is the temperature row.
		final ListItem item = (ListItem) ll.getChildAt(2);
		item.showProgress(true);
		new AsyncTask<Integer, Void, Boolean>() { 
			@Override
			protected Boolean doInBackground(Integer... params) {
				isRunning = true;
				boolean ret = DsRemoteService.getInstence().setHeatingControllerTemp(mItems.get(index), newTemp);
				Log.d("ret=" + ret);
				if (ret) {
					for (int i=0; i<15; i++) {
						SystemClock.sleep(2000);
						if (isDestroyed())
							break;
						EntryHeatingController entry = DsRemoteService.getInstence().getHeatingController(index+1);
						// Success means the controller reports the new requested temperature; the
						// current temperature is not checked.
						if (entry != null && entry.m_boilerRequestedTemperature == newTemp) {
							mItems.remove(index);
							mItems.add(index, entry);
							Log.i("remove/add index=" + index);
							break;
						}
					}
				}
				return ret;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				isRunning = false;
				// setTempRow is called rather than an update method, so the text and the click
				// listener are set again from the new entry.
				setTempRow(index);
			}
		}.execute();
	}

	private void setTempRow(final int index) {
		LinearLayout ll = (LinearLayout) layout.findViewWithTag(index);
		final ListItem item = (ListItem) ll.getChildAt(2);
		item.showProgress(false);
		boolean valid = true;
		EntryHeatingController entry = mItems.get(index);
		if (entry == null)
			valid = false;
		if (valid) {
			valid = false;
			// Both temperatures must be positive; a zero or negative reading shows the fail text.
			if (entry.m_boilerRequestedTemperature > 0 && entry.m_boilerCurrentTemperature > 0) {
				valid = true;
			}
		}
		if (valid) {
			// The placeholders take the requested and current values, so requested 21 and current
			// 19 give the set label, " 21 / ", the current label and " 19".
			String output = getString(R.string.setted) + " %1$s / " + getString(R.string.current) + " %2$s";
			String detail = String.format(output, entry.m_boilerRequestedTemperature, entry.m_boilerCurrentTemperature);
			item.setDetailText(detail);
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showTempDialog(index, EntryHeatingController.MIN, EntryHeatingController.MAX, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							item.showProgress(true);
							// The choice list starts at MIN, so position 0 is MIN and the third
							// entry (which=2) sends MIN+2.
							int newTemp = which + EntryHeatingController.MIN;
							setTemp(index, newTemp);
						}
					});
				}
			});
		}
		else {
			item.setDetailText(R.string.fail);
		}
	}
	
	private void showTempDialog(int index, int min, int max, DialogInterface.OnClickListener l) {
		EntryHeatingController item = mItems.get(index);
		// Preselects the current requested temperature; with a requested value of min+3 the fourth
		// entry is checked.
		int checkedItem = item.m_boilerRequestedTemperature - min;
		// Entries run from min to max inclusive, so position k shows min+k.
		ArrayList<String> list = new ArrayList<String>();
		for (int i=min; i<=max; i++)
			list.add("" + i);
		AlertDialog dialog = new AlertDialog.Builder(context)
		.setTitle(R.string.set_temperature)
		.setSingleChoiceItems(
				list.toArray(new CharSequence[list.size()]),
				checkedItem, l)
				.setNegativeButton(android.R.string.cancel, null)
				.create();
		if (!isFinishing())
			dialog.show();
	}
}
