/*
 * Shows one row per configured light, fetches each light's state in the background, and lets the
 * user switch, dim or rename the lights. onCreate reads the light count and names, builds rows
 * tagged by index, and then getProc fills mItems one light at a time. setRow draws each row as its
 * entry arrives and picks setBinaryRow or setDimmingRow by the entry's mode. Their click handlers
 * call setBinary or setDimming, which send the command, poll until the light reports the new
 * value, replace that slot in mItems and redraw the row. Row tag i and mItems index i both mean
 * light number i + 1.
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

import com.landario.ds.service.DsRemoteService;
import com.landario.ds.service.EntryLight;

import java.util.ArrayList;

public class LightActivity extends DeviceActivity {

	/**
	 * Entries in light order: index i holds light i + 1 and may be null when a read failed.
	 * getProc rebuilds the list, while setBinary and setDimming replace single slots.
	 */
	private ArrayList<EntryLight>	mItems		= new ArrayList<EntryLight>();
	private String[]				mNames;
	/**
	 * Per-row flag that is true while a setBinary or setDimming task is polling; the poll loop
	 * stops early once it is cleared.
	 */
	private Boolean[]				mIsRunning;
	/**
	 * Number of lights, read from preferences in onCreate; it sizes mNames and mIsRunning and
	 * bounds every row loop.
	 */
	private int						mCount		= 0;

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	protected void getProc() {

		// A fresh list, so that the background loop's add calls line up with index i from zero.
		mItems = new ArrayList<EntryLight>();

		new AsyncTask<Void, Integer, Void>() {

			@Override
			protected Void doInBackground(Void... params) {

				isRunning = true;

				for (int i = 0; i < mCount; ++i) {

					// Waits 200 ms between requests but not before the first, so reading 3 lights
					// waits 400 ms in total.
					if (i > 0) SystemClock.sleep(200);

					// isRunning is shared with the enclosing activity, and clearing it elsewhere
					// ends the loop before the next light.
					if (!isRunning) break;

					EntryLight item = DsRemoteService.getInstence().getLight(i + 1);

					// A light that does not answer gives null, which setRow shows as failed.
					if (item != null && item.mode == EntryLight.BINARY) {
						Log.d("binaryPower=" + item.binaryPower);
					}

					mItems.add(item);

					// Hands the index to onProgressUpdate on the UI thread, so each row is drawn
					// only after its entry is in mItems.
					publishProgress(i);
				}

				return null;
			};

			@Override
			protected void onPostExecute(Void result) {

				isRunning = false;
				super.onPostExecute(result);
			};

			@Override
			protected void onPreExecute() {

				// initRows tagged each row with its index, so tag i finds the row of light i + 1.
				for (int i = 0; i < mCount; ++i) {
					ListItem row = (ListItem) layout.findViewWithTag(i);
					row.showProgress(true);
				}
				super.onPreExecute();
			};

			@Override
			protected void onProgressUpdate(Integer... values) {

				setRow(values[0]);

				super.onProgressUpdate(values);
			};
		}.execute();
	}

	private void initName() {

		// Every slot gets a name: the saved one where present, otherwise the localized light label
		// plus its number, so the third light falls back to the label followed by 3.
		mNames = new String[mCount];

		String[] names = new Pref(context).getDeviceName("light");

		for (int i = 0; i < mNames.length; ++i) {

			String s = getString(R.string.light) + " " + Integer.toString(i + 1);

			if (names != null) {
				// A saved list shorter than mCount throws on names[i]; the exception is caught and
				// the default name is kept.
				try {
					s = names[i];
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			mNames[i] = s;
		}
	}

	private void initRows() {

		// Clears the old rows first, because onActivityResult rebuilds the list in place.
		layout.removeAllViews();

		// Elements start out null; each task sets its own slot before it reads it.
		mIsRunning = new Boolean[mCount];

		ListItemHeader header = new ListItemHeader(context);
		layout.addView(header);

		for (int i = 0; i < mCount; ++i) {
			ListItem row = new ListItem(context);
			row.setText(mNames[i]);
			row.showProgress(true);
			// The tag is the lookup key that every other method uses with findViewWithTag.
			row.setTag(i);
			layout.addView(row);
		}

		ListItemFooter footer = new ListItemFooter(context);
		layout.addView(footer);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (resultCode == RESULT_OK && data != null) {

			Bundle bundle = data.getExtras();

			if (bundle != null) {

				ArrayList<String> names = bundle.getStringArrayList("name");

				if (names != null) {
					
					// Stores the edited names, then rebuilds the names and rows and redraws each
					// row from the entries already in mItems, without fetching again.
					new Pref(context).setDeviceName("light", names);

					initName();
					initRows();

					for (int i = 0; i < mCount; ++i) {
						setRow(i);
					}
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		getSupportActionBar().setTitle(R.string.light);

		mCount = new Pref(context).getDeviceCount("light");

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

		if (item.getItemId() == R.id.action_refresh) {

			boolean isProgress = false;

			// Refresh only starts when no row shows progress, so it does not overlap a fetch or a
			// command in flight.
			for (int i = 0; i < mCount; ++i) {
				ListItem row = (ListItem) layout.findViewWithTag(i);
				if (row.isProgress()) {
					isProgress = true;
					break;
				}
			}

			if (!isProgress) getProc();

			return true;

		} else if (item.getItemId() == R.id.action_edit) {

			// Editing is likewise blocked while any row is busy, because the rows are rebuilt when
			// the names come back.
			boolean isProgress = false;

			for (int i = 0; i < mCount; ++i) {
				ListItem row = (ListItem) layout.findViewWithTag(i);
				if (row.isProgress()) {
					isProgress = true;
					break;
				}
			}

			if (!isProgress) {

				Intent intent = new Intent(context, NameActivity.class);
				// NameActivity reads this array under the same key and returns an ArrayList of
				// names under it, which onActivityResult reads.
				intent.putExtra("name", mNames);
				startActivityForResult(intent, 0);
			}

			return true;

		} else
			return super.onOptionsItemSelected(item);
	}

	private void setBinary(final int index, final int value) {

		Log.v("index=" + index + ", value=" + value);

		final ListItem row = (ListItem) layout.findViewWithTag(index);
		row.showProgress(true);

		new AsyncTask<Integer, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(Integer... params) {

				mIsRunning[index] = true;

				boolean ret = DsRemoteService.getInstence().setLightPower(mItems.get(index), value);

				// Polls once a second up to 15 times, so it waits about 15 seconds at most.
				if (ret) for (int i = 0; i < 15; ++i) {
					SystemClock.sleep(1000);

					if (!mIsRunning[index]) break;

					EntryLight newItem = DsRemoteService.getInstence().getLight(index + 1);

					// On success the fresh entry takes the same index, keeping mItems aligned with
					// the row tags.
					if (newItem != null && newItem.binaryPower == value) {
						Log.d("index=" + index + ", newItem.binaryPower=" + newItem.binaryPower);
						mItems.remove(index);
						mItems.add(index, newItem);
						break;

					} else if (i >= 14) {
						// the light never reported the requested state: mark it as failed
						mItems.remove(index);
						// -1 makes setBinaryRow show the failure text, and a null entry setRow.
						if (newItem != null) newItem.binaryPower = -1;
						mItems.add(index, newItem);
					}
				}

				// The result only reaches the log; the row is redrawn from mItems either way, so a
				// failed send keeps showing the old state.
				return ret;
			}

			@Override
			protected void onPostExecute(Boolean result) {

				mIsRunning[index] = false;

				Log.d("result=" + result + ", index=" + index);

				setRow(index);
				super.onPostExecute(result);
			}
		}.execute();

	}

	private void setBinaryRow(final int index) {

		final ListItem row = (ListItem) layout.findViewWithTag(index);
		EntryLight item = mItems.get(index);
		int binaryPower = item.binaryPower;

		Log.d("index=" + index + ", binaryPower=" + binaryPower);

		if (binaryPower == EntryLight.ON)
			row.setSwitch(true);
		else if (binaryPower == EntryLight.OFF)
			row.setSwitch(false);
		else {
			// Any value other than ON or OFF, such as the -1 set after a timed-out poll, shows
			// failure and attaches no click handler.
			row.setDetailText(R.string.fail);
			return;
		}

		row.switchButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				row.showProgress(true);

				// Toggles from the entry current at click time, not from the one seen when the row
				// was drawn.
				int value = EntryLight.ON;
				EntryLight item = mItems.get(index);
				if (item.binaryPower == EntryLight.ON) value = EntryLight.OFF;

				setBinary(index, value);
			}
		});
	}

	private void setDimming(final int index, final int newLevel) {

		Log.d("index=" + index + ", newLevel=" + newLevel);

		final ListItem row = (ListItem) layout.findViewWithTag(index);
		row.showProgress(true);

		new AsyncTask<Integer, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(Integer... params) {

				mIsRunning[index] = true;

				boolean ret = DsRemoteService.getInstence().setLightDimmableLabel(mItems.get(index), newLevel);

				// Up to 5 polls two seconds apart, about 10 seconds at most; on timeout the old
				// entry stays.
				if (ret) for (int i = 0; i < 5; ++i) {
					SystemClock.sleep(2000);

					if (!mIsRunning[index]) break;

					EntryLight newItem = DsRemoteService.getInstence().getLight(index + 1);
					// a poll without an answer is skipped
					if (newItem == null) continue;

					Log.i("dimmingLevel=" + newItem.dimmingLevel);
					if (newItem.dimmingLevel == newLevel) {
						Log.i("mItems change");
						mItems.remove(index);
						mItems.add(index, newItem);
						break;
					}
				}

				return ret;
			}

			@Override
			protected void onPostExecute(Boolean result) {

				mIsRunning[index] = false;

				Log.d();
				setRow(index);
				super.onPostExecute(result);
			}
		}.execute();
	}

	private void setDimmingRow(final int index) {

		final ListItem row = (ListItem) layout.findViewWithTag(index);
		EntryLight item = mItems.get(index);
		int level = item.dimmingLevel;
		Log.d("dimmingLevel=" + level);

		// A negative level counts as a failed read.
		if (level >= 0) {

			if (level == 0)
				row.setDetailText(getString(R.string.off));
			else {
				// Integer division rounds down; for a MAX of 3, level 1 gives 100 / 3 = 33%.
				int value = level * 100 / EntryLight.MAX;

				Log.i("dimming value=" + value);
				row.setDetailText(value + "%");
			}

			row.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					showDimmingDialog(index, EntryLight.MIN, EntryLight.MAX, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

							dialog.dismiss();

							row.showProgress(true);

							int newLevel = which + 0;
							setDimming(index, newLevel);
						}
					});
				}
			});

		} else {
			row.setDetailText(R.string.fail);
		}
	}

	private void setRow(int index) {

		ListItem row = (ListItem) layout.findViewWithTag(index);
		row.showProgress(false);

		// The entry is null when the light did not answer, so failure is shown instead of reading
		// a mode.
		EntryLight entry = mItems.get(index);

		if (entry == null) {
			row.setDetailText(R.string.fail);
			return;
		}

		int mode = entry.mode;
		Log.d("index=" + index + ", entry.mode=" + mode);

		if (mode == EntryLight.BINARY)
			setBinaryRow(index);
		else if (mode == EntryLight.DIMMING)
			setDimmingRow(index);
		else
			row.setDetailText(R.string.fail);
	}

	private void showDimmingDialog(int index, int min, int max, DialogInterface.OnClickListener l) {

		EntryLight item = mItems.get(index);

		// The list starts at min, so the current level's position is the level minus min.
		int checkedItem = item.dimmingLevel - min;

		ArrayList<String> entries = new ArrayList<String>();
		
		// One entry per level from min to max inclusive, labelled the same way setDimmingRow
		// labels the row.
		for (int i = min; i <= max; ++i) {

			String text;
			if (i == 0)
				text = getString(R.string.off);
			else {
				int value = i * 100 / max;
				text = value + "%";
			}
			entries.add(text);
		}

		AlertDialog dialog = new AlertDialog.Builder(context).setTitle(R.string.brightness)
				.setSingleChoiceItems(entries.toArray(new CharSequence[entries.size()]), checkedItem, l)
				.setNegativeButton(android.R.string.cancel, null).create();

		// Skips showing the dialog when the activity is already finishing.
		if (!isFinishing()) dialog.show();
	}
}
