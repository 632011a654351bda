/*
 * Shows the picked channel's video surface at a 4:3 size while a call held by cmxCallerService
 * lasts. The service is bound in onStart, and a state listener is registered once it connects;
 * every reported state is checked on the UI thread, and the screen closes unless the call is
 * offering or connected. onStop ends the call through the service and unbinds it.
 */
package com.landario.ruvie;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.IBinder;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.landario.cmxExtCaller.DemoGLSurfaceView;
import com.landario.cmxExtCaller.cmxCallerService;
import com.landario.common.Log;

public class ModumViewActivity extends AppCompatActivity {
	private cmxCallerService callerService;
	private boolean bound = false;
	private String title = "";
	private AlertDialog connectingDialog;

	@TargetApi(21)
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		if (getIntent() != null && getIntent().getExtras() != null )
			title = getIntent().getExtras().getString("name");
		
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);//back button display
		actionBar.setDisplayShowHomeEnabled(false);

		actionBar.setTitle(title);

		int newColor = Color.parseColor("#007ee8");

		ActionBar actionBar2 = getSupportActionBar();
		actionBar2.setDisplayHomeAsUpEnabled(true);//back button display
		actionBar2.setIcon(android.R.color.transparent);
		actionBar2.setBackgroundDrawable(new ColorDrawable(newColor));

		Window window = getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window.setStatusBarColor(newColor);
		
		setContentView(R.layout.modum_item);

		DemoGLSurfaceView demo = new DemoGLSurfaceView(this, null);
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		int w = dm.widthPixels;
		int h = dm.heightPixels;
		// Portrait 1080x1920 gives 1080x810, using the full width; landscape 1920x1080 gives h 810
		// and w 1080, so the view fits 3/4 of the height.
		if (h > w)	// Portrait
		{
			h = w * 3 / 4;
		}
		else		// Landscape
		{
			h = h * 3 / 4;
			w = h * 4 / 3;
		}

		LinearLayout frame = (LinearLayout)findViewById(R.id.frame);
		frame.addView(demo);
		demo.getLayoutParams().width = w;
		demo.getLayoutParams().height = h;

		connectingDialog = new AlertDialog.Builder(ModumViewActivity.this, R.style.CustomAlertDialogStyle).setMessage(R.string.connecting)
				.setCancelable(false).create();
		if(!isFinishing())
		{
			connectingDialog.show();
			// The connecting dialog is shown for 2 seconds, whatever the call state.
			frame.postDelayed(()->{
				connectingDialog.dismiss();
			}, 2000);
		}
	}
	
	@TargetApi(11)
	public View onCreateView(View parent, String name, Context context, AttributeSet attrs) 
    {
		return super.onCreateView(parent, name, context, attrs);
    }

	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == android.R.id.home) 
		{
			finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}	
	
	@Override
	protected void onDestroy()
	{
		connectingDialog.dismiss();
		super.onDestroy();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		Intent intent = new Intent(this, cmxCallerService.class);
		bindService(intent, serviceConnection, BIND_AUTO_CREATE);
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();

		// callEnd is sent only while the service is bound; the unbind follows in either case.
		if (bound)
		{
			callerService.callEnd();
			bound = false;
		}
		unbindService(serviceConnection);
	}

	private ServiceConnection serviceConnection = new ServiceConnection()
	{
		@Override
		public void onServiceConnected(ComponentName className, IBinder binder)
		{
			cmxCallerService.ServiceBinder serviceBinder = (cmxCallerService.ServiceBinder)binder;
			callerService = serviceBinder.getService();

			// UI refresh를 위한 listener 등록
			callerService.setOnCapStateListener(new cmxCallerService.OnCapStateListener()
			{
				@Override
				public void onCapState(int state)
				{
					Log.d("onState " + state);
					checkCapStateOnUi();
				}
			});
			bound = true;

			// Checks once right away, since the call may already have ended before the listener
			// was registered.
			checkCapStateOnUi();
		}

		@Override
		public void onServiceDisconnected(ComponentName className)
		{
			bound = false;
		}
	};
	
	private void checkCapStateOnUi()
	{
		// Posts the check to the UI thread so finish runs there, whichever thread reports the
		// state.
		runOnUiThread(()->{
			finishIfNotActive();
		});
		
	}
	
	private void finishIfNotActive()
	{
		// With no service connected yet, the screen closes at once.
		if (callerService != null)
		{
			int state = callerService.getCapState();
			
			// only an offering or connected call keeps the view open
			switch (state)
			{
				case cmxCallerService.EVENT_OFFERING:
				case cmxCallerService.EVENT_CONNECTED:
					break;
				default:
					finish();
					break;
			}
			
		} else
			finish();

	}

	
}
