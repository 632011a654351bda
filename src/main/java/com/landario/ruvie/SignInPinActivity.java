/*
 * Pin sign-in screen: the pin comes fixed from the launching intent, and the user enters a unit
 * number and a password. attemptSignIn validates them, pads the unit number and calls
 * SignInHelper.getSigninResult on an AsyncTask. A reply longer than one character is stored
 * together with the encoded pin, password and unit number, and IntroActivity then replaces this
 * screen; empty or one-character replies show an error dialog.
 */
package com.landario.ruvie;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.landario.common.Log;

import java.io.IOException;

public class SignInPinActivity extends SignInBaseActivity {
	private EditText pinText;
	private EditText hoText;
	private EditText passwordText;
	private Button signInButton;
	private ProgressBar progressBar;
	
	// * utility methods
	
	private void attemptSignIn() {
		// A visible progress bar means a request is in flight, so repeated taps or Done presses
		// are ignored until onPostExecute hides it.
		if (progressBar.getVisibility() == ProgressBar.VISIBLE) {
			return;
		}
		
		final String pin = pinText.getText().toString();
		String enteredHo = hoText.getText().toString();
		
		// An empty field shakes and stops; the pin is not checked because it comes from the intent
		// and its field is disabled.
		if (enteredHo.length() <= 0) {
			Animation animation = AnimationUtils.loadAnimation(activity, R.anim.shake);
			hoText.startAnimation(animation);
			return;
		}
		
		String enteredPassword = passwordText.getText().toString();
		if (enteredPassword.length() <= 0) {
			Animation animation = AnimationUtils.loadAnimation(activity, R.anim.shake);
			passwordText.startAnimation(animation);
			return;
		}

		// Padded here too, so the stored string and the request carry the same four-character
		// value; the padding in getSigninResult then changes nothing.
		while (enteredHo.length() < 4) {
			enteredHo = "0" + enteredHo;
		}

		final String ho = enteredHo;
		final String password = enteredPassword;
		
		new AsyncTask<Void, Void, String>() {
			@Override
			protected void onPreExecute() {
				progressBar.setVisibility(ProgressBar.VISIBLE);
			}
			
			@Override
			protected String doInBackground(Void... params) {
				// Waits one second on the background thread before the request, so the progress
				// bar shows for at least that long.
				SystemClock.sleep(1000);
				String ret = null;
				try {
					ret = new SignInHelper().getSigninResult(pin, ho, password);
				} catch (IOException e) {
					Log.e(e);
				}
				return ret;
			}
			
			@Override
			protected void onPostExecute(String result) {
				progressBar.setVisibility(ProgressBar.INVISIBLE);
				handleSignInResult(pin, password, result, ho);
			}
		}.execute();
	}
	
	private void handleSignInResult(String pin, String password, String result, String ho) {
		Log.d("result=" + result);
		if (result != null && result.length() > 0) {
			if (result.length() > 1) {
				// Uri.encode turns "&" and "=" into %26 and %3D, so values cannot break the split
				// in parseSigninResult; for example, password "a&b" is stored as "a%26b" and
				// decoded back there.
				String signInResult = String.format("pin=%1$s&password=%2$s&ho=%3$s&%4$s",
						Uri.encode(pin), Uri.encode(password), Uri.encode(ho), result);
				new Pref(activity).setSignInResult(signInResult);
				openIntroActivity();
			} else {
				showErrorDialog(R.string.signin_pin_invalid);
			}
		} else {
			showErrorDialog(R.string.error_temporary);
		}
	}
	
	private void openIntroActivity() {
		Intent intent = new Intent(activity, IntroActivity.class);
		startActivity(intent);

		finish();
	}
	
	private void onSignInClick(View v) {
		attemptSignIn();
	}

	// * Activity event overrides
	
	@Override
	public void onBackPressed() {
		Intent intent = new Intent(activity, SigninActivity.class);
		startActivity(intent);
		super.onBackPressed();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.activity_signin_pin);

		// The launching intent must carry extras; if getExtras() returned null, this line would
		// throw.
		String pin = getIntent().getExtras().getString("pin");
		
		pinText = findViewById(R.id.editText1);
		pinText.setEnabled(false);
		pinText.setText(pin);
		
		hoText = findViewById(R.id.editText3);
        hoText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_NEXT) {
					passwordText.requestFocus();
					return true;
				}
				return false;
			}
		});
		
		passwordText = findViewById(R.id.editText4);
		passwordText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					attemptSignIn();
					return true;
				}
				return false;
			}
		});
		
		signInButton = findViewById(R.id.button1);
		signInButton.setOnClickListener(this::onSignInClick);
		
		progressBar = findViewById(R.id.progressBar1);
		progressBar.setVisibility(ProgressBar.INVISIBLE);
		
		// When the unit number is supplied, its row is hidden and focus goes straight to the
		// password; otherwise the user types it.
		String ho = getIntent().getExtras().getString("ho");
		if (ho != null) {
			hoText.setText(ho);
			LinearLayout layout = (LinearLayout) hoText.getParent();
			layout.setVisibility(View.GONE);
			passwordText.setText("");
			passwordText.requestFocus();
		} else {
			hoText.setText("");
			hoText.requestFocus();
			passwordText.setText("");
		}
	}

	// * Action bar events

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		
		if (id == android.R.id.home) {
			Intent intent = new Intent(activity, SigninActivity.class);
			startActivity(intent);
			finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
}
