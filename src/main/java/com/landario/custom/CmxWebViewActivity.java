/*
 * Shows web content in a full-screen WebView built in code, with a centered spinner and a text
 * view that shows load percentage. Each page start arms a 30-second timeout, which is cancelled
 * when progress reaches 90 or the page finishes. A timeout or load error goes through
 * receivedError, which shows a modal dialog whose OK button finishes the activity. JavaScript
 * alerts and confirms become modal dialogs, and back navigation walks the WebView history before
 * leaving.
 */
package com.landario.custom;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.landario.common.Log;
import com.landario.ruvie.R;
import com.landario.ruvie.base.BaseActivity;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class CmxWebViewActivity extends BaseActivity {
	private class ChromeClient extends WebChromeClient {
		@Override
		public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
			// Returning true tells the WebView the alert is handled here, and the page's script
			// waits until OK calls confirm. Making the dialog non-cancelable stops back presses or
			// outside taps from leaving the result unresolved.
			Dialog dlg = new AlertDialog.Builder(view.getContext(), R.style.CustomAlertDialogStyle).setMessage(message).setPositiveButton(android.R.string.ok, (dialog, which) -> result.confirm()).setCancelable(false).create();
			if (!isFinishing()) dlg.show();
			return true;
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
			Dialog dlg = new AlertDialog.Builder(activity, R.style.CustomAlertDialogStyle).setMessage(message).setPositiveButton(android.R.string.ok, (dialog, which) -> result.confirm()).setNegativeButton(android.R.string.cancel, (dialog, which) -> result.cancel()).setCancelable(false).create();
			if (!isFinishing()) dlg.show();
			return true;
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			Log.d("" + newProgress);
			errorView.setText("" + newProgress);
			// Progress of 90 or more counts as loaded: the timeout is cancelled and the overlay
			// hidden, even before onPageFinished fires.
			if (newProgress >= 90) {
				timer.cancel();
				if (progressBar.getVisibility() == View.VISIBLE) {
					progressBar.setVisibility(View.GONE);
					errorView.setVisibility(View.GONE);
				}
			}
		}
	}

	private class PageClient extends WebViewClient {
		@Override
		public void onPageFinished(WebView view, String url) {
			progressBar.setVisibility(View.GONE);
			errorView.setVisibility(View.GONE);
			timer.cancel();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			progressBar.setVisibility(View.VISIBLE);
			errorView.setVisibility(View.VISIBLE);
			timer.cancel();
			// A cancelled java.util.Timer cannot take new tasks, so each page start cancels the
			// old timeout and replaces the timer with a fresh one.
			timer = new Timer();
			// Report a timeout if the page has not finished loading after 30 seconds
			timer.schedule(new TimerTask() {
				private void reportTimeout() {
					// The timeout reuses the error path with a null view, so receivedError does
					// not stop or hide the WebView.
					onReceivedError(null, WebViewClient.ERROR_TIMEOUT, getString(R.string.timeout), "");
				}

				@Override
				public void run() {
					// A TimerTask runs on the timer's own thread, so the error is posted to the UI
					// thread before any views or dialogs are touched.
					runOnUiThread(() -> reportTimeout());
				}
			}, 30000);
			// Rebuilds the options menu so the back item from onCreateOptionsMenu appears once
			// history exists.
			if (view.canGoBack()) invalidateOptionsMenu();
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			receivedError(view, errorCode, description);
		}
	}

	/**
	 * Created up front so the cancel calls in callbacks and onDestroy have an instance before any
	 * page starts.
	 */
	private Timer timer = new Timer();
	private FrameLayout container;
	private Dialog dialog;
	private TextView errorView;
	private ProgressBar progressBar;
	protected WebView webView;

	private void finishAfterDialog(DialogInterface dialog, int which) {
		dialog.dismiss();
		finish();
	}

	protected void goBack() {
		if (webView.canGoBack()) webView.goBack();
	}

	protected void loadUrl(String url) {
		webView.loadUrl(url);
	}

	@Override
	public void onBackPressed() {
		if (webView.canGoBack())
			webView.goBack();
		else
			super.onBackPressed();
	}

	@Override
	@SuppressLint("SetJavaScriptEnabled")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		progressBar = new ProgressBar(activity);
		errorView = new TextView(activity);

		webView = new WebView(activity);
		webView.setWebChromeClient(new ChromeClient());
		webView.setWebViewClient(new PageClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		// Consuming long clicks keeps the WebView from showing its selection or context menu.
		webView.setOnLongClickListener(view -> true);
		webView.setLongClickable(false);

		container = new FrameLayout(activity);
		container.setBackgroundColor(Color.WHITE);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		// The order of addView calls sets stacking: the WebView sits at the bottom, with the
		// spinner and then the text view centered on top of it.
		container.addView(webView, params);
		params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		container.addView(progressBar, params);
		container.addView(errorView, params);
		setContentView(container);
	}

	@Override
	@SuppressLint("NewApi")
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item id 0 is the one onOptionsItemSelected handles as a step back in history.
		if (webView.canGoBack()) menu.add(0, 0, 0, R.string.prev).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		Log.d();

		super.onDestroy();

		// Cancelling here stops a pending timeout from raising an error dialog after the activity
		// is gone.
		timer.cancel();

		if (dialog != null) {
			if (dialog.isShowing()) dialog.dismiss();
			dialog = null;
		}

		// The WebView is detached before destroy, and the field is then nulled, so goBack, loadUrl
		// and onBackPressed must not run after this.
		container.removeAllViews();
		webView.clearCache(true);
		webView.destroy();
		webView = null;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case 0:
				goBack();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * These lifecycle overrides only log after calling through to the superclass.
	 */
	@Override
	protected void onPause() {
		super.onPause();

		Log.d();
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		Log.d();
	}

	@Override
	protected void onResume() {
		super.onResume();

		Log.d();
	}

	@Override
	protected void onStart() {
		super.onStart();

		Log.d();
	}

	@Override
	protected void onStop() {
		super.onStop();

		Log.d();
	}

	protected void receivedError(WebView webView, int errorCode, String description) {
		progressBar.setVisibility(View.GONE);
		errorView.setVisibility(View.VISIBLE);
		timer.cancel();
		if (!isFinishing()) {
			if (webView != null) {
				webView.stopLoading();
				webView.setVisibility(View.INVISIBLE);
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.CustomAlertDialogStyle);
			// For description "x" and code -2 the message reads "x (-2)"; OK dismisses the dialog
			// and finishes the activity.
			builder.setMessage(String.format("%1$s (%2$s)", description, errorCode)).setCancelable(false).setPositiveButton(android.R.string.ok, (dialog, which) -> finishAfterDialog(dialog, which));
			// Replaces any earlier dialog reference, so onDestroy dismisses only the latest one.
			dialog = builder.create();
			if (!isFinishing()) dialog.show();
		}
	}

	protected void loadUrl(String url, Map<String, String> headers) {
		// The headers go with this request only, in addition to those the WebView sends itself.
		webView.loadUrl(url, headers);
	}

}
