/*
 * Screen for curtains, whose count is read from Pref under "curtain". It builds a single header,
 * one tagged row per curtain and a footer, then getProc fetches the entries one by one in the
 * background, refreshing each row as it arrives. Tapping a row opens a close/open/stop choice
 * dialog with the current state preselected. The chosen item's index is passed as the command to
 * sendCurtainCommand, which calls the matching DsRemoteService method and polls until the device
 * reports that state. The inherited isRunning flag blocks the refresh menu while a task runs, and
 * clearing it stops the loops.
 */
package com.landario.ruvie.device;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;

import com.landario.common.Log;
import com.landario.ds.service.DsRemoteService;
import com.landario.ds.service.EntryCurtain;
import com.landario.ruvie.ListItem;
import com.landario.ruvie.ListItemFooter;
import com.landario.ruvie.ListItemHeader;
import com.landario.ruvie.Pref;
import com.landario.ruvie.R;

import java.util.ArrayList;

public class CurtainActivity extends DeviceActivity {
	/**
	 * Index i holds the entry for device number i + 1, or null when its reply was missing.
	 */
	private ArrayList curtains = new ArrayList();
	private int curtainCount = 0;

	private void buildLayout() {
		layout.removeAllViews();

		// One empty header for the whole list; the rows carry the numbers.
		ListItemHeader header = new ListItemHeader(activity);
		layout.addView(header);

		for (int i = 0; i < curtainCount; i++) {
			// E.g. i = 0 gives the curtain string followed by " 1".
			String text = getString(R.string.curtain) + " " + Integer.toString(i + 1);

			ListItem item = new ListItem(activity);
			item.setText(text);
			item.showProgress(true);
			item.setTag(i);
			layout.addView(item);
		}

		ListItemFooter footer = new ListItemFooter(activity);
		layout.addView(footer);
	}

	private void onItemClick(final int position, final ListItem item, View v) {
		// The listener receives the chosen item's index, closes the dialog, shows the spinner and
		// sends that index as the command.
		showStateDialog(position, (dialog, which) -> {
			dialog.dismiss();
			item.showProgress(true);
			sendCurtainCommand(position, which);
		});
	}

	private void refreshItem(final int position) {
		ListItem item = (ListItem) layout.findViewWithTag(position);
		item.showProgress(false);

		// getProc adds entry i before publishing i, so this index exists when called from
		// onProgressUpdate.
		EntryCurtain entry = (EntryCurtain) curtains.get(position);
		if (entry == null) {
			item.setDetailText(R.string.fail);
			return;
		}

		// Close shows the closed text in the off color, while open and stop both show the open
		// text in the on color; any other state shows failure and returns before a listener is
		// attached.
		switch (entry.m_curtainDo) {
		case DsRemoteService.CURTAINDO_CLOSE:
			item.setDetailText(R.string.closed, getResources().getColor(R.color.device_off_text));
			break;
		case DsRemoteService.CURTAINDO_OPEN:
			item.setDetailText(R.string.open, getResources().getColor(R.color.device_on_text));
			break;
		case DsRemoteService.CURTAINDO_STOP:
			item.setDetailText(R.string.open, getResources().getColor(R.color.device_on_text));
			break;
		default:
			item.setDetailText(R.string.fail);
			return;
		}

		// A listener is set only after a known state, so showStateDialog always reads a non-null
		// entry.
		item.setOnClickListener(v -> onItemClick(position, item, v));
	}

	private void showStateDialog(final int position, DialogInterface.OnClickListener listener) {
		EntryCurtain entry = (EntryCurtain) this.curtains.get(position);
		// -1 makes the dialog show no item selected.
		int checkedItem = -1;
		switch (entry.m_curtainDo) {
		case DsRemoteService.CURTAINDO_CLOSE:
			checkedItem = 0;
			break;
		case DsRemoteService.CURTAINDO_OPEN:
			checkedItem = 1;
			break;
		case DsRemoteService.CURTAINDO_STOP:
			checkedItem = 2;
			break;
		default:
			checkedItem = -1;
			break;
		}

		// Item order close, open, stop matches checkedItem values 0, 1 and 2 above.
		Dialog dialog = new AlertDialog.Builder(activity, R.style.CustomAlertDialogStyle).setTitle(R.string.state).setSingleChoiceItems(
				new CharSequence[] { getString(R.string.close), getString(R.string.open_the), getString(R.string.stop) }, checkedItem, listener)
				.setNegativeButton(android.R.string.cancel, null).create();

		if (!isFinishing()) {
			dialog.show();
		}
	}

	private void sendCurtainCommand(final int position, final int command) {
		ListItem item = (ListItem) layout.findViewWithTag(position);
		item.showProgress(true);

		AsyncTask<Integer, Integer, Boolean> task = new AsyncTask<Integer, Integer, Boolean>() {
			@Override
			protected Boolean doInBackground(Integer... params) {
				isRunning = true;

				boolean success = false;
				// A command matching none of the three cases leaves success false, so nothing is
				// polled and the row is redrawn from the old entry.
				switch (command) {
				case DsRemoteService.CURTAINDO_CLOSE:
					success = DsRemoteService.getInstence().setCurtainClose((EntryCurtain) curtains.get(position));
					break;
				case DsRemoteService.CURTAINDO_OPEN:
					success = DsRemoteService.getInstence().setCurtainOpen((EntryCurtain) curtains.get(position));
					break;
				case DsRemoteService.CURTAINDO_STOP:
					success = DsRemoteService.getInstence().setCurtainStop((EntryCurtain) curtains.get(position));
					break;
				}

				if (success) {
					// Up to five polls two seconds apart, about 10 seconds at most; a cleared
					// isRunning or a matching state ends the loop early.
					for (int i = 0; i < 5; i++) {
						SystemClock.sleep(2000);

						if (!isRunning) {
							break;
						}

						// Device numbers are one-based, so position 0 queries device 1.
						EntryCurtain entry = DsRemoteService.getInstence().getCurtain(position + 1);
						if (entry != null && entry.m_curtainDo == command) {
							curtains.set(position, entry);
							break;
						}
					}
				}

				return success;
			}

			@Override
			protected void onPostExecute(Boolean res) {
				// The result is not read; the row is redrawn either way, from the new entry if
				// polling matched and otherwise from the old one.
				isRunning = false;
				refreshItem(position);
			}
		};

		task.execute();
	}

	@SuppressWarnings("unchecked")
	@SuppressLint("StaticFieldLeak")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	protected void getProc() {
		// A fresh list is started before the task runs; onPreExecute removes the row listeners
		// that would read it.
		curtains = new ArrayList();

		AsyncTask<Void, Integer, Void> task = new AsyncTask<Void, Integer, Void>() {
			@Override
			protected void onPreExecute() {
				// Set here, before the load starts, so a second refresh cannot start another.
				isRunning = true;
				for (int i = 0; i < curtainCount; i++) {
					ListItem item = (ListItem) layout.findViewWithTag(i);
					item.showProgress(true);
					// the old listener would read the new, still empty list; refreshItem sets it again
					item.setOnClickListener(null);
				}
			}

			@Override
			protected Void doInBackground(Void... params) {
				isRunning = true;

				// One request per curtain, 200 ms apart; a count of zero leaves only the header
				// and footer, and nothing is fetched.
				for (int i = 0; i < curtainCount; i++) {
					if (i > 0) {
						SystemClock.sleep(200);
					}

					// A cleared isRunning, as after onDestroy, stops the loop, and the remaining
					// rows keep their spinners.
					if (!isRunning) {
						break;
					}

					Log.d("doInBackground");

					EntryCurtain entry = DsRemoteService.getInstence().getCurtain(i + 1);
					// A null reply is kept as well, so indices match positions, and refreshItem
					// shows it as failed.
					curtains.add(entry);
					// The index goes to onProgressUpdate, which refreshes that row on the UI
					// thread.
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
				// Clearing the flag lets the refresh menu start a new load.
				isRunning = false;
			}
		};

		task.execute();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle(R.string.curtain);

		curtainCount = new Pref(activity).getDeviceCount("curtain");

		buildLayout();
		getProc();
	}

	@Override
	@SuppressLint("NewApi")
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.landario_refresh, menu);
		return true;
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
