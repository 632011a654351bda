/*
 * Base for the device screens. onCreate makes a vertical LinearLayout inside a ScrollView the
 * content view, and subclasses fill it with rows. It adds the refresh menu and an error popup. The
 * protected isRunning flag is set by subclasses while background work runs; it is cleared on
 * create and on destroy, and subclass loops check it to stop early.
 */
package com.landario.ruvie.device;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.appcompat.app.AlertDialog;

import com.landario.common.Log;
import com.landario.ruvie.base.BaseActivity;
import com.landario.ruvie.R;

public class DeviceActivity extends BaseActivity {
	protected LinearLayout layout;
	protected boolean isRunning = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Exists only after this onCreate, so subclasses must call super.onCreate before building
		// rows.
		layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setDividerDrawable(getResources().getDrawable(R.drawable.divider));
		// Dividers appear only between children, not above the first or below the last.
		layout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);

		ScrollView scrollView = new ScrollView(activity);
		scrollView.addView(layout);

		setContentView(scrollView);

		isRunning = false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.landario_refresh, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Subclass background loops see the cleared flag at their next check and stop.
		isRunning = false;
	}

	/**
	 * Shows the message with a single OK button that calls onOk. Nothing is shown while the activity
	 * is finishing.
	 */
	protected void showPopup(String error, DialogInterface.OnClickListener onOk) {
		Log.v("device error");

		Dialog dialog = new AlertDialog.Builder(activity, R.style.CustomAlertDialogStyle).setMessage(error).setPositiveButton(android.R.string.ok, onOk)
				.create();

		if (!isFinishing()) {
			dialog.show();
		}
	}
}
