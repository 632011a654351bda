/*
 * Shows the away and at-home security modes read from SystemService and lets the user switch to
 * whichever one is not active. awayMode and inHomeMode are shared between the UI thread and
 * background tasks: getProc and the two enable methods reset them to -9, a task fills them, and
 * refreshItems redraws the three tagged rows from them. isRunning marks a task in progress; the
 * refresh action is ignored while it is set, and clearing it ends the enable polling loops early.
 */
package com.landario.ruvie;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.landario.common.Log;
import com.landario.ruvie.device.DeviceActivity;
import com.landario.ss.service.SystemService;

public class SecurityActivity extends DeviceActivity
{
	/**
	 * -9 means not read yet and rows show progress, -1 is a failed read shown as the fail text,
	 * and 1 means the mode is active; refreshItems treats any other value as inactive.
	 */
	private int awayMode = -9;
	private int inHomeMode = -9;
	
	private String password = "";
	
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getSupportActionBar().setTitle(R.string.security);
		if (getIntent() != null && getIntent().getExtras()!=null)
			password = getIntent().getExtras().getString("password");
		buildList();
		getProc();
	}
	
	/**
	 * Rows are tagged 0, 1 and 2 so refreshItems and getProc can find them with findViewWithTag;
	 * the off row is hidden but still updated. All rows show progress until the first read
	 * finishes.
	 */
	private void buildList()
	{
		layout.removeAllViews();
		
		ListItemHeader header = new ListItemHeader(activity);
		layout.addView(header);
		
		ListItem away = new ListItem(activity);
		away.setText(R.string.away_mode);
		layout.addView(away);
		
		ListItem inHome = new ListItem(activity);
		inHome.setText(R.string.at_home_mode);
		layout.addView(inHome);
		
		ListItem off = new ListItem(activity);
		off.setText(R.string.off);
		layout.addView(off);
		off.setVisibility(View.GONE);
		
		ListItemFooter footer = new ListItemFooter(activity);
		footer.setText(R.string.security_info);
		layout.addView(footer);
		
		away.showProgress(true);
		inHome.showProgress(true);
		off.showProgress(true);
		
		away.setTag(0);
		inHome.setTag(1);
		off.setTag(2);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// A new read starts only when no task is running, so repeated taps do not stack tasks
		// writing the same mode fields.
		if (item.getItemId()==R.id.action_refresh)
		{
			if (!isRunning)
				getProc();
			return true;
		}
		else
			return super.onOptionsItemSelected(item);
	}
	
	private void onAwayItemClick(View view)
	{
		showAwayConfirm();
	}
	
	private void onHomeItemClick(View view)
	{
		showHomeConfirm();
	}
	
	private void onHomeConfirmed(DialogInterface dialog, int which)
	{
		enableHomeMode();
		dialog.dismiss();
	}
	
	private void onAwayConfirmed(DialogInterface dialog, int which)
	{
		enableAwayMode();
		dialog.dismiss();
	}
	
	/**
	 * Resetting both modes to -9 first makes refreshItems show progress and leaves every row
	 * unclickable until the result arrives.
	 */
	private void enableHomeMode()
	{
		awayMode = -9;
		inHomeMode = -9;
		refreshItems();
		new AsyncTask<Void, Void, Boolean>()
		{
			protected Boolean doInBackground(Void... params)
			{
				isRunning = true;
				boolean result = SystemService.getInstence().setInHomeMode(true);
				if (result)
				{
					// After an accepted request, polls every 2 s up to 5 times, about 10 s, until
					// the home mode reads 1, or stops sooner once isRunning is cleared.
					for (int i=0; i<5 && isRunning; i++)
					{
						SystemClock.sleep(2000);
						awayMode = SystemService.getInstence().getAwayMode();
						inHomeMode = SystemService.getInstence().getInHomeMode();
						if (inHomeMode == 1)
							break;
					}
				}
				return result;
			}
			
			protected void onPostExecute(Boolean result)
			{
				isRunning = false;
				// The error shows when neither mode ended at 1, e.g. a rejected request leaves
				// both at -9, or the mode did not change within the polling window.
				if (awayMode!=1 && inHomeMode!=1)
				{
					Dialog dialog = new AlertDialog.Builder(activity, R.style.CustomAlertDialogStyle)
						.setMessage(R.string.security_error)
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which)
							{
								dialog.dismiss();
							}
						}).create();
					if (!isFinishing())
						dialog.show();
				}
				// a rejected request leaves the modes unread, so they are read again
				if (result) refreshItems(); else getProc();
			};
		}.execute();
	}
	
	/**
	 * Same flow as enableHomeMode, but polling stops once the away mode reads 1.
	 */
	private void enableAwayMode()
	{
		awayMode = -9;
		inHomeMode = -9;
		refreshItems();
		new AsyncTask<Void, Void, Boolean>()
		{
			protected Boolean doInBackground(Void... params)
			{
				isRunning = true;
				boolean result = SystemService.getInstence().setAwayMode(true);
				if (result)
				{
					for (int i=0; i<5 && isRunning; i++)
					{
						SystemClock.sleep(2000);
						awayMode = SystemService.getInstence().getAwayMode();
						inHomeMode = SystemService.getInstence().getInHomeMode();
						if (awayMode == 1)
							break;
					}
				}
				return result;
			}
			
			protected void onPostExecute(Boolean result)
			{
				isRunning = false;
				if (awayMode!=1 && inHomeMode!=1)
				{
					Dialog dialog = new AlertDialog.Builder(activity, R.style.CustomAlertDialogStyle)
						.setMessage(R.string.security_error)
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which)
							{
								dialog.dismiss();
							}
						}).create();
					if (!isFinishing())
						dialog.show();
				}
				// a rejected request leaves the modes unread, so they are read again
				if (result) refreshItems(); else getProc();
			};
		}.execute();
	}

	/**
	 * Rows stay unclickable unless their mode is known and not active. Example: awayMode 0 and
	 * inHomeMode 1 give a clickable away row and a checked home row; a -1 in either field puts the
	 * fail text on all three rows.
	 */
	private void refreshItems()
	{
		ListItem away = (ListItem)layout.findViewWithTag(0);
		ListItem inHome = (ListItem)layout.findViewWithTag(1);
		ListItem off = (ListItem)layout.findViewWithTag(2);
		
		away.setClickable(false);
		inHome.setClickable(false);
		
		if (awayMode==-9 && inHomeMode==-9)
		{
			away.showProgress(true);
			inHome.showProgress(true);
			off.showProgress(true);
		}
		else
		{
			away.showProgress(false);
			inHome.showProgress(false);
			off.showProgress(false);
			
			if (awayMode==-1 || inHomeMode==-1)
			{
				away.setDetailText(R.string.fail);
				inHome.setDetailText(R.string.fail);
				off.setDetailText(R.string.fail);
			}
			else
			{
				if (awayMode==1)
					away.showChecked(true);
				else
				{
					away.setClickable(true);
					away.setOnClickListener(view -> onAwayItemClick(view));
				}
				
				if (inHomeMode==1)
					inHome.showChecked(true);
				else
				{
					inHome.setClickable(true);
					inHome.setOnClickListener(view -> onHomeItemClick(view));
				}
				off.showChecked(true);
			}
		}
	}
	
	private void showHomeConfirm()
	{
				// Switching straight from away to home is refused; the away-already-set message
				// appears instead of a confirmation.
				if (awayMode==1)
				{
					showAwayAlreadySet();
					return;
				}

		Dialog dialog = new AlertDialog.Builder(activity, R.style.CustomAlertDialogStyle)
			.setMessage(R.string.security_info)
			.setPositiveButton(android.R.string.ok, (dialog1, which) -> onHomeConfirmed(dialog1, which)	)
			.setNegativeButton(android.R.string.cancel, null).create();
		if (!isFinishing())
			dialog.show();
	}
	
	private void showAwayConfirm()
	{
				// Likewise, away cannot be chosen while the home mode is active.
				if (inHomeMode==1)
				{
					showHomeAlreadySet();
					return;
				}

		Dialog dialog = new AlertDialog.Builder(activity, R.style.CustomAlertDialogStyle)
			.setMessage(R.string.security_info)
			.setPositiveButton(android.R.string.ok, (dialog1, which) -> onAwayConfirmed(dialog1, which))
			.setNegativeButton(android.R.string.cancel, null).create();
		if (!isFinishing())
			dialog.show();
	}

	private void showAwayAlreadySet()
	{
		Dialog dialog = new AlertDialog.Builder(activity, R.style.CustomAlertDialogStyle)
			.setMessage(R.string.away_mode_setted)
			.setPositiveButton(android.R.string.ok, (dialog1, which) -> {
				dialog1.dismiss();
			}).create();
		if (!isFinishing())
			dialog.show();
	}

	private void showHomeAlreadySet()
	{
		Dialog dialog = new AlertDialog.Builder(activity, R.style.CustomAlertDialogStyle)
			.setMessage(R.string.security_info_setted)
			.setPositiveButton(android.R.string.ok, (dialog1, which) -> {
				dialog1.dismiss();
			}).create();
		if (!isFinishing())
			dialog.show();
	}
	
	/**
	 * The -9 reset and isRunning are set before the task starts, so the rows show progress and the
	 * refresh action is ignored until onPostExecute.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	protected void getProc()
	{
		Log.d();
		awayMode = -9;
		inHomeMode = -9;
		isRunning = true;
		new AsyncTask<Void,Void,Void>()
		{
			protected Void doInBackground(Void... args)
			{
				isRunning = true;
				if (isRunning)
					awayMode = SystemService.getInstence().getAwayMode();
				if (isRunning)
					inHomeMode = SystemService.getInstence().getInHomeMode();
				return null;
			};

			@Override
			protected void onPostExecute(Void result)
			{
				isRunning = false;
				refreshItems();
			}

			protected void onPreExecute()
			{
				// Tags 0 to 2 are the rows built by buildList, which must have run before this.
				for (int i=0; i<3; i++)
					((ListItem)layout.findViewWithTag(i)).showProgress(true);
			}
		}.execute();
	}
}
