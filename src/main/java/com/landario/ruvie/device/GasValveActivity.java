/*
 * Shows one row per gas valve, loads each valve's state in the background, and lets the user close
 * a valve from its row's switch. onCreate reads the valve count. If the count is positive,
 * addItems builds rows tagged 0 to count-1, and only then does getProc start loading, because both
 * the load and the bind find rows by those tags. Valve ids sent to DsRemoteService are 1-based:
 * row 0 is valve 1. The inherited isRunning flag is shared by loading, refresh and closing: it is
 * set while a task runs, and loops stop early once it is cleared.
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
import android.view.MenuItem;
import android.widget.CompoundButton;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.landario.common.Log;
import com.landario.ds.service.DsRemoteService;
import com.landario.ds.service.EntryGasValve;
import com.landario.ruvie.ListItem;
import com.landario.ruvie.ListItemFooter;
import com.landario.ruvie.ListItemHeader;
import com.landario.ruvie.Pref;
import com.landario.ruvie.R;

import java.util.ArrayList;

public class GasValveActivity extends DeviceActivity {
	/**
	 * Holds loaded valves in row order, so items.get(i) belongs to the row tagged i.
	 */
	private ArrayList<EntryGasValve> items = new ArrayList<>();
	/**
	 * Number of valves from Pref. It drives the row count and both the load and rebind loops.
	 */
	private int count = 0;

	@SuppressLint("StaticFieldLeak")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	protected void getProc() {
		// A new list is used so a refresh appends from index 0 and stays aligned with the row
		// tags.
		items = new ArrayList<>();
		Log.d();
		new AsyncTask<Void, Integer, Void>() {
			@Override
			protected void onPreExecute() {
				// Set here, before the load starts, so a second refresh cannot start another.
				isRunning = true;
				for (int i = 0; i < count; i++) {
					((ListItem) layout.findViewWithTag(i)).showProgress(true);
				}
			}

			@Override
			protected Void doInBackground(Void... params) {
				// Set again on the background thread, so the loop below runs unless something
				// clears the flag during the load.
				isRunning = true;
				for (int i = 0; i < count; i++) {
					if (i > 0) {
						// Requests are spaced 200 ms apart; with 3 valves the second and third
						// requests start after about 200 ms and 400 ms of sleep.
						SystemClock.sleep(200);
					}
					if (!isRunning) {
						break;
					}

					int id = i + 1;
					if (items != null) {
						items.add(DsRemoteService.getInstence().getGasValve(id));
						// Published only after the add, so bindItem(i) finds items.get(i) present.
						publishProgress(i);
					}
				}
				return null;
			}

			@Override
			protected void onProgressUpdate(Integer... values) {
				bindItem(values[0]);
			}

			@Override
			protected void onPostExecute(Void v) {
				Log.d();
				isRunning = false;
			}
		}.execute();
	}

	private ListItem createItem(int position) {
		ListItem item = new ListItem(activity);
		// Label numbers start at 1: position 0 shows "<gas_valve> 1".
		item.setText(this.getString(R.string.gas_valve) + " " + (position + 1));
		item.setTag(Integer.valueOf(position));
		return item;
	}

	private void addItems() {
		// 기존것 모두 제거
		layout.removeAllViews();

		ListItemHeader header = new ListItemHeader(activity);
		layout.addView(header);

		for (int i = 0; i < count; i++) {
			ListItem item = createItem(i);
			layout.addView(item);
		}

		ListItemFooter footer = new ListItemFooter(activity);
		footer.setText(R.string.gas_valve_info);
		layout.addView(footer);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getSupportActionBar().setTitle(R.string.gas_valve);
		count = new Pref(this.activity).getDeviceCount("gasvalve");

		// With zero or a negative count, no rows are built or loaded. The only way out is the
		// dialog, whose OK closes the activity.
		if (count <= 0) {
			Log.crashLog("gas count : " + count);
			final Dialog dialog = new AlertDialog.Builder(this.activity, R.style.CustomAlertDialogStyle)
					.setMessage(R.string.error_temporary)
					.setPositiveButton(android.R.string.ok,
							(dialog1, which) -> onErrorDialogOk(dialog1, which))
					.create();
			// Showing a dialog on a finishing activity is skipped.
			if (!isFinishing()) {
				dialog.show();
			}
		} else {
			addItems();
			getProc();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// While a load or close is running, refresh is ignored but still reported as handled.
		if (id == R.id.action_refresh) {
			if (!isRunning) {
				getProc();
			}
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	private void onErrorDialogOk(DialogInterface dialog, @SuppressWarnings("unused") int which) {
		finish();
		dialog.dismiss();
	}

	/**
	 * Any switch change, on or off, sends a close request; isChecked is ignored.
	 */
	private void onSwitchChanged(ListItem item, final int index, @SuppressWarnings("unused") CompoundButton v,
                                 @SuppressWarnings("unused") boolean isChecked) {
		item.showProgress(true);
		closeValveAsync(index);
	}

	private void bindItem(int index) {
		boolean isValid = false;

		// An empty list here means nothing loaded; the activity shows a load error and closes.
		if (items != null && items.size() > 0) {
			ListItem item = (ListItem) layout.findViewWithTag(index);
			item.showProgress(false);
			// A listener from an earlier bind would take the switch set below for a toggle and
			// send a close.
			item.setOnSwitchCheckedChangeListener(null);

			EntryGasValve device = items.get(index);
			// only an open (1) or closed (0) valve counts as a valid state
			if (device != null) {
				if (device.valve == EntryGasValve.OPEN) {
					item.setSwitch(true);
					item.setDetailText(R.string.open_the_gas, getResources().getColor(R.color.device_on_text));
					isValid = true;
				} else if (device.valve == EntryGasValve.CLOSE) {
					item.setDetailText(R.string.close_gas, getResources().getColor(R.color.device_off_text));
					isValid = true;
				}
			}

			// Rows in any other state get "fail" and no listener, so their switch sends nothing.
			if (isValid) {
				item.setOnSwitchCheckedChangeListener(
						(buttonView, isChecked) -> onSwitchChanged(item, index, buttonView, isChecked));
			} else {
				item.setDetailText(R.string.fail);
			}
		} else {
			Log.e("device error");
			Toast.makeText(this, this.getString(R.string.device_load_error), Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	private void closeValveAsync(final int index) {
		((ListItem) layout.findViewWithTag(index)).showProgress(true);
		new AsyncTask<Integer, Integer, Boolean>() {
			@Override
			protected Boolean doInBackground(Integer... params) {
				isRunning = true;
				// items.get(index) is read on the background thread while the row waits in
				// progress state.
				boolean result = DsRemoteService.getInstence().setGasValveClose(items.get(index));
				if (result) {
					EntryGasValve gasValve;

					// After an accepted close, the valve is re-read up to 10 times, once per
					// second, so polling lasts at most about 10 s. A null read is skipped, and the
					// list entry is replaced only when the valve reports CLOSE.
					for (int i = 0; i < 10; i++) {
						SystemClock.sleep(1000);
						if (!isRunning) {
							break;
						}
						gasValve = DsRemoteService.getInstence().getGasValve(index + 1);
						if (gasValve == null) {
							continue;
						}
						if (gasValve.valve == EntryGasValve.CLOSE)
						{
							items.remove(index);
							items.add(index, gasValve);
							break;
						}
					}
				}
				return result;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				isRunning = false;
				// Every row is rebound, which also clears the progress indicators shown before the
				// close.
				for (int i = 0; i < count; i++) {
					bindItem(i);
				}
			}
		}.execute();
	}

}
