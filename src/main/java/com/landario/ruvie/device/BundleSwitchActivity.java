/*
 * Screen for bundle light switches, whose count is read from Pref under "bundlelight". onCreate
 * builds one header and one row per switch, each row tagged with its index, then getProc fetches
 * the entries one by one in the background, with onProgressUpdate refreshing each row on the UI
 * thread. Tapping a row or its switch calls sendSwitchCommand, which sends the power command and
 * then polls until the device reports the new state. The inherited isRunning flag is true while a
 * task runs, blocks the refresh menu, and stops polling loops once cleared.
 */
package com.landario.ruvie.device;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;

import com.landario.common.Log;
import com.landario.ds.service.DsRemoteService;
import com.landario.ds.service.EntryBundleSwitch;
import com.landario.ruvie.ListItem;
import com.landario.ruvie.ListItemFooter;
import com.landario.ruvie.ListItemHeader;
import com.landario.ruvie.Pref;
import com.landario.ruvie.R;

import java.util.ArrayList;
import java.util.List;

public class BundleSwitchActivity extends DeviceActivity {
	/**
	 * Index i holds the entry for device number i + 1, or null when its reply was missing; getProc
	 * replaces the whole list and sendSwitchCommand replaces single slots.
	 */
	private List bundleSwitches = new ArrayList();
	private int bundleCount = 0;

	private ListItem createItem(final int position) {
		ListItem item = new ListItem(activity);
		item.setText(R.string.bundle_switch);
		item.showProgress(true);
		// The boxed position is the lookup key; findViewWithTag compares with equals, so later
		// lookups by position find this row.
		item.setTag(position);
		return item;
	}

	private void buildLayout() {
		layout.removeAllViews();

		for (int i = 0; i < bundleCount; i++) {
			String headerText = "";
			// Rows are numbered only when there are two or more; e.g. three switches give headers
			// ending " 1", " 2", " 3", while a single switch gets an empty header.
			if (bundleCount >= 2) {
				headerText = getString(R.string.bundle_switch) + " " + (i + 1);
			}
			ListItemHeader header = new ListItemHeader(activity);
			header.setText(headerText);
			layout.addView(header);

			layout.addView(createItem(i));
		}

		ListItemFooter footer = new ListItemFooter(activity);
		layout.addView(footer);
	}

	private void onItemClick(final int position, final ListItem item, View v) {
		// a click on the row leaves the switch as it is, so the new state is the opposite
		boolean powered = !item.switchButton.isChecked();
		sendSwitchCommand(position, powered);
	}

	private void onSwitchClick(final int position, final ListItem item, View v) {
		// The switch toggles itself before its click listener runs, so its checked state is
		// already the requested one.
		boolean powered = item.switchButton.isChecked();
		sendSwitchCommand(position, powered);
	}

	private void sendSwitchCommand(final int position, final boolean powered) {
		AsyncTask<Integer, Void, Boolean> task = new AsyncTask<Integer, Void, Boolean>() {
			@Override
			protected void onPreExecute() {
				// Runs on the UI thread before doInBackground, so the spinner shows while the
				// command is in flight.
				ListItem item = (ListItem) layout.findViewWithTag(position);
				item.showProgress(true);
			}

			@Override
			protected Boolean doInBackground(Integer... params) {
				isRunning = true;
				try {
					// The listeners calling this are set only by refreshItem after a known entry
					// exists at this position, so get(position) is in range.
					boolean success = DsRemoteService.getInstence().setBundleSwitchLight((EntryBundleSwitch) bundleSwitches.get(position),
							(powered) ? EntryBundleSwitch.POWER_ON : EntryBundleSwitch.POWER_OFF);

					if (success) {
						// Polls up to 15 times, one second apart, so about 15 seconds at most; it
						// stops early once the state matches or isRunning is cleared.
						for (int i = 0; i < 15; i++) {
							SystemClock.sleep(1000);

							if (!isRunning) {
								break;
							}

							// poll until the device reports the requested state
							EntryBundleSwitch entry = DsRemoteService.getInstence().getBundleSwitch(position + 1);
							// Device numbers are one-based, so position 0 queries device 1.
							if (entry != null && entry.power == (powered ? EntryBundleSwitch.POWER_ON : EntryBundleSwitch.POWER_OFF)) {
								bundleSwitches.set(position, entry);
								break;
							}
						}
					}

					// Reports whether the command was accepted, not whether polling saw the new
					// state; if it never matched, the row is redrawn from the old entry.
					return success;
				}
				catch (Exception e) {
					Log.e(e);
				}

				return false;
			}

			@Override
			protected void onPostExecute(Boolean res) {
				// On failure the OK button closes the screen, and the return skips the refresh, so
				// the row keeps its spinner.
				if (!res) {
					showPopup(getString(R.string.device_load_error), (dialog, which) -> {
						dialog.dismiss();
						finish();
					});

					return;
				}

				// Clearing the flag lets the refresh menu start a new load.
				isRunning = false;
				refreshItem(position);
			}
		};

		task.execute();
	}

	private void refreshItem(final int position) {
		ListItem item = (ListItem) layout.findViewWithTag(position);

		// The spinner is hidden first, so even the empty-list return below leaves the row without
		// it.
		item.showProgress(false);

		boolean hasEntry = false;
		if (bundleSwitches.size() == 0) {
			return;
		}
		// getProc publishes index i only after adding entry i, so this index is present when
		// called from onProgressUpdate.
		EntryBundleSwitch entry = (EntryBundleSwitch) bundleSwitches.get(position);
		if (entry != null) {
			hasEntry = true;
		}
		if (hasEntry) {
			if (entry.power == EntryBundleSwitch.POWER_ON) {
				item.setSwitch(true);
				item.setDetailText(R.string.all_on, getResources().getColor(R.color.device_on_text));
				hasEntry = true;
			}
			else if (entry.power == EntryBundleSwitch.POWER_OFF) {
				item.setSwitch(false);
				item.setDetailText(R.string.all_off, getResources().getColor(R.color.device_off_text));
				hasEntry = true;
			}
			else {
				// A power value that is neither on nor off is treated like a missing entry and
				// shown as failed.
				hasEntry = false;
			}
		}

		// Click listeners are attached only for a known state, so a click never acts on a null or
		// unknown entry.
		if (hasEntry) {
			item.setOnClickListener(v -> onItemClick(position, item, v));
			item.switchButton.setOnClickListener(v -> onSwitchClick(position, item, v));
		}
		else {
			item.setDetailText(R.string.fail);
		}
	}

	@SuppressWarnings("unchecked")
	@SuppressLint("StaticFieldLeak")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	protected void getProc() {
		// A fresh list is started before the task runs; onPreExecute removes the row listeners
		// that would read it.
		bundleSwitches = new ArrayList();

		AsyncTask<Void, Integer, Void> task = new AsyncTask<Void, Integer, Void>() {
			@Override
			protected void onPreExecute() {
				// Set here, before the load starts, so a second refresh cannot start another.
				isRunning = true;
				for (int i = 0; i < bundleCount; i++) {
					ListItem item = (ListItem) layout.findViewWithTag(i);
					item.showProgress(true);
					// the old listener would read the new, still empty list; refreshItem sets it again
					item.setOnClickListener(null);
				}
			}

			@Override
			protected Void doInBackground(Void... params) {
				Log.d("doInBackground");

				isRunning = true;

				// One request per switch, 200 ms apart: e.g. three switches start requests at
				// about 0, 200 and 400 ms, plus each request's own time.
				for (int i = 0; i < bundleCount; i++) {
					if (i > 0) {
						SystemClock.sleep(200);
					}

					// When isRunning is cleared, as by onDestroy, the loop stops and the remaining
					// rows are never refreshed.
					if (!isRunning) {
						break;
					}

					EntryBundleSwitch entry = DsRemoteService.getInstence().getBundleSwitch(i + 1);
					// A null reply is kept as well, so list indices match positions, and
					// refreshItem shows it as failed.
					bundleSwitches.add(entry);
					// Hands the index to onProgressUpdate, which runs refreshItem for that row on
					// the UI thread.
					publishProgress(i);
				}

				return null;
			}

			@Override
			protected void onProgressUpdate(Integer... values) {
				refreshItem(values[0]);
			}

			@Override
			protected void onPostExecute(Void result) {
				Log.d("onPostExecute");

				isRunning = false;
			}
		};

		task.execute();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle(R.string.bundle_switch);

		// A count of zero or less shows an error dialog whose OK closes the screen, and no rows
		// are built.
		bundleCount = new Pref(activity).getDeviceCount("bundlelight");
		if (bundleCount <= 0) {
			Log.d("bundle switch=" + bundleCount);

			Dialog dialog = new AlertDialog.Builder(activity, R.style.CustomAlertDialogStyle).setMessage(R.string.error_temporary)
					.setPositiveButton(android.R.string.ok, (dialog1, which) -> {
						finish();
						dialog1.dismiss();
					}).create();

			if (!isFinishing()) {
				dialog.show();
			}

			return;
		}

		buildLayout();
		getProc();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_refresh) {
			// While a task runs the refresh is ignored but still reported as handled.
			if (!isRunning) {
				getProc();
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
