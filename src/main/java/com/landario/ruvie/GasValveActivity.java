/*
 * Lists one row per gas valve and loads each valve's state in the background, filling in each row
 * as its state arrives. The number of rows comes from Pref under "gasvalve". Each row is found by
 * an integer tag equal to its index, so row tag i, mItems index i and valve order i+1 must stay
 * aligned. The isRunning flag blocks a second refresh and stops the polling loops when cleared.
 * Toggling a valid row's switch sends a close request, polls until the valve reports closed, then
 * redraws every row.
 */
package com.landario.ruvie;

import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MenuItem;
import android.widget.CompoundButton;

import com.landario.ds.service.DsRemoteService;
import com.landario.ds.service.EntryGasValve;

import java.util.ArrayList;

public class GasValveActivity extends DeviceActivity {

	/**
	 * Valve states by row index; index i holds valve order i+1, and setRow treats a null entry as
	 * a failed read.
	 */
	private ArrayList<EntryGasValve> mItems = new ArrayList<EntryGasValve>();
	private int mCount = 0;
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	protected void getProc() {
		
		// A new list on each load, filled by appends in order, keeps each entry's index equal to
		// its row tag.
		mItems = new ArrayList<EntryGasValve>();
		Log.d();
		
        new AsyncTask<Void, Integer, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				isRunning = true;
				for (int i = 0; i < mCount; i++) {
					
					// Pauses 200 ms between requests but not before the first, so three valves add
					// 400 ms of waiting.
					if (i > 0) SystemClock.sleep(200);
					// When isRunning is cleared, the loop ends early and rows not yet reached keep
					// their progress indicator.
					if (!isRunning) break;
					
					// Valve orders are 1-based while row tags start at 0.
					int order = i+1;
					mItems.add(DsRemoteService.getInstence().getGasValve(order));
					// The index goes to the UI thread, where setRow reads the entry that was just
					// added at that index.
					publishProgress(i);
				}
				return null;
			}
			
			@Override
			protected void onPreExecute() {
				// Set here, before the load starts, so a second refresh cannot start another.
				isRunning = true;
				for (int i = 0; i < mCount; i++) {
					((ListItem)layout.findViewWithTag(i)).showProgress(true);
				}
			}

            @Override
            protected void onPostExecute(Void aVoid) {
				Log.d();
				// Clearing the flag lets the refresh menu item start a new load.
				isRunning = false;
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
				setRow(values[0]);
            }
        }.execute();
	}

	private ListItem initRow(int i) {
		
		ListItem row = new ListItem(context);
		row.setText(getString(R.string.gas_valve) + " " + (i+1));
		// getProc, setRow and setValue all look the row up by this tag.
		row.setTag(i);
		
		return row;
	}
	
	private void initRows() {
		
		layout.removeAllViews();
		
		ListItemHeader header = new ListItemHeader(context);
		layout.addView(header);
		
		for (int i = 0; i < mCount; i++) {
			layout.addView(initRow(i));
		}
		
		ListItemFooter footer = new ListItemFooter(context);
		footer.setText(R.string.gas_valve_info);
		layout.addView(footer);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	
		super.onCreate(savedInstanceState);

		getSupportActionBar().setTitle(R.string.gas_valve);		
				
		// The count must be set before initRows and getProc, since both loop over it; with zero,
		// only the header and footer are shown.
		mCount = new Pref(context).getDeviceCount("gasvalve");
		
		initRows();
		
		getProc();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		boolean ret = false;
		
		int id = item.getItemId();
		if (id == R.id.action_refresh) {
			// A refresh is ignored while a load or write runs, but it is still reported as
			// handled.
			if (!isRunning) getProc();
			ret = true;
		} else {
			ret = super.onOptionsItemSelected(item);
		}

		return ret;
	}
	
	private void setRow(final int index) {
		
		final ListItem row = (ListItem) layout.findViewWithTag(index);
		row.showProgress(false);
		
		boolean isValid = false;
		EntryGasValve entry = mItems.get(index);
		if (entry != null) isValid = true;
		
		if (isValid) {
			// OPEN turns the switch on and CLOSE leaves it as is; any other value makes the row
			// show failure.
			if (entry.valve == EntryGasValve.OPEN) {
				row.setSwitch(true);
				row.setDetailText(R.string.open_the_gas);
			} else if (entry.valve == EntryGasValve.CLOSE) {
				row.setDetailText(R.string.close_gas);
			} else {
				isValid = false;
			}
		}		
		if (isValid) {
			// The listener is attached after setSwitch above, so setting the switch from the
			// loaded state does not fire it; after that, any change of the check state calls
			// setValue.
			row.setOnSwitchCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					
					row.showProgress(true);
					setValue(index);
				}
			});
		} else {
			row.setDetailText(R.string.fail);
		}
	}
	
	private void setValue(final int index) {
		
		final ListItem row = (ListItem) layout.findViewWithTag(index);
		row.showProgress(true);
		
		new AsyncTask<Integer, Void, Boolean>() {
			
			@Override
			protected Boolean doInBackground(Integer... params) {
				
				isRunning = true;
				// Polling runs only if the close request reports success.
				boolean ret = DsRemoteService.getInstence().setGasValveClose(mItems.get(index));
				if (ret) {
					
					EntryGasValve newItem;
					// Checks up to five times, one second apart, and stops at the first reply that
					// reads CLOSE; if none does, the old entry stays.
					for (int i = 0; i < 5; i++) {
						
						SystemClock.sleep(1000);
						if (!isRunning) break;
						
						int order = index +1;
						newItem = DsRemoteService.getInstence().getGasValve(order);
						if (newItem != null && newItem.valve == EntryGasValve.CLOSE) {
							// Removing and then inserting at the same index keeps every other
							// entry at its index.
							mItems.remove(index);
							mItems.add(index, newItem);
							break;
						}
					}
				}
				
				return ret;
			}
			
			@Override
			protected void onPostExecute(Boolean result) {
				
				isRunning = false;
				
				// Redrawing each row clears its progress indicator and attaches the listener
				// again.
				for (int i = 0; i < mCount; i++) {
					setRow(i);
				}
			}			
		}.execute();
	}
}
