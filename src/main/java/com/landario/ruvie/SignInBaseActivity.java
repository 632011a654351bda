/*
 * Shared base for the sign-in screens. It sets the title, adds an always-visible Help action that
 * opens the help page in WebViewActivity, and gives subclasses an error dialog to call.
 */
package com.landario.ruvie;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog;

import com.landario.ruvie.base.BaseActivity;

public class SignInBaseActivity extends BaseActivity {
	// * Utility methods

	private void openHelpPage() {
		// The device's language code is sent as the lang query parameter of the help page.
		String lang = this.getResources().getConfiguration().locale.getLanguage();
		String url = "http://sw1.service.example/app/help/index.php?lang=" + lang;
		Intent intent = new Intent(activity, WebViewActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("title", getString(R.string.help));
		startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		setTitle(R.string.signin);
	}

	// * Action bar

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item id 0 is the only item added here, and onOptionsItemSelected checks for that same
		// id.
		menu.add(0, 0, 0, R.string.help)
			.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		
		//noinspection SimplifiableIfStatement
		if (id == 0) {
			openHelpPage();
			return true;
		}
		
		return super.onOptionsItemSelected(item);
	}

	void showErrorDialog(int resId) {
		// No dialog is built once the activity is finishing, and the dialog's single button only
		// dismisses it.
		if (!isFinishing()) {	// Finish 상태에서는 AlertDialog를 생성할 수 없습니다.
			new AlertDialog.Builder(activity, R.style.CustomAlertDialogStyle)
					.setMessage(resId)
					.setNegativeButton(android.R.string.ok, (dialog, which) -> dialog.dismiss())
					.create()
					.show();
		}
	}
}
